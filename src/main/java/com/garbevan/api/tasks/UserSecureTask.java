/*
 * Reports the result of the user secure endpoint to UserManagerListener: onUserSecureSuccess on an
 * OK status, onFailure with a GarbevanNetError otherwise, then onComplete.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.util.JSONUtil;

import org.json.JSONObject;

public class UserSecureTask extends GarbevanTask {

	private static final String TAG = "UserSecureTask";
	private UserManagerListener mListener;

	public UserSecureTask(HTTPService http, UserManagerListener listener) {
		super(http, "/user/secure");
		mListener = listener;
	}

	protected void onPostExecute(JSONObject result) {
		if (result == null) {
			mListener.onException(mException);
		} else {
			// Any Exception raised inside, including one from a callback, goes to onException, and
			// a throw before onComplete skips that call.
			try {
				Log.i(TAG, String.valueOf(result));
				if (JSONUtil.isStatusOK(result)) {
					mListener.onUserSecureSuccess();
				} else {
					mListener.onFailure(new GarbevanNetError(httpService
							.uri(mApi), 0, result));
				}
				mListener.onComplete();
			} catch (Exception e) {
				mListener.onException(e);
			}
		}
	}

}
