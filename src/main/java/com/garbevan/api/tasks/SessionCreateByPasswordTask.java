/*
 * Handles the reply of the password session-create endpoint by building a SessionModel from its
 * "session" object and passing the id, a User and a Game to SessionManagerListener. A null result
 * passes on the stored exception, and a non-OK status becomes a GarbevanNetError carrying the
 * endpoint URI and the reply.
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

public class SessionCreateByPasswordTask extends GarbevanTask {

	private static final String TAG = "SessionCreateByPasswordTask";
	private SessionManagerListener mListener;

	public SessionCreateByPasswordTask(HTTPService http,
			SessionManagerListener listener) {
		super(http, "/session/create_by_password");
		mListener = listener;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (result == null) {
			mListener.onException(mException);
		} else {
			try {
				// The response carries the session id, so it is not logged.
				Log.i(TAG, "response received");
				if (JSONUtil.isStatusOK(result)) {
					// A missing or malformed "session" object throws JSONException, which skips
					// both onSessionCreated and onComplete and ends in onException.
					SessionModel session = new SessionModel(result
							.getJSONObject("session"));
					mListener.onSessionCreated(session.id, new User(
							session.user), new Game(session.game));
					mListener.onComplete();
				} else {
					// The code argument is always 0 here, and the reply JSON is the only detail
					// the error carries.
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
