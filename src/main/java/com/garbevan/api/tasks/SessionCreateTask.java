/*
 * Turns the reply of the plain session-create endpoint into SessionManagerListener calls, building
 * a SessionModel from the "session" object and passing its id, user and game on. Unlike its
 * sibling tasks, it chooses the parsing branch from both the result and the stored exception.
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

public class SessionCreateTask extends GarbevanTask {
	private static final String TAG = "SessionCreateTask";

	private SessionManagerListener mListener = null;

	public SessionCreateTask(HTTPService http, SessionManagerListener listener) {
		super(http, "/session/create");
		mListener = listener;
	}

	protected void onPostExecute(JSONObject result) {
		// Parsing runs when a result arrived or when no exception was recorded.
		// onException(mException) is reached only when the result is null and an exception is set.
		if (result != null || mException == null) {
			try {
				// The response carries the session id, so it is not logged.
				Log.i(TAG, "response received");
				if (JSONUtil.isStatusOK(result)) {
					SessionModel session = new SessionModel(result
							.getJSONObject("session"));
					mListener.onSessionCreated(session.id, new User(
							session.user), new Game(session.game));
					mListener.onComplete();
				} else {
					mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, result));
					mListener.onComplete();
				}

			} catch (JSONException e) {
				mListener.onException(e);
			}
		} else {
			mListener.onException(mException);
		}
	}
}
