/*
 * Turns a room JSON object into fields, each falling back to one of the ROOM_DEFAULT constants
 * when its key is missing. It also builds a list of MembershipModel entries in array order. The
 * field initializers apply the same defaults, so an instance is consistent even before the
 * constructor overwrites them.
 */
package com.garbevan.api.networklmpl.http.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomModel {

    public static final boolean ROOM_DEFAULT_IS_PAIRING_REQUESTED   = false;
    public static final String ROOM_DEFAULT_ID              = "";
    public static final String ROOM_DEFAULT_NAME            = "";
    public static final int ROOM_DEFAULT_MAX_MEMBERS        = -1;
    public static final boolean ROOM_DEFAULT_IS_PUBLIC        = false;
    /**
     * A room whose JSON has no is_locked key is treated as locked.
     */
    public static final boolean ROOM_DEFAULT_IS_LOCKED        = true;

    public String id = ROOM_DEFAULT_ID;
    public String name = ROOM_DEFAULT_NAME;
    public int max_members = ROOM_DEFAULT_MAX_MEMBERS;
    public boolean is_public = ROOM_DEFAULT_IS_PUBLIC;
    public boolean is_locked = ROOM_DEFAULT_IS_LOCKED;
    public boolean is_pairing_requested = ROOM_DEFAULT_IS_PAIRING_REQUESTED;
    /**
     * Has no default constant. It stays 0 unless lobby_id is present and non-null.
     */
    public int lobby_id;

    public List<MembershipModel> memberships;

    public RoomModel(JSONObject json) throws JSONException {
        id = json.optString("id", ROOM_DEFAULT_ID);
        max_members = json.optInt("max_members", ROOM_DEFAULT_MAX_MEMBERS);
        is_public = json.optBoolean("is_public", ROOM_DEFAULT_IS_PUBLIC);
        is_pairing_requested = json.optBoolean("is_pairing_requested", ROOM_DEFAULT_IS_PAIRING_REQUESTED);
                name = json.optString("name", ROOM_DEFAULT_NAME);

        if (json.isNull("memberships") == false && json.has("memberships")) {
            // memberships is null when the key is absent or null, and an empty list when the JSON
            // array is empty. Each element must be an object, or getJSONObject throws
            // JSONException.
            memberships = new ArrayList<MembershipModel>(0);
            JSONArray array = json.getJSONArray("memberships");

            for (int i = 0; i < array.length(); ++i) {
                memberships.add(new MembershipModel(array.getJSONObject(i)));
            }

        }

        if (json.isNull("lobby_id") == false && json.has("lobby_id")) {
            lobby_id = json.optInt("lobby_id");
        }
        // Read last, after the memberships have parsed. A JSONException from any membership skips
        // this line, because the constructor aborts.
        is_locked = json.optBoolean("is_locked", ROOM_DEFAULT_IS_LOCKED);
    }

}
