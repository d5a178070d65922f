/*
 * Posts a score to the leaderboard post endpoint and reports the outcome to a leaderboard
 * listener. If the result is null, the exception recorded by the base task goes to onException. If
 * the reply's status is not OK, the reply becomes a GarbevanNetError for onFailure. Otherwise, the
 * returned score becomes a Rank for onLeaderboardPostSuccess. onComplete follows the failure and
 * success paths but not the exception paths.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.GarbevanNetError;
import com.garbevan.Rank;
import com.garbevan.api.manager.LeaderboardManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.ScoreModel;
import com.garbevan.api.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardPostTask extends GarbevanTask {

    private static final String TAG = "LeaderboardPostTask";
    private LeaderboardManagerListener mListener = null;
    
    public LeaderboardPostTask(HTTPService http, LeaderboardManagerListener listener) {
        super(http, "/leaderboard/post");
        mListener = listener;
    }

    @Override
    protected void onPostExecute(final JSONObject json){
        if (json == null) {
            mListener.onException(mException);
            return;
        }
        try{
            Log.i(TAG, String.valueOf(json));
            if (!JSONUtil.isStatusOK(json)) {
                // The error carries the full endpoint URI from httpService, a code of 0 and the
                // raw reply, so the listener can inspect the server's message.
                mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, json));
                mListener.onComplete();
                return;
            }
            Rank rank = getUserRank(json);
            mListener.onLeaderboardPostSuccess(rank);
            mListener.onComplete();
        }catch(Exception e){
            mListener.onException(e);
        }
}
    
    private Rank getUserRank(JSONObject json) throws JSONException{
        // The rank stays null when the reply has no score key, so onLeaderboardPostSuccess can
        // receive null.
        Rank rank = null;
        if (json.has("score")) {
            ScoreModel scoreModel = new ScoreModel(json.getJSONObject("score"));
            rank = new Rank(scoreModel);
        }
        return rank;
    }

}
