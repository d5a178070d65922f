/*
 * Parses JSON messages from the TCP back channel and applies room events to the shared current
 * room from GarbevanController. Each entry in the "events" array has a topic split on "/", and the
 * second and fourth segments choose the action. A join or leave updates the room's pairing table,
 * peer map, member list and ownership. A match start copies the peers into the game session, and a
 * match finish reads the current user's grade result. After each change the optional
 * TCPEventListener is told, and the local peer comes from UDPController.
 */
package com.garbevan.api.networklmpl.tcp.event;

import android.os.Handler;

import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.User;
import com.garbevan.api.networklmpl.http.models.EventModel;
import com.garbevan.api.networklmpl.tcp.TCPBackChannelListener;
import com.garbevan.api.networklmpl.tcp.TCPConnection;
import com.garbevan.api.networklmpl.udp.FireWall;
import com.garbevan.api.networklmpl.udp.Pairing;
import com.garbevan.api.networklmpl.udp.UDPController;
import com.garbevan.api.util.JSONUtil;
import com.garbevan.api.util.NetworkUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCPEventParser implements TCPBackChannelListener {

	/**
	 * Optional listener. Every call to it is guarded by a null check, so the room state is still
	 * updated when no listener is set.
	 */
	private TCPEventListener mListener;
	
	public void setTCPEventListener(TCPEventListener aListener) {
		mListener = aListener;
	}
	
	@Override
	public void onConnect(TCPConnection connection) {
	}

	/**
	 * A message that is not valid JSON is logged and dropped. A JSONException thrown while
	 * handling events ends processing of the remaining events in the same message.
	 */
	@Override
	public void onReceive(String message, TCPConnection connection) {
        PNLog.i(LogFilter.TCPEvent,        		
        		"************ receive message = " + message);
		JSONObject response = null;
		try {
            response = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
		
		try {
			// If JSONUtil.isStatusOK rejects the response, none of its events are handled.
			if (!JSONUtil.isStatusOK(response))
			{
				return;	
			}
			
			// The "events" key must be present and not JSON null. Otherwise the message carries
			// nothing to act on.
			if( (!response.isNull("events") && response.has("events")) ) {
				JSONArray eventsArray = response.getJSONArray("events");
				if(eventsArray != null){
					for(int i = 0; i < eventsArray.length(); i++){
						EventModel event = new EventModel( (JSONObject)(eventsArray.getJSONObject(i)) );
						    
						String topicName = event.topic;
						// For example, a topic "x/room/abc/join" splits into category "room",
						// value "abc" and type "join". The value is later passed on as the match
						// id.
						String[] topicSplit = topicName.split("/");
						
						// A topic with fewer than four segments skips only this event and moves on
						// to the next one.
						if (topicSplit.length < 4) {
							PNLog.e(LogFilter.TCPEvent,
									"Invalid topic");
							continue;
						}
						String tempTopic = topicSplit[0];
						String category = topicSplit[1];
						String value = topicSplit[2];
						String type = topicSplit[3];

						
						PNLog.i(LogFilter.TCPEvent, "Parser : start action = " + type);
						
						// Only the "room" category is handled. Any other category falls through
						// after the log line above.
						if (category.equals("room")) {
							if (type.equals("join")) {
								PNLog.i(LogFilter.TCPEvent, "Parser : join");
								didReceiveRoomJoinPacket(message, response, event, value);
							} else if (type.equals("leave")) {
								PNLog.i(LogFilter.TCPEvent, "Parser : leave");
								
								// The leaving peer is found through its membership id in the
								// pairing table.
								Room currentRoom = GarbevanController.getInstance().getCurrentRoom();
								
								Pairing pairing = event.data.membership.id != null ? currentRoom.pairingTable.get(event.data.membership.id) : null;
								Peer u = pairing != null ? pairing.peer : null;								
								// This uses return rather than continue, so an unknown leaver also
								// drops any later events in the same message.
								if (u == null) {
									PNLog.i(LogFilter.TCPEvent, "Notice:Peer is null.");
									return;
								}
								
								if (event.data.membership.id != null) {
									currentRoom.pairingTable.remove(event.data.membership.id);									
								}
								
								// When NetworkUtil.inetToLongLong yields the key "0", the peer is
								// not removed from the peer map or the member list. The pairing
								// entry above is still removed.
								if (!NetworkUtil.inetToLongLong(u.address, u.udpPort).equals("0")) {
									currentRoom.peers.remove(
											NetworkUtil.inetToLongLong(u.address, u.udpPort));
									// Members are matched by both address and UDP port. The room
									// lock is held while the list is scanned.
									synchronized(currentRoom) {
										for (int j = 0; j < currentRoom.getRoomMembers().size(); j++) {
											Peer p = (Peer) currentRoom.getRoomMembers().get(j);
											if (p.address.equals(u.address) && p.udpPort == u.udpPort) {
												currentRoom.getRoomMembers().remove(j);
											}
										}
										
									}
									PNLog.i(LogFilter.TCPEvent, "-------------------remove------------------");
								}
								
								// onLeaveUser runs before the peer is marked as not connecting and
								// before its address is removed from the FireWall.
								// onUpdateJoinedUsers runs after both steps.
								if (mListener != null)
									mListener.onLeaveUser(u);
								
								u.isConnecting = false;
								FireWall.removeCilentIP(u.address, u.udpPort);
								
								if (mListener != null)
									mListener.onUpdateJoinedUsers();
								
								// The earliest joined remaining peer becomes the owner
								Peer oldPeer = null;
								// The remaining peer with the smallest joinedNumber wins. For
								// example, peers with 2 and 5 pick the one with 2. An empty peer
								// map leaves oldPeer null and changes nothing.
								int leaveCount = Integer.MAX_VALUE;
								for (Peer p : currentRoom.peers.values()) {
									if (leaveCount > p.joinedNumber)
									{
										oldPeer = p;
										leaveCount = p.joinedNumber;
									}
								}
								// Ownership is only ever granted here, when the winner has the
								// local peer's address and port. It is never revoked.
								if (oldPeer != null && oldPeer.address.equals(UDPController.getSelfPeer().address) && oldPeer.udpPort == UDPController.getSelfPeer().udpPort) {
									currentRoom.setOwner(true);
								}
								
							} else if (type.equals("say")) {
								// The "say" and "remove" events are logged but cause no state
								// change.
								PNLog.i(LogFilter.TCPEvent, "Parser : say");								
							} else if (type.equals("remove")) {
								PNLog.i(LogFilter.TCPEvent, "Parser : remove");
							} else if (type.equals("match_start")) {
								PNLog.i(LogFilter.TCPEvent, "Parser : match_start");
								didReceiveMatchStartPacket(message, response, event);
							}  else if (type.equals("match_finish")) {
								PNLog.i(LogFilter.TCPEvent, "Parser : match_finish");
								// A one-element array holding this event is passed, and only its first event is read.
								didReceiveMatchFinish(new JSONArray().put(eventsArray.getJSONObject(i)));
							}
						}
					}
				}
			}			
		} catch (JSONException e) {
            e.printStackTrace();
            return;
		}
	}

	@Override
	public void onDisconnect() {
	}

	@Override
	public void onError(String e) {
	}

	
	/**
	 * Registers the joining peer in the room's peer map, keyed by address and port. Its
	 * joinedNumber is taken from the room's joinCount before that count is incremented: a count of
	 * 3 gives the peer 3 and leaves the count at 4. The leave handler relies on that order to
	 * choose the owner.
	 */
	private void didReceiveRoomJoinPacket(String data, JSONObject userInfo, EventModel eventModel, 
			final String value) {
		Room currentRoom = GarbevanController.getInstance().getCurrentRoom();
		
		String joinedUserSessionID = eventModel.data.membership.id;
		PNLog.i(LogFilter.UDPPairing, "joined user session id = " + joinedUserSessionID);
		PNLog.i(LogFilter.UDPPairing, "currentRoom.pairingTable = " + currentRoom.pairingTable);
		Peer peerCache = null;
		// A session id with no pairing entry is treated as the local peer's own join.
		if (!currentRoom.pairingTable.containsKey(joinedUserSessionID)) {
			peerCache = UDPController.getSelfPeer();
		} else {
			peerCache = currentRoom.pairingTable.get(joinedUserSessionID).peer;
		}

		// The peer's address is saved before the membership model is applied and restored
		// afterwards, so the peer keeps the address it had before the membership was applied.
		if (peerCache != null) {
			String cacheAddress = peerCache.address;		
			peerCache.setMembershipModel(eventModel.data.membership);
			peerCache.address = cacheAddress;		
		}
		
		// A maxed_out value of 1 registers the peer in the same way as the other branch. It also
		// makes the room owner schedule the delayed match start.
		if (eventModel.data.maxed_out == 1)
		{
			if (peerCache != null) {

				peerCache.joinedNumber = currentRoom.joinCount++;
				currentRoom.peers.put(
						NetworkUtil.inetToLongLong(peerCache.address, peerCache.udpPort),
						peerCache);
			} else {
				// This branch is reached only when the resolved peer is null. The self peer is
				// then added once, provided its username matches the membership user and its key
				// is not yet in the map.
				final Peer selfPeer = UDPController.getSelfPeer();
				if (currentRoom.peers.get(
						NetworkUtil.inetToLongLong(selfPeer.address, selfPeer.udpPort)) == null &&
						selfPeer.user.getUsername().equals(
								eventModel.data.membership.user.username)) {
					selfPeer.joinedNumber = currentRoom.joinCount++;
					currentRoom.peers.put(
							NetworkUtil.inetToLongLong(selfPeer.address, selfPeer.udpPort),
							selfPeer);					
				}
			}							

			if (currentRoom.isOwner()) {
				lazyMatchRequest(value);
			}
		} else {
			if (peerCache != null) {

				peerCache.joinedNumber = currentRoom.joinCount++;
				currentRoom.peers.put(
						NetworkUtil.inetToLongLong(peerCache.address, peerCache.udpPort),
						peerCache);
			} else {
				final Peer selfPeer = UDPController.getSelfPeer();
				if (currentRoom.peers.get(
						NetworkUtil.inetToLongLong(selfPeer.address, selfPeer.udpPort)) == null &&
						selfPeer.user.getUsername().equals(
								eventModel.data.membership.user.username)) {
					selfPeer.joinedNumber = currentRoom.joinCount++;	
					currentRoom.peers.put(
							NetworkUtil.inetToLongLong(selfPeer.address, selfPeer.udpPort),
							selfPeer);					
				}
			}						
		}
		// The join request is now answered, so the requesting flag is cleared.
		currentRoom.setRequestingJoining(false);
				
		// The peer passed here is null when no peer was resolved above.
		if (mListener != null)
			mListener.onJoinedUser(peerCache);

		
		if (mListener != null)
			mListener.onUpdateJoinedUsers();
		
		currentRoom.setHeartBeatNecessary(true);

		
		// Every peer in the map is marked as connecting, including peers that joined earlier.
		for (Peer p : currentRoom.peers.values()) {
			p.isConnecting = true;
		}
	}
	
	/**
	 * Any exception, including one thrown by verify, is printed, and onGameSessionStart is then
	 * skipped. The game session gets its own Hashtable copy, so later join or leave changes to
	 * room.peers do not change its map. The Peer objects themselves are still shared.
	 */
	private void didReceiveMatchStartPacket(String data, JSONObject userInfo, EventModel eventModel) {
		Room currentRoom = GarbevanController.getInstance().getCurrentRoom();
		
  try
  {
		currentRoom.verify();
		
		PNLog.i(LogFilter.TCPEvent, "didReceiveMatchStartPacket currentRoom peers = " + currentRoom.peers);
		
		Hashtable<String, Peer> tempPeers = new Hashtable<String, Peer>(currentRoom.peers);
		currentRoom.gameSession.setPeers(tempPeers);
		
		if (mListener != null)
			mListener.onGameSessionStart();			
		
  } catch (Exception e)
  {
	  e.printStackTrace();
  }
	}
	
	/**
	 * Reads data.match.users and acts only on the entry whose username equals the current user's.
	 * If no entry matches, no callback is made.
	 */
	private void didReceiveMatchFinish(JSONArray eventsArray) {
		User user = GarbevanController.getInstance().getCurrentUser();
		try {
			JSONObject object = eventsArray.getJSONObject(0);			
			JSONObject eventData = object.optJSONObject("data");
			JSONObject packet = eventData.optJSONObject("match");
			
			JSONArray usersArray = packet.getJSONArray("users");
			for (int i = 0; i < usersArray.length(); i++) {
				JSONObject resultPacket = usersArray.getJSONObject(i);
				// An entry without a username defaults to "", so it never matches a user with a
				// non-empty name.
				String username = resultPacket.optString("username", "");
				if (username.equals(user.getUsername())) {
					JSONObject enrollmentPacket = resultPacket.optJSONObject("enrollment");
					
					if (user.isGradeEnabled()) {
						JSONObject gradePacket = enrollmentPacket.optJSONObject("grade_status");
						int gradePoint = user.getGradePoint();
						// For example, a stored value of 120 and a packet value of 135 give a
						// difference of 15, and the stored value becomes 135. A missing
						// grade_point counts as 0, which makes the difference the negative of the
						// stored value.
						int gradePointDiff = gradePacket.optInt("grade_point", 0) - gradePoint;
						gradePoint = gradePacket.optInt("grade_point", 0);
						user.setmGradePoint(gradePoint);
						
						PNLog.i(LogFilter.GameSessionListener, "mListener = " + mListener);
						if (mListener != null)
							mListener.onMatchFinish(true, gradePointDiff, gradePoint);							
					} else {
						// With grades disabled, the finish is still reported, with false and both
						// point values set to 0.
						if (mListener != null)
							mListener.onMatchFinish(false, 0, 0);									
					}

				}
			}
			
			
		} catch (JSONException e) {
            e.printStackTrace();
		}		

	}
	
	/**
	 * new Handler() attaches to the calling thread's Looper. The runnable is posted with a 1000 ms
	 * delay and then sleeps another second, so onMatchStart fires about two seconds after a
	 * full-room join.
	 */
	private void lazyMatchRequest(final String value) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				 try {
					// The sleep blocks the Looper thread that runs the runnable for one second.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
				 if (mListener != null)
					 mListener.onMatchStart(value);
			}
		}, 1000);
	}
	
}
