/*
 * Turns the server reply to the "/achievement/unlocks" request into calls on an
 * AchievementManagerListener. A null result goes to onException with the base task's stored
 * exception. A status that is not OK goes to onFailure with a GarbevanNetError of code 0 built
 * from the request URI and the reply. An OK reply is parsed from its "unlocks" array and delivered
 * through onAchievementUnlocksSuccess.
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

public class AchievementUnlocksTask extends GarbevanTask {
    
    private static final String TAG = "AchievementUnlocksTask";
    private AchievementManagerListener mListener;
    
    public AchievementUnlocksTask(HTTPService httpService, AchievementManagerListener listener) {
        super(httpService, "/achievement/unlocks");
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
                    List<Achievement> unlocks = getUnlocks(result);
                    mListener.onAchievementUnlocksSuccess(unlocks);
                    mListener.onComplete();
                }
            } catch (Exception e) {
                mListener.onException(e);
            }
        }
    }

    private List<Achievement> getUnlocks(JSONObject result) throws JSONException {
        // This endpoint's list sits under "unlocks"; a missing key throws JSONException, and an
        // empty array gives an empty list.
        JSONArray jsons = result.getJSONArray("unlocks");
        List<Achievement> unlocks = new ArrayList<Achievement>();
        for (int i = 0; i < jsons.length(); i++) {
            unlocks.add(new Achievement(new AchievementModel(jsons.getJSONObject(i))));
        }
        return unlocks;
    }
}
