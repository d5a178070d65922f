/*
 * Fetches leaderboard ranks and passes them to a leaderboard listener as a list of Rank objects. A
 * null result reports the exception recorded in the background. A non-OK status reports a
 * GarbevanNetError and then calls onComplete. Any exception thrown while reading the reply goes to
 * onException without onComplete.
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

public class LeaderboardRanksTask extends GarbevanTask {

    private LeaderboardManagerListener mListener = null;
    private final static String TAG = "LeaderboadScoresTask";
    
    public LeaderboardRanksTask(HTTPService http, LeaderboardManagerListener listener) {
        super(http, "/leaderboard/ranks");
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
                  mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, json));
                  mListener.onComplete();
                  return;
              }
              
              // A JSONException from a malformed entry stops parsing here, and no partial list is
              // delivered.
              List<Rank> ranks = getRanks(json);
              mListener.onLeaderboardRankSuccess(ranks);
              mListener.onComplete();
          }catch(Exception e){
              e.printStackTrace();
              mListener.onException(e);
          }
      }  
      
      private List<Rank> getRanks(JSONObject json) throws JSONException{
          List<Rank> ranks = new ArrayList<Rank>(); 
          
          // A non-null scores array takes priority, and each entry is read as a ScoreModel. The
          // ranks key is read only when scores is absent or JSON null. For example, with 2 scores
          // and 5 ranks in the reply, the list holds just the 2 score entries.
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
