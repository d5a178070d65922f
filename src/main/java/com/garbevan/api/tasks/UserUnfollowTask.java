/*
 * Posts to the unfollow endpoint and turns the reply into listener calls: an ok status goes to
 * onUserUnFollowSuccess, any other status to onFailure with the reply attached, and either way
 * onComplete follows.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.util.JSONUtil;

import org.json.JSONObject;

public class UserUnfollowTask extends GarbevanTask {

	private static final String TAG = "UserUnfollowTask";

	private UserManagerListener mListener;

	public UserUnfollowTask(HTTPService httpService, UserManagerListener listener) {
		super(httpService, "/user/unfollow");
		mListener = listener;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// A null result carries no reply, so only the inherited mException is reported and
		// onComplete is not called on this path.
		if(result == null) {
			mListener.onException(mException);
		} else {
			Log.i(TAG, String.valueOf(result));
			if(JSONUtil.isStatusOK(result)) {
				mListener.onUserUnFollowSuccess();
			}
			else {
				mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, result));
			}
			mListener.onComplete();
		}
	}

}
