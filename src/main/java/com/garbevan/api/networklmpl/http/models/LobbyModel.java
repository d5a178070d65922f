/*
 * Reads a lobby's id, name, icon URL and member count. Missing keys default to 0 for numbers and
 * an empty string for text.
 */
package com.garbevan.api.networklmpl.http.models;

import org.json.JSONObject;

public class LobbyModel {

    public int id;
    public String name;
    public String icon_url;
    public int memberships_count;

    public LobbyModel(JSONObject json) {
        id = -1;
        // This read replaces the -1 above, so a missing id ends up 0.
        id = json.optInt("id");
        name = json.optString("name");
        icon_url = json.optString("icon_url");
        memberships_count = json.optInt("memberships_count");
    }
}
