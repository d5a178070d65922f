/*
 * Calls the match finish endpoint. On an OK status, it builds a Match from the reply's match
 * object and passes it to onMatchFinishSuccess. Failure statuses go to onFailure, and exceptions
 * recorded in the background go to onException. onComplete follows both the failure and success
 * branches.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.Match;
import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.MatchManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.MatchModel;
import com.garbevan.api.util.JSONUtil;

import org.json.JSONObject;

public class MatchFinishTask extends GarbevanTask{

    private static final String TAG="MatchFinishTask";
    private MatchManagerListener mListener;
    public MatchFinishTask(HTTPService httpService,MatchManagerListener listener){
        super(httpService, "/match/finish");
        mListener=listener;
    }
    
    @Override
    public void onPostExecute(final JSONObject json){
        if (null == json){
            mListener.onException(mException); 
            return;
        }
        try {
            Log.i(TAG, String.valueOf(json));
            if(!JSONUtil.isStatusOK(json)){
                mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, json));
                mListener.onComplete();
            } else {
                // getJSONObject throws when match is missing or is not an object. That routes
                // control to onException without onComplete.
                Match match = new Match(new MatchModel(json.getJSONObject("match")));
                mListener.onMatchFinishSuccess(match);
                mListener.onComplete();
            }
        } catch (Exception e) {
            mListener.onException(e);
        }
    }
}
