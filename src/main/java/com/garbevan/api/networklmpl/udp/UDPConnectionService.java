/*
 * Keeps one process-wide UDP service that finds the server and local endpoint, then routes
 * datagrams between the socket and registered listeners. At construction a lookup task runs on a
 * dedicated handler thread. It resolves the primary host, sends a dummy packet, and records the
 * local address and port. It repeats every two seconds until a usable local address is found.
 * Listeners are then told on the main thread that the service is available. Incoming packets are
 * checked against FireWall and passed to each listener as server or peer traffic.
 */
package com.garbevan.api.networklmpl.udp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.garbevan.Config;

import com.garbevan.api.networklmpl.udp.lib.AsyncUdpSocket;
import com.garbevan.api.networklmpl.udp.lib.AsyncUdpSocketListener;
import com.garbevan.api.networklmpl.udp.lib.UDPPacket;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

public class UDPConnectionService implements AsyncUdpSocketListener, UDPConnection {
	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls still produce a
	 * single instance.
	 */
	private static UDPConnectionService connectionService = null;
	
	public static synchronized UDPConnectionService getInstance() {
		if(connectionService == null) {
			connectionService = new UDPConnectionService();
		}
		return connectionService;
	}
	
	private String serverIPv4;
	private int serverPort;
	private String bindedIPv4;
	private int bindedPort;
	
	/**
	 * Instance field initializers run before this body, so workHandler, socket and the lookup task
	 * already exist when the task is posted.
	 */
	private UDPConnectionService() {
		workHandler.post(referenceServerIP);
	}
	
	private boolean available = false;
	public boolean isAvailable() {
		return available;
	}
	
	/**
	 * Runs on the work thread; a null or shorter-than-four-character local address reschedules it
	 * after 2000 ms, otherwise availability is announced through mainHandler.
	 */
	private Runnable referenceServerIP = new Runnable() {
		public void run() {
			try {
				serverIPv4 = InetAddress.getByName(Config.PRIMARY_HOST)
						.getHostAddress();
				serverPort = Config.UDP_PRIMARY_PORT;
				socket.sendDummy(Config.PRIMARY_HOST, Config.UDP_PRIMARY_PORT);
				bindedIPv4 = getLocalAddress();
				bindedPort = socket.getPort();

				if (serverIPv4 != null) {
					PNLog.i(LogFilter.RawNetwork, "ServerIP:" + serverIPv4);
				}
				if (bindedIPv4 != null) {
					PNLog.i(LogFilter.RawNetwork, "LocalIP:-" + bindedIPv4 + "-");
				}
				PNLog.i(LogFilter.RawNetwork, "ServerPort:" + serverPort);
				PNLog.i(LogFilter.RawNetwork, "LocalPort:" + bindedPort);

			} catch (UnknownHostException e) {
				// Only the host lookup failure is caught here; the retry check below still runs,
				// so a failed resolution does not stop further attempts.
				serverIPv4 = null;
				PNLog.e(LogFilter.RawNetwork, e);
			}
			// Retry later until a usable local address is found
			if(bindedIPv4 == null || bindedIPv4.length() < 4) {
				workHandler.postDelayed(referenceServerIP, 2000);
			} else {
				// Availability changes and listener callbacks happen on the main looper, matching
				// where later registerListener calls usually see the flag.
				mainHandler.post(new Runnable() {
					public void run() {
						available = true;
						Enumeration<ListenerContainer> es = table.elements();
						while(es.hasMoreElements()) {
							ListenerContainer e = es.nextElement();
							// The per-container flag keeps a listener already notified by
							// registerListener from getting onAvailable twice.
							if(!e.available) {
								FireWall.registerServerIP(serverIPv4);
								e.listener.onAvailable(UDPConnectionService.this);
								e.available = true;
							}
						}
					}
				});
			}
		}
	};
	
