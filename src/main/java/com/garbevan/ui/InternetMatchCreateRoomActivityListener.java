/*
 * Callbacks for a room creation request: the new room on success, or a network error or an
 * exception.
 */
package com.garbevan.ui;

import com.garbevan.GarbevanNetError;
import com.garbevan.Room;

public interface InternetMatchCreateRoomActivityListener {
	public void onRoomCreated(Room room);
	public void onFailure(GarbevanNetError error);
	public void onException(Exception exn);
}
