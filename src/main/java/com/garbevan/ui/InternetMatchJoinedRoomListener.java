/*
 * Callbacks a room screen receives while joining or leaving: network failure, exception, joined,
 * leave finished and the fetched member list.
 */
package com.garbevan.ui;

import com.garbevan.Membership;
import com.garbevan.GarbevanNetError;

import java.util.List;

public interface InternetMatchJoinedRoomListener {
	
	void onFailure(GarbevanNetError error);
	
	void onException(Exception error);

	void onJoined();

	void onLeaveEnd();

	void onGetRoomMembers(List<Membership> members);
}
