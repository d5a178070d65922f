/*
 * Handles the user followees endpoint reply by converting its "followees" array into Friend
 * objects through getFollowees and passing the list to UserManagerListener. A non-OK status
 * becomes a GarbevanNetError, and a null result forwards the stored exception.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.Friend;
import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.UserModel;
import com.garbevan.api.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFolloweesTask extends GarbevanTask {

	private static final String TAG = "UserFolloweesTask";

	private UserManagerListener mListener;

	public UserFolloweesTask(HTTPService http, UserManagerListener listener) {
		super(http, "/user/followees");
		mListener = listener;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (result == null) {
			mListener.onException(mException);
		} else {
			// This catches any Exception, not only JSONException, so errors thrown by the
			// listener's success callback also end in onException.
			try {
				Log.i(TAG, String.valueOf(result));
				if (JSONUtil.isStatusOK(result)) {
					List<Friend> followees = getFollowees(result);
					mListener.onUserFolloweesSuccess(followees);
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
	 * Builds one Friend per array element, in order. An empty array yields an empty list, and a
	 * missing "followees" key throws JSONException.
	 */
	private List<Friend> getFollowees(JSONObject result) throws JSONException {
		JSONArray jsons = result.getJSONArray("followees");
		List<Friend> followees = new ArrayList<Friend>();
		for (int i = 0; i < jsons.length(); i++) {
			followees.add(new Friend(new UserModel(jsons.getJSONObject(i))));
		}
		return followees;
	}
}
