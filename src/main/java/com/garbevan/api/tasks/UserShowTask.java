/*
 * Handles the user show endpoint reply. The "user" object becomes a Friend, its install data
 * becomes a list of Install objects, and both go to UserManagerListener.onUserShowSuccess. A
 * non-OK status yields a GarbevanNetError, a null result forwards the stored exception, and any
 * Exception during handling ends in onException.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.Friend;
import com.garbevan.Install;
import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.InstallModel;
import com.garbevan.api.networklmpl.http.models.UserModel;
import com.garbevan.api.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserShowTask extends GarbevanTask {

	private static final String TAG = "UserShowTask";
	private UserManagerListener mListener;

	public UserShowTask(HTTPService http, UserManagerListener listener) {
		super(http, "/user/show");
		mListener = listener;
	}

	protected void onPostExecute(JSONObject result) {
		if (result == null) {
			mListener.onException(mException);
		} else {
			try {
				Log.i(TAG, String.valueOf(result));
				if (JSONUtil.isStatusOK(result)) {
					Friend user = new Friend(new UserModel(result.getJSONObject("user")));
					// getInstalls parses the "user" object again into a separate UserModel rather
					// than reusing the one above.
					List<Install> installs = getInstalls(result);
					mListener.onUserShowSuccess(user, installs);
					mListener.onComplete();
				} else {
					mListener.onFailure(new GarbevanNetError(httpService
							.uri(mApi), 0, result));
					mListener.onComplete();
				}
			} catch (Exception e) {
				mListener.onException(e);
			}
		}
	}

	/**
	 * Puts the single install first, if present, then each entry of installs in order, and with
	 * both null the list is empty. For example, one install plus two installs gives three items.
	 */
	private List<Install> getInstalls(JSONObject result) throws JSONException {
		List<Install> installs = new ArrayList<Install>();
		UserModel user = new UserModel(result.getJSONObject("user"));
		if (user.install != null) {
			installs.add(new Install(user.install));
		}
		if (user.installs != null) {
			for (InstallModel installModen : user.installs) {
				installs.add(new Install(installModen));
			}
		}
		return installs;
	}

}
