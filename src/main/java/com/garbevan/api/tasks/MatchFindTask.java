/*
 * Calls the match find endpoint and reports only success or failure to a match listener, because
 * nothing beyond the status is read from the reply. A null result goes to onException. A non-OK
 * status goes to onFailure and then onComplete. Success goes to onMatchFindSuccess and then
 * onComplete.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.MatchManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.util.JSONUtil;

import org.json.JSONObject;

public class MatchFindTask extends GarbevanTask{

    private static final String TAG="MatchFindTask";
    private MatchManagerListener mListener;    
    public MatchFindTask(HTTPService httpService,MatchManagerListener listener){
        super(httpService, "/match/find");
        mListener=listener;
    }
    
    @Override
    public void onPostExecute(final JSONObject json){
        if(json == null){
            mListener.onException(mException);
            return;
        }
        try {
            Log.i(TAG, String.valueOf(json));
            if (!JSONUtil.isStatusOK(json)){
                 mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, json));
                mListener.onComplete();
                 return;
             }
            mListener.onMatchFindSuccess();
             mListener.onComplete();           
        } catch (Exception e) {
            // An exception thrown by onMatchFindSuccess or onFailure also lands here, and
            // onComplete is then skipped.
            mListener.onException(e);
        }
    }
}
