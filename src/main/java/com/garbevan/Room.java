/*
 * Holds the client-side state of one room: its server fields, the members as Peer objects, flags
 * for publishing, joining, ownership, locking and heartbeat, pairing data, a GameSession bound to
 * this room, and a separate peer table keyed by string. setRoomModel copies a server RoomModel in,
 * turning each membership into a Peer through addMembership and taking the host name from the
 * first member. Most other members are plain getters and setters, and the collection getters hand
 * out the live fields rather than copies.
 */
package com.garbevan;

import com.garbevan.api.networklmpl.http.models.MembershipModel;
import com.garbevan.api.networklmpl.http.models.RoomModel;
import com.garbevan.api.networklmpl.udp.FireWall;
import com.garbevan.api.networklmpl.udp.Pairing;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * For internal use.
 *
 */
public class Room {
	// 累積参加人数
	public int joinCount;
	private List<Peer> roomMembers = new ArrayList<Peer>(0);
	
	private String roomId;
	private String roomName;
	private String hostName;
	private int minMemberNum;
	private int maxMemberNum;
	private boolean isPublished;		// Room is published (or not)
	private boolean isNeedPairingReqest;
	private boolean isInGame;	// In Game or Not
	private boolean isOwner; 	// Owner of the room (or not)
	private boolean isJoined;		// Joined or not
	private boolean isRequestingJoining;	// Now requesting joining
	private boolean isLocked;
	private boolean isHeartBeatNecessary;
	private boolean isDisconnectDetectionNecessary;
	public int speedLevel;
	
	private int startCounter;
	public Hashtable<String, Pairing> pairingTable = new Hashtable<String, Pairing>();
	private int pairingCounter;

	/**
	 * Created with this room as its argument when the room is built, so
	 * registerGameSessionListener always has a session to forward to.
	 */
	public GameSession gameSession = new GameSession(this);
	/**
	 * Kept separate from roomMembers: setRoomModel and the addMembership overloads fill only
	 * roomMembers and never touch this table.
	 */
	public Hashtable<String, Peer> peers = new Hashtable<String, Peer>();

	// ICMP
	private Map<String, String> icmpTimes;
	private int roomIdentifier;
	private boolean cancelJoiningFlag;
	
	private double heartbeatLastTimeStamp;
	
	private Lobby lobby;
	
	/**
	 * Adds a Peer for each membership whose user id is not already in roomMembers. Added peers
	 * join the list at once, so a user repeated within the same input list is also added only
	 * once. Each input scans every current member, so cost grows with members times inputs.
	 */
	public void addMembership(List<Membership> memberships) {
		boolean flag;
		for (Membership membership : memberships) {
			User user = membership.getUser();
			Peer peer = Peer.createPeerWithUser(user);
			flag = false;
			for (Peer tmppeer : roomMembers) {
				if (tmppeer.user.getUserId() == peer.user.getUserId()) {
					flag = true;
				}
			}
			if(!flag)roomMembers.add(peer);
		}
	}
	
	/**
	 * Builds a new User from the membership's id and user fields and wraps it in a Peer whose
	 * address is the membership's ip. It appends the peer without checking for an existing member
	 * with the same id.
	 */
	public void addMembership(MembershipModel membership) {
		User user = new User();
		user.setPublicSessionId(membership.id);
		Peer peer = Peer.createPeerWithUser(user);
		user.updateFieldsFromUserModel(membership.user);
		peer.user.setPublicSessionId(membership.id);
		peer.address = membership.ip;
		roomMembers.add(peer);
	}
	
	public void addMembership(Peer member) {
		roomMembers.add(member);
	}
	
	/**
	 * roomMembers is not cleared first, so applying a model to a room that already has members
	 * appends the model's memberships after them, and the same user may then appear twice.
	 * minMemberNum is not taken from the model.
	 */
	public void setRoomModel(RoomModel room) {
		// RoomModel
		roomId = room.id;
		roomName = room.name;
		maxMemberNum = room.max_members;
		isPublished = room.is_public;
		isNeedPairingReqest = room.is_pairing_requested;
		isLocked = room.is_locked;
		
		// MembershipModel
		if(room.memberships != null && room.memberships.size() > 0){	// Valid
			for (MembershipModel memberShip : room.memberships) {
				addMembership(memberShip);
			}
		}
		
		// The first entry of roomMembers is treated as host; with no members, hostName becomes an
		// empty string rather than null.
		Peer hostMembership = roomMembers.size() != 0 ? roomMembers.get(0) : null;
		hostName = hostMembership != null ? hostMembership.user.getUsername() : "";
	}

