/*
 * Handles the user find endpoint reply by turning its "users" array into Friend objects and
 * passing the list to UserManagerListener. getUsers does the conversion, while onPostExecute
 * chooses between success, a GarbevanNetError for a non-OK status, and the stored exception for a
 * null result.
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

public class UserFindTask extends GarbevanTask {

	private static final String TAG = "UserFindTask";
	private UserManagerListener mListener;

	public UserFindTask(HTTPService http, UserManagerListener listener) {
		super(http, "/user/find");
		mListener = listener;
	}

	protected void onPostExecute(JSONObject result) {
		if (result == null) {
			mListener.onException(mException);
		} else {
			try {
				Log.i(TAG, String.valueOf(result));
				if (JSONUtil.isStatusOK(result)) {
					// The list is fully parsed before any callback runs, so a bad array leads only
					// to onException, with neither the success call nor onComplete.
					List<Friend> users = getUsers(result);
					mListener.onUserFindSuccess(users);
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
	 * Keeps the array order. An empty "users" array gives an empty list, and a missing key or a
	 * non-object element throws JSONException.
	 */
	private List<Friend> getUsers(JSONObject result) throws JSONException {
		JSONArray jsons = result.getJSONArray("users");
		List<Friend> users = new ArrayList<Friend>();
		for (int i = 0; i < jsons.length(); i++) {
			users.add(new Friend(new UserModel(jsons.getJSONObject(i))));
		}
		return users;
	}

}
