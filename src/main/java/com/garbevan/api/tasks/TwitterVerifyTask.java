/*
 * Handles the Twitter verify endpoint reply the same way as linking. On an OK status the "user"
 * object becomes a UserModel whose Twitter id, screen name and icon URL go to
 * onTwitterVerifySuccess; any other status becomes a GarbevanNetError, and a null result forwards
 * the stored exception.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.TwitterManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.UserModel;
import com.garbevan.api.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterVerifyTask extends GarbevanTask {

	private static final String TAG = "TwitterVerifyTask";
	private TwitterManagerListener mListener;

	public TwitterVerifyTask(HTTPService http, TwitterManagerListener listener) {
		super(http, "/twitter/verify");
		mListener = listener;
	}

	protected void onPostExecute(JSONObject result) {
		if (result == null) {
			mListener.onException(mException);
		} else {
			try {
				Log.i(TAG, String.valueOf(result));
				if (JSONUtil.isStatusOK(result)) {
					// A missing "user" object throws JSONException, which reaches onException
					// without onComplete; the last argument is always true.
					UserModel user = new UserModel(result
							.getJSONObject("user"));
					mListener.onTwitterVerifySuccess(user.twitter.id,
							user.twitter.screen_name,
							user.icon_url, true);
					mListener.onComplete();
				} else {
					mListener.onFailure(new GarbevanNetError(httpService
							.uri(mApi), 0, result));
					mListener.onComplete();
				}
			} catch (JSONException e) {
				mListener.onException(e);
			}
		}
	}
}
