/*
 * Parses one room membership. When a user object is present, it builds that UserModel with this
 * membership's id passed in as the user's publicSession.
 */
package com.garbevan.api.networklmpl.http.models;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipModel {
	
	public static final String MEMBERSHIP_DEFAULT_ID = "";
	public static final String MEMBERSHIP_DEFAULT_IP = "";
	public String id;
	public String ip;
	public UserModel user;
	
	public MembershipModel(JSONObject json) throws JSONException {
		id = MEMBERSHIP_DEFAULT_ID;
		ip = MEMBERSHIP_DEFAULT_IP;
        // These reads overwrite the empty-string defaults just set, so a missing id or ip ends up
        // null.
        id = json.optString("id", null);
        ip = json.optString("ip", null);
		if (json.isNull("user") == false && json.has("user")) {
			user = new UserModel(id, json.getJSONObject("user"));
		}
	}
	
}
