/*
 * Turns the server reply to the "/achievement/unlock" request into calls on an
 * AchievementManagerListener. A null result goes to onException with the exception the base task
 * stored. A reply whose status is not OK goes to onFailure with a GarbevanNetError built from the
 * request URI, code 0 and the reply. An OK reply is parsed from its "achievements" array and
 * passed to onAchievementUnlockSuccess.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.Achievement;
import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.AchievementManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.AchievementModel;
import com.garbevan.api.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementUnlockTask extends GarbevanTask {
    
    private static final String TAG = "AchievementUnlockTask";
    private AchievementManagerListener mListener;

    public AchievementUnlockTask(HTTPService httpService, AchievementManagerListener listener) {

        super(httpService, "/achievement/unlock");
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
                    List<Achievement> unlockeds = getUnlockeds(result);
                    mListener.onAchievementUnlockSuccess(unlockeds);
                    mListener.onComplete();
                }
            } catch (Exception e) {
                mListener.onException(e);
            }
        }
    }

    private List<Achievement> getUnlockeds(JSONObject result) throws JSONException {
        // getJSONArray throws JSONException when the key is missing or is not an array, which ends
        // in onException. An empty array yields an empty list.
        JSONArray jsons = result.getJSONArray("achievements");
        List<Achievement> unlockeds = new ArrayList<Achievement>();
        for (int i = 0; i < jsons.length(); i++) {
            unlockeds.add(new Achievement(new AchievementModel(jsons.getJSONObject(i))));
        }
        return unlockeds;
    }
}
