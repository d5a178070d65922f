package com.garbevan.api.networklmpl.http.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's rank on a leaderboard: the rank itself in value, the score it rests on, and the number
 * of ranked users in total. score and leaderboard stay null unless they are sent as objects.
 */
public class RankModel {

    public int value;
    public ScoreModel score;
    public LeaderboardModel leaderboard;
    public int total;
    public boolean is_ranked;

    public RankModel(JSONObject json) throws JSONException {
        value = json.optInt("value", 0);
        if (json.has("score") && !json.isNull("score")) {
            score = new ScoreModel(json.getJSONObject("score"));
        }
        if (json.has("leaderboard") && !json.isNull("leaderboard")) {
            leaderboard = new LeaderboardModel(json.getJSONObject("leaderboard"));
        }
        total = json.optInt("total", 0);
        is_ranked = json.optBoolean("is_ranked", false);
    }
}
