/*
 * Stand-in helper (not project code): lets another stand-in (the TCP back channel) hear what
 * happens in the rooms the SDK HTTP API stand-in keeps.
 */
package server;

import java.util.List;

import org.json.JSONObject;

public interface RoomListener {
	/**
	 * type is "join", "leave", "remove", "match_start" or "match_finish"; data is the event's
	 * "data" object ({"membership": ..., "maxed_out": ...} or {"match": ...}); sessions are the
	 * private session ids of the room's members, the one who joined, left or was removed included.
	 */
	void onRoomEvent(String roomId, String type, JSONObject data, List<String> sessions);
}