	public void registerGameSessionListener(String gameSessionName, GameSessionListener listener) {
		gameSession.registerListener(gameSessionName, listener);
	}
	
	/**
	 * Always returns true after calling FireWall.getDynamicIptables and logging; the result
	 * depends on no room state.
	 */
	public boolean verify() {
		FireWall.getDynamicIptables();
		PNLog.i(LogFilter.TCPEvent, "Verifying current room OK.");
		return true;
	}

	
	/*********************************************************************************
	 * 
	 * Getters
	 */
	public int getStartCounter() {
		return startCounter;
	}
	public String getRoomId() {
		return roomId;
	}
	public int getMaxMemberNum() {
		return maxMemberNum;
	}
	public int getMinMemberNum() {
		return minMemberNum;
	}
	public boolean isPublished() {
		return isPublished;
	}
	public boolean isNeedPairingReqest() {
		return isNeedPairingReqest;
	}
	public boolean isInGame() {
		return isInGame;
	}
	public boolean isOwner() {
		return isOwner;
	}
	public boolean isJoined() {
		return isJoined;
	}
	public boolean isRequestingJoining() {
		return isRequestingJoining;
	}
	public int getJoinCount() {
		return joinCount;
	}
	public String getRoomName() {
		return roomName;
	}
	public String getHostName() {
		return hostName;
	}
	/**
	 * Returns the table itself, so changes made by the caller change this room's peers.
	 */
	public Map<String, Peer> getPeers() {
		return peers;
	}
	/**
	 * Returns the live list, the same object that addMembership and setRoomModel append to.
	 */
	public List<Peer> getRoomMembers() {
		return roomMembers;
	}
	public int getPairingCounter() {
		return pairingCounter;
	}
	public Map<String, String> getIcmpTimes() {
		return icmpTimes;
	}
	public int getRoomIdentifier() {
		return roomIdentifier;
	}
	public boolean isLocked() {
		return isLocked;
	}
	public boolean isCancelJoiningFlag() {
		return cancelJoiningFlag;
	}

	public boolean isDisconnectDetectionNecessary() {
		return isDisconnectDetectionNecessary;
	}
	
	public boolean isHeartBeatNecessary() {
		return isHeartBeatNecessary;
	}

	public double getHeartbeatLastTimeStamp() {
		return heartbeatLastTimeStamp;
	}
	
	public Lobby getLobby() {
		return lobby;
	}

	/*********************************************************************************
	 * 
	 * Setters
	 */
	public void setStartCounter(int startCounter) {
		this.startCounter = startCounter;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public void setMaxMemberNum(int maxMemberNum) {
		this.maxMemberNum = maxMemberNum;
	}
	public void setMinMemberNum(int minMemberNum) {
		this.minMemberNum = minMemberNum;
	}
	public void setPublished(boolean isPublished) {
		this.isPublished = isPublished;
	}
	public void setNeedPairingReqest(boolean isNeedPairingReqest) {
		this.isNeedPairingReqest = isNeedPairingReqest;
	}
	public void setInGame(boolean isInGame) {
		this.isInGame = isInGame;
	}
	public void setOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}
	public void setJoined(boolean isJoined) {
		this.isJoined = isJoined;
	}
	public void setRequestingJoining(boolean isRequestingJoining) {
		this.isRequestingJoining = isRequestingJoining;
	}
	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public void setPeers(Hashtable<String, Peer> peers) {
		this.peers = peers;
	}
	/**
	 * Replaces the list object; later addMembership calls append to the list passed in here.
	 */
	public void setRoomMembers(List<Peer> roomMembers) {
		this.roomMembers = roomMembers;
	}
	public void setPairingCounter(int count) {
		this.pairingCounter = count;
	}
	public void setIcmpTimes(Map<String, String> icmpTimes) {
		this.icmpTimes = icmpTimes;
	}
	public void setRoomIdentifier(int roomIdentifier) {
		this.roomIdentifier = roomIdentifier;
	}
	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
	public void setCancelJoiningFlag(boolean cancelJoiningFlag) {
		this.cancelJoiningFlag = cancelJoiningFlag;
	}

	public void setDisconnectDetectionNecessary(boolean isDisconnectDetectionNecessary) {
		this.isDisconnectDetectionNecessary = isDisconnectDetectionNecessary;
	}
	
	public void setHeartBeatNecessary(boolean isHeartBeatNecessary) {
		this.isHeartBeatNecessary = isHeartBeatNecessary;
	}

	public void setHeartbeatLastTimeStamp(double heartbeatLastTimeStamp) {
		this.heartbeatLastTimeStamp = heartbeatLastTimeStamp;
	}

	public void setLobby(Lobby lobby) {
		this.lobby = lobby;
	}
}