	private String getLocalAddress() {
		String localAddress = null;
		try {
			Enumeration<NetworkInterface> es = NetworkInterface.getNetworkInterfaces();
			while(es.hasMoreElements()) {
				NetworkInterface ni = es.nextElement();
				PNLog.i(LogFilter.RawNetwork, ni.getName());
				if(ni != null) {
					Enumeration<InetAddress> ei = ni.getInetAddresses();
					if(ei != null) {
						while(ei.hasMoreElements()) {
							InetAddress addr = ei.nextElement();
							localAddress = addr.getHostAddress();
							PNLog.i(LogFilter.RawNetwork, ni.getName());
							if(!localAddress.equals("127.0.0.1")) {
								PNLog.i(LogFilter.RawNetwork, "Choose:" + localAddress);
								return localAddress;
							}
						}
					}
				}
			}
		} catch (SocketException e) {
			PNLog.e(LogFilter.RawNetwork, e);
		}
		if(localAddress != null) {
			PNLog.i(LogFilter.RawNetwork, "Choose:" + localAddress);
		}
		return localAddress;
	}

	public AsyncUdpSocket socket = new AsyncUdpSocket(this);

	/**
	 * Keyed by registration key, so registering again under the same key replaces the earlier
	 * listener.
	 */
	private Hashtable<String, ListenerContainer> table = new Hashtable<String, ListenerContainer>();
	private Handler mainHandler = new Handler(Looper.getMainLooper());;
	private Handler workHandler = newWorkHandler();

	private static Handler newWorkHandler() {
		HandlerThread thread = new HandlerThread("UDPConnectionService");
		thread.start();
		return new Handler(thread.getLooper());
	}

	/**
	 * When the service is already available, the new listener is notified at once on the calling
	 * thread and marked so the broadcast does not repeat it.
	 */
	public void registerListener(String registerKey,
			UDPConnectionServiceListener listener) {
		ListenerContainer lc = new ListenerContainer();
		lc.listener = listener;
		table.put(registerKey, lc);
		if (available) {
			lc.available = true;
			lc.listener.onAvailable(this);
		}
	}

	public void sendPacketToServer(String data, String host, int port, int ttl) {
		socket.send(data.getBytes(), host, port, ttl);
	}

	static class ListenerContainer {
		UDPConnectionServiceListener listener;
		boolean available = false;
	};

	@Override
	public void onReceive(UDPPacket packet, AsyncUdpSocket socket) {
		try {
			boolean isServer = FireWall.isServerIP(packet.ipv4);
			PNLog.i(LogFilter.RawNetwork, "Received UDP Packet from " + packet.ipv4 + ":" + packet.port);
			if (isServer) {
				Enumeration<ListenerContainer> es = table.elements();
				while (es.hasMoreElements()) {
					ListenerContainer e = es.nextElement();
					e.listener.onReceiveFromServer(packet, this);
				}
			} else {
				if (FireWall.isAllowedAddress(packet.ipv4, packet.port)) {
					Enumeration<ListenerContainer> es = table.elements();
					while (es.hasMoreElements()) {
						ListenerContainer e = es.nextElement();
						e.listener.onReceiveFromPeer(packet, this);
					}
				} else {
					PNLog.e(LogFilter.RawNetwork, "Invalid packet. Not allowed and port " + packet.ipv4 + ":" + packet.port);
				}
			}
		} catch (Throwable e) {
			PNLog.e(LogFilter.RawNetwork, e);
		}
	}

	@Override
	public void onFaild(Exception exp, AsyncUdpSocket socket) {
		Enumeration<ListenerContainer> es = table.elements();
		while (es.hasMoreElements()) {
			ListenerContainer e = es.nextElement();
			e.listener.onError(exp);
		}
	}

	public synchronized void sendDataToPeer(UDPPacket packet) {
		if(packet.ipv4 == null || packet.ipv4.length() == 0 || packet.port == 0) {
			PNLog.e(LogFilter.RawNetwork, "To ->" + packet.ipv4 + ":" + packet.port);
		}
		PNLog.i(LogFilter.RawNetwork, "To ->" + packet.ipv4 + ":" + packet.port);
		socket.send(packet.data, packet.ipv4, packet.port);
	}

	/**
	 * Uses the server address and port set by the lookup task; until it has resolved the host
	 * these are null and 0.
	 */
	public synchronized void sendMessageToServer(String message) {
		socket.send(message.getBytes(), serverIPv4, serverPort);
	}

	public synchronized String getLocalIPv4() {
		return bindedIPv4;
	}
	
	public synchronized int getLocalPort() {
		return bindedPort;
	}
}
