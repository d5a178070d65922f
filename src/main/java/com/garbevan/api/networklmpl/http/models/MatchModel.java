package com.garbevan.api.networklmpl.http.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A match played in a room. users stays null when absent and is empty for an empty array.
 */
public class MatchModel {

    public int id;
    public String room_id;
    public List<UserModel> users;

    public MatchModel(JSONObject json) throws JSONException {
        id = json.optInt("id", 0);
        room_id = json.optString("room_id", null);
        if (json.has("users") && !json.isNull("users")) {
            JSONArray jsons = json.getJSONArray("users");
            users = new ArrayList<UserModel>();
            for (int i = 0; i < jsons.length(); i++) {
                users.add(new UserModel(jsons.getJSONObject(i)));
            }
        }
    }
}
