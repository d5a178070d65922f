/*
 * Callbacks for room request results: show and create deliver one Room, members, join and leave
 * deliver membership lists, find delivers rooms, and remove, lock and unlock carry no data.
 */
package com.garbevan.api.manager;

import com.garbevan.Membership;
import com.garbevan.Room;

import java.util.List;

public interface RoomManagerListener extends ManagerListener {
	
	void onRoomShowSuccess(Room myRoom);
	
	void onRoomCreateSuccess(Room myRoom);
	
	void onRoomMembersSuccess(List<Membership> listMemberships);
	
	void onRoomJoinSuccess(List<Membership> listMemberships);
	
	void onRoomLeaveSuccess(List<Membership> listMemberships);

	void onRoomFindSuccess(List<Room> listRoom);

	void onRoomRemoveSuccess();
	
	void onRoomLockSuccess();

	void onRoomUnlockSuccess();

}
