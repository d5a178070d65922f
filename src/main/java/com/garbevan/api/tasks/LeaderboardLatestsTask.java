/*
 * Turns the server reply to the "/leaderboard/latests" request into calls on a
 * LeaderboardManagerListener. A null result goes to onException with the base task's stored
 * exception. A status that is not OK goes to onFailure with a GarbevanNetError of code 0. An OK
 * reply has its "latests" array turned into Rank objects and passed to
 * onLeaderboardLatestsSuccess. onComplete follows only the failure and success callbacks.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.GarbevanNetError;
import com.garbevan.Rank;
import com.garbevan.api.manager.LeaderboardManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardLatestsTask extends GarbevanTask {
    
    private static final String TAG = "LeaderboardLatests";
    private LeaderboardManagerListener mListener = null;

    public LeaderboardLatestsTask(HTTPService httpService, LeaderboardManagerListener listener) {
        super(httpService, "/leaderboard/latests");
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
                    List<Rank> ranks = getRanks(result);
                    mListener.onLeaderboardLatestsSuccess(ranks);
                    mListener.onComplete();
                }
            } catch (Exception e) {
                mListener.onException(e);
            }
        }
    }
    
    private List<Rank> getRanks(JSONObject result) throws JSONException {
        JSONArray jsons = result.getJSONArray("latests");
        List<Rank> ranks = new ArrayList<Rank>();
        for (int i = 0; i < jsons.length(); i++) {
            // Each entry fills a fresh Rank through setRankForLatest instead of a model
            // constructor. A non-object entry throws JSONException from getJSONObject.
            Rank rank = new Rank();
            rank.setRankForLatest(jsons.getJSONObject(i));
            ranks.add(rank);
        }
        return ranks;
    }
}
