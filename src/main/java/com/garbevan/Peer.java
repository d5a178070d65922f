/*
 * Holds the state kept for one participant of a peer-to-peer session: its User, network address
 * and UDP port, host flag, rematch flags, and tables of packet and timing data. Each peer also
 * owns a ReliableConnector created with the peer itself. createPeerWithUser is the way to build a
 * usable peer, because setMembershipModel writes into user and needs it set first.
 */
package com.garbevan;

import com.garbevan.api.networklmpl.http.models.MembershipModel;
import com.garbevan.api.networklmpl.udp.ReliableConnector;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * <p><b>For internal use</b><p>
 * 
 * A peer is a node on a p2p network.
 *
 */
public class Peer implements Serializable {
	public User user;
	public int subDeviceTime;
	public String address;
	public boolean isHost;
	public long packetTimeStamp;
	public Map<String, String> syncPackets;
	private int pairingNumber;
	private float icmpRtt;
	public int joinedNumber;
	public boolean isConnecting;
	public int udpPort;
	public int speedLevel;	
	/**
	 * Created during field initialisation with this peer as its argument, so every Peer instance
	 * gets its own connector.
	 */
	public ReliableConnector reliableConnector = new ReliableConnector(this);
	public boolean rematchFlag;
	public boolean receivedRematchMessage;
	
	public Hashtable<Integer, Integer> received_packets_for_rtt = new Hashtable<Integer, Integer>();
	public Vector<Integer> saved_rtts = new Vector<Integer>();
	public Hashtable<Integer, Integer> saved_NTPTimeStamps = new Hashtable<Integer, Integer>();
	
	public static Peer createPeerWithUser(User user) {
		Peer peer = new Peer();
		peer.user = user;
		return peer;
	}
	
	/**
	 * Copies the membership's ip into address, and its id and user model into the existing User.
	 * On a peer made by the no-argument constructor, user is null and this throws
	 * NullPointerException.
	 */
	public void setMembershipModel(MembershipModel membership) {
		this.address = membership.ip;
		this.user.setPublicSessionId(membership.id);
		this.user.updateFieldsFromUserModel(membership.user);
	}

}
