/*
 * Finds the device's NAT type and public UDP address by exchanging messages with a server.
 * onAvailable stores the connection. startNatCheck then sends "stun.start" with the local address
 * and a session, retrying each second until a connection exists. Server replies arrive in
 * onReceiveFromServer as JSON and are dispatched on their "do" field. "stun.ack" records the
 * public host and port once and registers the self peer. "stun.symmetric" reports that address
 * back. "stun.done" stores the verdict, which isChecked and isSymmetric expose afterward.
 */
package com.garbevan.api.networklmpl.udp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.api.networklmpl.NetworkDefined;
import com.garbevan.api.networklmpl.udp.lib.AsyncUdpSocket;
import com.garbevan.api.networklmpl.udp.lib.UDPPacket;
import com.garbevan.api.util.JSONUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NATCheck implements UDPConnectionServiceListener {

	/**
	 * TTL handed to UDPConnectionService for every echoed "stun.ack".
	 */
	private static final int STUN_DEFAULT_PACKET_TTL = 64;

	private static final String
	PUNCH_MESSAGE_STUN_DUMMY = "stun.dummy",
	PUNCH_MESSAGE_STUN_START = "stun.start",
	PUNCH_MESSAGE_STUN_SYMMETRIC = "stun.symmetric",
	PUNCH_MESSAGE_STUN_FAIL = "stun.fail",
	PUNCH_MESSAGE_STUN_DONE = "stun.done",
	PUNCH_MESSAGE_STUN_ACK = "stun.ack",
	PUNCH_MESSAGE_NOOP = "noop";

	private static final String
	STRING_NAT_TYPE_NO_NAT = "NO_NAT",
	STRING_NAT_TYPE_FULL_CONE = "FULL_CONE",
	STRING_NAT_TYPE_RESTRICTED_CONE = "RESTRICTED_CONE",
	STRING_NAT_TYPE_PORT_RESTRICTED_CONE = "PORT_RESTRICTED_CONE",
	STRING_NAT_TYPE_SYMMETRIC = "SYMMETRIC",
	STRING_NAT_TYPE_IP_MASQUERADE = "IP_MASQUERADE";

	private static final int
	kPNGameSessionRaw = 0x03000000,
	kPNGameSessionReliable = 0x01000000,
	kPNGameSessionUnreliable = 0x02000000;

	private static final boolean USE_UDP_PACKET_FIREWALL = true;

	private boolean isChecked = false;

	private static final String TAG = "NATCheck";

	private UDPConnection mConnection;

	Handler handler;
	private Room mCurrentRoom;
	private NetworkDefined.NATType mNatType;

	private String mNatHost;

	private int mNatPort;

	private AsyncUdpSocket udpSocket;

	/**
	 * Each test masks one byte of the header and compares it in place, so the argument must
	 * already sit at that byte: isPacketCommand uses byte 2, isPacketMethod byte 1, isPacketType
	 * byte 0. For header 0x01020005, isPacketCommand(h, 0x00020000) and isPacketType(h, 0x05) are
	 * both true.
	 */
	private boolean isPacketCommand(int header, int command) {
		return (header & 0x00ff0000)==command;
	}

	private boolean isPacketType(int header, int type) {
		return (header & 0x000000ff)==type;
	}

	private boolean isPacketMethod(int header, int method) {
		return (header & 0x0000ff00)==method;
	}

	/*
	 * Callback methods
	 */

	@Override
	public void onAvailable(UDPConnection connection) {
		Log.i("NATCheck","onAvailable(UDPConnection connection)");
		mConnection = connection;
	}

	/**
	 * Returns true only when the start message went out on this call, in the form "stun.start
	 * <localIPv4>:<port> <session>". It returns false when the call was deferred, and the result
	 * of the deferred retry is discarded.
	 */
	public boolean startNatCheck(final String session) {
		boolean checkStart = false;
		if( mConnection!=null ) {
			String selfAddress = mConnection.getLocalIPv4();
			int port = mConnection.getLocalPort();
			String punchStartMessage = String.format("%s %s:%d %s",PUNCH_MESSAGE_STUN_START,selfAddress,port,session);
			mConnection.sendMessageToServer(punchStartMessage);
			checkStart = true;
		}
		else {
			// Retry once the connection has become available
			if (handler == null) {
				// Created once and bound to the main looper, so retries run on the main thread.
				// Each retry that still finds no connection schedules another, so the loop lasts
				// until onAvailable sets mConnection.
				handler = new Handler(Looper.getMainLooper());
			}
			handler.postDelayed(new Runnable() {
				public void run() {
					startNatCheck(session);
				}
			}, 1000);
		}
		return checkStart;
	}

	/**
	 * @param data UTF-8 data
	 */
	private void sendPacketToServer(String data,String host,int port,int ttl) {
		// Goes through the UDPConnectionService singleton rather than mConnection, so the given
		// host, port and ttl decide where the packet goes.
		UDPConnectionService cs = UDPConnectionService.getInstance();
		cs.sendPacketToServer(data, host, port, ttl);
	}

	@Override
	public void onError(Exception e) {
		Log.i("NATCheck","onError(Exception e)");
	}

	@Override
	public void onReceiveFromPeer(UDPPacket packet, UDPConnection connection) { }

	@Override
	public void onReceiveFromServer(UDPPacket packet, UDPConnection connection) {
		GarbevanController controller = GarbevanController.getInstance();
		// The current room is refreshed from the controller on every server packet.
		mCurrentRoom = controller.getCurrentRoom();
		final Room room = mCurrentRoom;
		String fromHost = packet.ipv4;
		int fromPort = packet.port;
		byte[] data = packet.data;
		JSONObject json = null;
		// Bytes that are not valid JSON leave json null, and the packet is then ignored apart from
		// the printed stack trace.
		try {
			String strData = new String(data,"UTF-8");
			json = new JSONObject(strData);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Messages are acted on only when JSONUtil.isStatusOK accepts them and a "do" field is
		// present.
		if( json!=null && JSONUtil.isStatusOK(json) ) {
			String does = json.optString("do",null);
			if( does!=null ) {
				if( does.equals(PUNCH_MESSAGE_STUN_ACK) ) {
					// Only the first ack fixes the public address and self peer; later acks are
					// just echoed. The "you" field must be "host:port", so "host:40000" gives
					// mNatHost "host" and mNatPort 40000.
					if( mNatHost == null ) {
						String[] nat = json.optString("you", "").split(":");
						mNatHost = nat[0];
						mNatPort = Integer.parseInt(nat[1]);
						Peer peer = Peer.createPeerWithUser(controller.getCurrentUser());
						peer.address = mNatHost;
						peer.udpPort = mNatPort;
						UDPController.setSelfPeer(peer);
						PNLog.i(LogFilter.NATCheck, "NAT Check self peer host = " + peer.address + "  port = " + peer.udpPort);
					}
					// The ack is echoed to the packet's own source address and port, not to a
					// fixed server address.
					sendPacketToServer(PUNCH_MESSAGE_STUN_ACK,fromHost,fromPort,STUN_DEFAULT_PACKET_TTL);
				}
				else if( does.equals(PUNCH_MESSAGE_STUN_SYMMETRIC) ) {
					// The reply carries the public address stored from the first ack, sent through
					// mConnection as "stun.symmetric host:port".
					String command = String.format("%s %s:%d",PUNCH_MESSAGE_STUN_SYMMETRIC,mNatHost,mNatPort);
					String toString = json.optString("to","");
					String[] to = toString.split(":");
					String host = to[0];
					@SuppressWarnings("unused")
					int port = Integer.parseInt(to[1]);
					mConnection.sendMessageToServer(command);
				}
				else if( does.equals(PUNCH_MESSAGE_STUN_FAIL) ) {
				}
				else if( does.equals(PUNCH_MESSAGE_STUN_DONE) ) {
					// A verdict not listed below leaves mNatType as it was, yet isChecked still
					// becomes true.
					String nat = json.optString("verdict", "");
					if( nat.equals(STRING_NAT_TYPE_NO_NAT) )
						mNatType = NetworkDefined.NATType.NoNAT;
					else if( nat.equals(STRING_NAT_TYPE_FULL_CONE) )
						mNatType = NetworkDefined.NATType.FullConeNAT;
					else if( nat.equals(STRING_NAT_TYPE_RESTRICTED_CONE) )
						mNatType = NetworkDefined.NATType.RestrectedConeNAT;
					else if( nat.equals(STRING_NAT_TYPE_PORT_RESTRICTED_CONE) )
						mNatType = NetworkDefined.NATType.PortRestrectedConeNAT;
					else if( nat.equals(STRING_NAT_TYPE_SYMMETRIC) )
						mNatType = NetworkDefined.NATType.SymmetricNAT;
					else if( nat.equals(STRING_NAT_TYPE_IP_MASQUERADE) )
						mNatType = NetworkDefined.NATType.IPMasquerade;
					isChecked = true;
					Log.i("NATCheck",String.valueOf(mNatType));
				}
			}
		}
	}

	public boolean isChecked() {
		return isChecked;
	}

	public boolean isSymmetric() {
		// False until a "stun.done" verdict of SYMMETRIC arrives, since mNatType starts null.
		return mNatType==NetworkDefined.NATType.SymmetricNAT;
	}

}
