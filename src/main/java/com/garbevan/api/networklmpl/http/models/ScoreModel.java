package com.garbevan.api.networklmpl.http.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A posted score and the user who posted it. user stays null unless it is sent.
 */
public class ScoreModel {

    public long value;
    public UserModel user;

    public ScoreModel(JSONObject json) throws JSONException {
        value = json.optLong("value", 0);
        if (json.has("user") && !json.isNull("user")) {
            user = new UserModel(json.getJSONObject("user"));
        }
    }
}
