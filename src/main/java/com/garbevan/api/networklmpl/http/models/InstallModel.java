/*
 * Assembles an install record from JSON by handing each optional part to its own model: grade
 * status, achievement status, game and a list of achievements. Each part is filled only when its
 * key exists and is not JSON null, so an absent part stays null rather than empty.
 */
package com.garbevan.api.networklmpl.http.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * InstallModel.java
 *
 * インストール情報のデータモデル<br />
 */
public class InstallModel {
    /** Grade status */
    public GradeStatusModel grade_status;
    /** Achievement status model */
    public AchievementStatusModel achievement_status;
    /** Game model */
    public GameModel game;
    /** Achievement list */
    public List<AchievementModel> achievements;

    public InstallModel(JSONObject json) throws JSONException {
        if (json.has("grade_status") && !json.isNull("grade_status")) {
            grade_status = new GradeStatusModel(json.getJSONObject("grade_status"));
        }
        if (json.has("achievement_status") && !json.isNull("achievement_status")) {
            achievement_status = new AchievementStatusModel(json.getJSONObject("achievement_status"));
        }
        if (json.has("game") && !json.isNull("game")) {
            game = new GameModel(json.getJSONObject("game"));
        }
        if (json.has("achievements") && !json.isNull("achievements")) {
            JSONArray jsons = json.getJSONArray("achievements");
            // The list is created only inside this branch. Callers must tell a null list (key
            // absent) from an empty one (key held []). Each element must be an object, or
            // getJSONObject throws JSONException.
            achievements = new ArrayList<AchievementModel>();
            for (int i = 0; i < jsons.length(); i++) {
                achievements.add(new AchievementModel(jsons.getJSONObject(i)));
            }
        }
    }
}
