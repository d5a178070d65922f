/*
 * Reads a leaderboard definition from JSON. A missing string becomes null, and a missing id
 * becomes 0.
 */
package com.garbevan.api.networklmpl.http.models;

import org.json.JSONObject;

public class LeaderboardModel {

    public int id;
    public String name;
    public String type;
    public String sort_by;
    public int score_base;
    public String min_version;
    public String max_version;

    public LeaderboardModel(JSONObject json) {
        id = json.optInt("id", 0);
        name = json.optString("name", null);
        type = json.optString("type", null);
        sort_by = json.optString("sort_by", null);
        // Defaults to -1 rather than 0, so an absent base differs from a base of zero.
        score_base = json.optInt("score_base", -1);
        min_version = json.optString("min_version", null);
        max_version = json.optString("max_version", null);
    }
}
