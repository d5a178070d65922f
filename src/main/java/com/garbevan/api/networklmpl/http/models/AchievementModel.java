/*
 * Builds one achievement record from a JSON object, reading each key leniently so a missing key
 * falls back to 0, null or true instead of throwing.
 */
package com.garbevan.api.networklmpl.http.models;

import org.json.JSONObject;

public class AchievementModel {

    public int id;
    public String name;
    public String description;
    public int value;
    public String icon_url;
    public boolean is_secret;


    public AchievementModel(JSONObject json) {
        id = json.optInt("id", 0);
        name = json.optString("name", null);
        // Reads description only when the key holds a non-null value, so a JSON null leaves the
        // field null.
        if (!json.isNull("description")) {
            description = json.optString("description", null);
        }
        value = json.optInt("value", 0);
        if (!json.isNull("icon_url")) {
            icon_url = json.optString("icon_url", null);
        }
        // An achievement with no is_secret key counts as secret.
        is_secret = json.optBoolean("is_secret", true);
    }
}
