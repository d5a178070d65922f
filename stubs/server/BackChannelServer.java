/*
 * Stand-in for the SDK's TCP back-channel server (GarbevanController opens it through
 * TCPBackChannel). One UTF-8 line per message: a client sends "observe <private session>" and then
 * "touch" every 20 s; the server answers each with {"status":"ok"}, sends such a line to every
 * client at least every 30 s (the client gives up after 60 s of silence), and pushes the room
 * events the HTTP stand-in's rooms produce as
 * {"status":"ok","events":[{"topic":"/room/<room id>/<type>","data":{...}}]}.
 */
package server;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackChannelServer implements RoomListener {

	private static final String OK = "{\"status\":\"ok\"}";

	private final ServerSocket server;
	/** Observing connections by private session; a later observe of the same session replaces the earlier one. */
	private final Map<String, Socket> observers = new HashMap<String, Socket>();
	private final List<Socket> clients = new ArrayList<Socket>();

	public BackChannelServer(String host, int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName(host));
		daemon("backchannel-accept", new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						synchronized (BackChannelServer.this) {
							clients.add(s);
						}
						daemon("backchannel-client", new Runnable() {
							public void run() {
								serve(s);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		daemon("backchannel-keepalive", new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						Thread.sleep(30000);
					} catch (InterruptedException e) {
						return;
					}
					List<Socket> all;
					synchronized (BackChannelServer.this) {
						all = new ArrayList<Socket>(clients);
					}
					for (Socket s : all) {
						write(s, OK);
					}
				}
			}
		});
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void serve(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("observe ")) {
					synchronized (this) {
						observers.put(line.substring(8).trim(), s);
					}
					write(s, OK);
				} else if (line.equals("touch")) {
					write(s, OK);
				}
			}
		} catch (IOException e) {
			// the client went away
		}
		synchronized (this) {
			clients.remove(s);
			observers.values().removeAll(Collections.singleton(s));
		}
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Sends one room event to each of the given private sessions that observes this server.
	 */
	public void onRoomEvent(String roomId, String type, JSONObject data, List<String> sessions) {
		String line = "{\"status\":\"ok\",\"events\":[{\"topic\":"
				+ JSONObject.quote("/room/" + roomId + "/" + type) + ",\"data\":" + data + "}]}";
		for (String session : sessions) {
			Socket s;
			synchronized (this) {
				s = observers.get(session);
			}
			if (s != null) {
				write(s, line);
			}
		}
	}

	private boolean write(Socket s, String line) {
		try {
			OutputStream out = s.getOutputStream();
			synchronized (s) {
				out.write((line + "\n").getBytes("UTF-8"));
				out.flush();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Closes every client's connection, as a lost line to the server would; returns how many. */
	public synchronized int drop() throws IOException {
		for (Socket s : clients) {
			s.close();
		}
		return clients.size();
	}

	public void close() throws IOException {
		server.close();
	}

	static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
