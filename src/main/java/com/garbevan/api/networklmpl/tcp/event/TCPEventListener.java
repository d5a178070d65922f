/*
 * Callbacks TCPEventParser fires as peers join or leave a room and as matches start and finish.
 */
package com.garbevan.api.networklmpl.tcp.event;

import com.garbevan.Peer;

public interface TCPEventListener {

	abstract void onJoinedUser(Peer u);
	abstract void onLeaveUser(Peer u);
	abstract void onUpdateJoinedUsers();
	
	abstract void onMatchStart(String matchId);
	abstract void onGameSessionStart();
	abstract void onMatchFinish(boolean status,
			int point, int totalPoint);
}
