/*
 * Reports the result of the Twitter say endpoint to TwitterManagerListener: onTwitterSaySuccess on
 * an OK status, onFailure with a GarbevanNetError otherwise.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.TwitterManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.util.JSONUtil;

import org.json.JSONObject;

public class TwitterSayTask extends GarbevanTask {

	private static final String TAG = "TwitterSayTask";
	private TwitterManagerListener mListener;

	public TwitterSayTask(HTTPService http, TwitterManagerListener listener) {
		super(http, "/twitter/say");
		mListener = listener;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// A null result forwards the stored mException and skips onComplete, which both status
		// branches otherwise receive.
		if (result == null) {
			mListener.onException(mException);
		} else {
			Log.i(TAG, String.valueOf(result));
			if (JSONUtil.isStatusOK(result)) {
				mListener.onTwitterSaySuccess();
			} else {
				// The code is fixed at 0, and the reply JSON travels with the error.
				mListener.onFailure(new GarbevanNetError(httpService.uri(mApi),
						0, result));
			}
			mListener.onComplete();
		}
	}
}
