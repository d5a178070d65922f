/*
 * Callbacks for a room search: the rooms found, or a network error or an exception.
 */
package com.garbevan.ui;

import com.garbevan.GarbevanNetError;
import com.garbevan.Room;

import java.util.List;

public interface InternetMatchFindRoomActivityListener {
	public void onRoomFindResponse(List<Room> rooms);
	public void onFailure(GarbevanNetError error);
	public void onException(Exception exn);
}
