/*
 * Requests leaderboard scores and delivers them through onLeaderboardScoreSuccess as Rank objects.
 * It shares the leaderboard listener pattern: a null result goes to onException, a non-OK status
 * goes to onFailure followed by onComplete, and success is followed by onComplete. Exceptions
 * raised during parsing, or by the listener callbacks, are passed to onException.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.GarbevanNetError;
import com.garbevan.Rank;
import com.garbevan.api.manager.LeaderboardManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.RankModel;
import com.garbevan.api.networklmpl.http.models.ScoreModel;
import com.garbevan.api.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardScoresTask extends GarbevanTask {

    private LeaderboardManagerListener mListener = null;
    private final static String TAG = "LeaderboadScoresTask";
    
    public LeaderboardScoresTask(HTTPService http, LeaderboardManagerListener listener) {
        super(http, "/leaderboard/scores");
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
                  // The error holds the endpoint URI, code 0 and the whole reply.
                  mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, json));
                  mListener.onComplete();
                  return;
              }
              
              List<Rank> ranks = getRanks(json);
              mListener.onLeaderboardScoreSuccess(ranks);
              mListener.onComplete();
          }catch(Exception e){
              mListener.onException(e);
          }
      }
      
      private List<Rank> getRanks(JSONObject json) throws JSONException{
          List<Rank> ranks = new ArrayList<Rank>(); 
          
          // Scores are checked first. When both keys hold arrays, only the scores entries, built
          // from ScoreModel, reach the listener.
          if (json.has("scores") && !json.isNull("scores")) {
              JSONArray jsons = json.getJSONArray("scores");
              for (int i = 0; i < jsons.length(); i++) {
                  ranks.add(new Rank(new ScoreModel(jsons.getJSONObject(i))));
              }
          } else if (json.has("ranks") && !json.isNull("ranks")) {
              JSONArray jsons = json.getJSONArray("ranks");
              for (int i = 0; i < jsons.length(); i++) {
                  ranks.add(new Rank(new RankModel(jsons.getJSONObject(i))));
              }
          }
          
          return ranks;
      }

}
