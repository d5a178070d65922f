/*
 * Handles the reply of the Twitter session-create endpoint. An OK status yields a SessionModel
 * whose id, User and Game go to SessionManagerListener, and a non-OK status yields a
 * GarbevanNetError with the endpoint URI and the reply; a null result passes on the stored
 * exception.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.Game;
import com.garbevan.GarbevanNetError;
import com.garbevan.User;
import com.garbevan.api.manager.SessionManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.SessionModel;
import com.garbevan.api.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionCreateByTwitterTask extends GarbevanTask {

	private static final String TAG = "SessionCreateByTwitter";
	private SessionManagerListener mListener;

	public SessionCreateByTwitterTask(HTTPService http,
			SessionManagerListener listener) {
		super(http, "/session/create_by_twitter");
		this.mListener = listener;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (result == null) {
			mListener.onException(mException);
		} else {
			try {
				// The response carries the session id, so it is not logged.
				Log.i(TAG, "response received");
				// The failure case is tested first, but the outcome matches the password variant,
				// and either branch ends with onComplete.
				if (!JSONUtil.isStatusOK(result)) {
					mListener.onFailure(new GarbevanNetError(
							this.httpService.uri(mApi), 0, result));
					mListener.onComplete();
				} else {
					// A JSONException from a missing "session" object goes to onException without
					// onComplete.
					SessionModel session = new SessionModel(result
							.getJSONObject("session"));
					mListener.onSessionCreated(session.id, new User(
							session.user), new Game(session.game));
					mListener.onComplete();
				}
			} catch (JSONException e) {
				mListener.onException(e);
			}
		}
	}

}
