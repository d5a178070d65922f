/*
 * Turns the server reply to the "/game/leaderboards" request into calls on a GameManagerListener.
 * A null result goes to onException with the base task's stored exception. A status that is not OK
 * goes to onFailure with a GarbevanNetError of code 0. An OK reply becomes a list of Leaderboard
 * objects from its "leaderboards" array, delivered through onGameLeaderboardsSuccess and followed
 * by onComplete.
 */
package com.garbevan.api.tasks;

import android.util.Log;

import com.garbevan.Leaderboard;
import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.GameManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.LeaderboardModel;
import com.garbevan.api.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameLeaderboardsTask extends GarbevanTask {

	private static final String TAG = "GameLeaderboardsTask";
	private GameManagerListener mListener;

	public GameLeaderboardsTask(HTTPService httpService, GameManagerListener listener) {
		super(httpService, "/game/leaderboards");
		mListener = listener;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (result == null) {
			mListener.onException(mException);
		} else {
			try {
				Log.i(TAG, String.valueOf(result));

				if (!JSONUtil.isStatusOK(result)) {
					mListener.onFailure(new GarbevanNetError(httpService.uri(mApi), 0, result));
					mListener.onComplete();
				} else {
					List<Leaderboard> leaderboards = getLeaderboards(result);
					mListener.onGameLeaderboardsSuccess(leaderboards);
					mListener.onComplete();
				}
			} catch (Exception e) {
				// The stack trace is printed before the listener hears of the exception. On this
				// path onComplete is never called.
				e.printStackTrace();
				mListener.onException(e);
			}
		}
	}

	private List<Leaderboard> getLeaderboards(JSONObject result) throws JSONException {
		// A missing "leaderboards" key or a non-object entry throws JSONException and lands in
		// onException; an empty array gives an empty list.
		JSONArray jsons = result.getJSONArray("leaderboards");
		List<Leaderboard> leaderboards = new ArrayList<Leaderboard>();
		for (int i = 0; i < jsons.length(); i++) {
			JSONObject tmp = jsons.getJSONObject(i);
			leaderboards.add(new Leaderboard(new LeaderboardModel(tmp)));
		}
		return leaderboards;
	}
}
