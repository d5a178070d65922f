/*
 * Calls the match start endpoint and turns the reply's match object into a Match for
 * onMatchStartSuccess. A null result reports the recorded background exception. A non-OK status
 * becomes a GarbevanNetError for onFailure. onComplete runs after failure or success, but not
 * after an exception.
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

public class MatchStartTask extends GarbevanTask {

    private static final String TAG = "MatchStartTask";
    private MatchManagerListener mListener = null;

    public MatchStartTask(HTTPService http, MatchManagerListener listener) {
        super(http, "/match/start");
        mListener = listener;
    }

    @Override
    protected void onPostExecute(final JSONObject json) {
        if (json == null) {
            mListener.onException(mException);
            return;
        }

        try {
            Log.i(TAG, String.valueOf(json));
            if (!JSONUtil.isStatusOK(json)) {
                mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, json));
                mListener.onComplete();
                return;
            }
            // The reply must hold a match object; otherwise a JSONException is thrown and caught
            // below.
            Match m= new Match(new MatchModel(json.getJSONObject("match")));
            mListener.onMatchStartSuccess(m);
            mListener.onComplete();
        } catch (Exception e) {
            // The stack trace is printed before the listener is told, so the failure is also
            // visible in the log.
            e.printStackTrace();
            mListener.onException(e);
        }

    }

}
