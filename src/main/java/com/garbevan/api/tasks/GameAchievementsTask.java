/*
 * Turns the server reply to the "/game/achievements" request into calls on a GameManagerListener.
 * A null result goes to onException with the base task's stored exception. A status that is not OK
 * goes to onFailure with a GarbevanNetError of code 0. An OK reply has its "achievements" array
 * parsed into Achievement objects, sorted, and passed to onGameAchievementsSuccess. onComplete
 * follows only the failure and success callbacks.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.Achievement;
import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.GameManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.AchievementModel;
import com.garbevan.api.util.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameAchievementsTask extends GarbevanTask {
    
    private static final String TAG = "GameAchievementsTask";
    private GameManagerListener mListener;
    
    public GameAchievementsTask(HTTPService httpService, GameManagerListener listener) {
        super(httpService, "/game/achievements");
        mListener = listener;
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        if (result == null) {
            mListener.onException(mException);
        } else {
            try {
                Log.i(TAG, String.valueOf(result));
                
                if (!JSONUtil.isStatusOK(result)) {
                    mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, result));
                    mListener.onComplete();
                } else {
                    List<Achievement> achievements = getAchievements(result);
                    // Sorted in place with Achievement.Comparator, so the listener sees that
                    // comparator's order rather than the reply's. Collections.sort is stable, so
                    // entries that compare equal keep their reply order.
                    Collections.sort(achievements, Achievement.Comparator);
                    mListener.onGameAchievementsSuccess(achievements);
                    mListener.onComplete();
                }
            } catch (Exception e) {
                mListener.onException(e);
            }
        }
    }
    
    private List<Achievement> getAchievements(JSONObject result) throws JSONException {
        JSONArray jsons = result.getJSONArray("achievements");
        List<Achievement> achievements = new ArrayList<Achievement>();
        for (int i = 0; i < jsons.length(); i++) {
        	JSONObject tmp = jsons.getJSONObject(i);
            achievements.add(new Achievement(new AchievementModel(tmp)));
        }
        return achievements;
    }
}
