/*
 * Parses a session whose user and game objects are both required. getJSONObject throws
 * JSONException if either key is missing, while a missing id simply becomes null.
 */
package com.garbevan.api.networklmpl.http.models;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionModel {

    public String id;
    public UserModel user;
    public GameModel game;

    public SessionModel(JSONObject json) throws JSONException {
        id = json.optString("id", null);
        user = new UserModel(json.getJSONObject("user"));
        game = new GameModel(json.getJSONObject("game"));
    }
}
