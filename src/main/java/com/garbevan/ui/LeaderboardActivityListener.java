/*
 * Callbacks for a leaderboard request: the list on success, or an exception or network error on
 * failure.
 */
package com.garbevan.ui;

import com.garbevan.Leaderboard;
import com.garbevan.GarbevanNetError;

import java.util.List;

public interface LeaderboardActivityListener {
	public void didGetLeaderboards (List<Leaderboard> replaysList);
	public void onException (Exception e);
	public void onFailure (GarbevanNetError error);
}
