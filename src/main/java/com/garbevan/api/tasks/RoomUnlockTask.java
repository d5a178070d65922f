/*
 * Sends a request to the room unlock endpoint and turns the JSON reply into RoomManagerListener
 * callbacks. A null result passes on the stored exception, an OK status reports success, and any
 * other status reports a GarbevanNetError; onComplete follows both success and failure.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.util.JSONUtil;

import org.json.JSONObject;

public class RoomUnlockTask extends GarbevanTask {

	private static final String TAG = "RoomUnlockTask";
	
	private RoomManagerListener mListener;
	
	public RoomUnlockTask(HTTPService httpService, RoomManagerListener listener) {
		super(httpService, "/room/unlock");
		mListener = listener;
	}

	protected void onPostExecute(JSONObject result) {
		if (result == null) {
			mListener.onException(mException);
		} else {
			// Any Exception thrown while the reply is handled goes to onException, and onComplete
			// is then not called.
			try {
				Log.i(TAG, String.valueOf(result));
				if (JSONUtil.isStatusOK(result)) {
					mListener.onRoomUnlockSuccess();
					mListener.onComplete();
				} else {
					mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, result));
					mListener.onComplete();
				}
			} catch (Exception e) {
				mListener.onException(e);
			}
		}
	}

}
