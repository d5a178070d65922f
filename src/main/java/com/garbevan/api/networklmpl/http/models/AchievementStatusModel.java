package com.garbevan.api.networklmpl.http.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The points a user has earned from achievements in a game, and the points the game offers in
 * total. Missing keys read as 0.
 */
public class AchievementStatusModel {

    public int achievement_point;
    public int achievement_total;

    public AchievementStatusModel(JSONObject json) throws JSONException {
        achievement_point = json.optInt("achievement_point", 0);
        achievement_total = json.optInt("achievement_total", 0);
    }
}
