/*
 * Handles the user followers endpoint reply by converting its "followers" array into Friend
 * objects through getFollowers and handing the list to UserManagerListener. A non-OK status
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

public class UserFollowersTask extends GarbevanTask {

	private static final String TAG = "UserFollowersTask";
	private UserManagerListener mListener;

	public UserFollowersTask(HTTPService http, UserManagerListener listener) {
		super(http, "/user/followers");
		mListener = listener;
	}

	protected void onPostExecute(JSONObject result) {
		if (result == null) {
			mListener.onException(mException);
		} else {
			// Only JSONException is caught, so a runtime error from a listener callback propagates
			// out of this method.
			try {
				Log.i(TAG, String.valueOf(result));
				if (JSONUtil.isStatusOK(result)) {
					List<Friend> followers = getFollowers(result);
					mListener.onUserFollowersSuccess(followers);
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

	/**
	 * Converts each element in order into a UserModel and then a Friend; an empty array yields an
	 * empty list.
	 */
	private List<Friend> getFollowers(JSONObject result) throws JSONException {
		JSONArray jsons = result.getJSONArray("followers");
		List<Friend> followers = new ArrayList<Friend>();
		for (int i = 0; i < jsons.length(); i++) {
			followers.add(new Friend(new UserModel(jsons.getJSONObject(i))));
		}
		return followers;
	}

}
