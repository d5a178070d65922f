/*
 * Reports the outcome of the Twitter graph import endpoint to TwitterManagerListener, with
 * onComplete after both success and failure.
 */
package com.garbevan.api.tasks;

import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.TwitterManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.util.JSONUtil;

import org.json.JSONObject;

public class TwitterImportGraphTask extends GarbevanTask {
	
	private TwitterManagerListener mListener;
	
	public TwitterImportGraphTask(HTTPService httpService, TwitterManagerListener listener) {
		super(httpService, "/twitter/import_graph");
		mListener = listener;
	}
	
	protected void onPostExecute(JSONObject result) {
		// Branches on the stored exception rather than on a null result, and logs nothing; with no
		// exception the result goes straight to JSONUtil.isStatusOK.
		if (mException != null) {
			mListener.onException(mException);
		} else {
			if (JSONUtil.isStatusOK(result)) {
				mListener.onTwitterImportGraphSuccess();
			} else {
				mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, result));
			}
			mListener.onComplete();
		}
	}

}
