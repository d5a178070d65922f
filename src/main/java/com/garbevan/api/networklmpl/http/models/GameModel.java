/*
 * Maps a game JSON object onto plain string fields plus an optional nested VersionModel read from
 * the current_version key. A missing string key comes out null, and the URL is read from the JSON
 * key iTunesURL.
 */
package com.garbevan.api.networklmpl.http.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GameModel.java
 */
public class GameModel {
    /** GameID */
    public String id;
    /** Game Name */
    public String name;
    /** Comment */
    public String description;
    /** Game icon URL */
    public String icon_url;
    /** GameURL (Mobile) */
    public String iTunesURL;
    /** Current version */
    public VersionModel currentVersion;
    public GameModel(JSONObject json) throws JSONException {
        id = json.optString("id", null);
        name = json.optString("name", null);
        description = json.optString("description", null);
        icon_url = json.optString("icon_url", null);
        iTunesURL = json.optString("iTunesURL", null);
        // The nested version is built only when the key exists and holds a non-null value.
        // Otherwise currentVersion stays null.
        if (json.has("current_version") && !json.isNull("current_version")) {
            currentVersion = new VersionModel(json.getJSONObject("current_version"));
        }

    }
}
