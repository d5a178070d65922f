/*
 * Posts to the user update endpoint and, on an ok status, reads the returned user object and
 * passes its username to the listener. Other statuses are reported through onFailure, and
 * onComplete follows either branch.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.UserModel;
import com.garbevan.api.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUpdateTask extends GarbevanTask {

	private static final String TAG = "UserUpdateTask";

	private UserManagerListener mListener;

	public UserUpdateTask(HTTPService httpService, UserManagerListener listener) {
		super(httpService, "/user/update");
		mListener = listener;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if(result == null) {
			mListener.onException(mException);
		} else {
			try {
				Log.i(TAG, String.valueOf(result));
				if(!JSONUtil.isStatusOK(result)) {
					mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, result));
					mListener.onComplete();
				} else {
					// getJSONObject throws when the reply has no user object. The catch then
					// reports onException, and onComplete is skipped.
					UserModel user = new UserModel(result.getJSONObject("user"));
					mListener.onUserUpdateSuccess(user.username,false);
					mListener.onComplete();
				}
			} catch (JSONException ex) {
				mListener.onException(ex);
			}
		}
	}
}
