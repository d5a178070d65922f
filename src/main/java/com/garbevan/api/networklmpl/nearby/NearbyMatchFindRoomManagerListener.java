package com.garbevan.api.networklmpl.nearby;

import java.util.List;

/**
 * Callbacks from NearbyMatchFindRoomManager while Bluetooth discovery runs.
 */
public interface NearbyMatchFindRoomManagerListener {

	void onUpdateFindRooms(List<String> roomNames);

	void onEndFindRoom();
}
