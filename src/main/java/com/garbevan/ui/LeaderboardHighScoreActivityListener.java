/*
 * Callbacks for rank requests; LeaderboardHighScoreActivity implements them and wraps them per tab
 * in listenerFor.
 */
package com.garbevan.ui;

import com.garbevan.GarbevanNetError;
import com.garbevan.Rank;

import java.util.List;

/**
 * 
 * ランク情報の取得結果を受け取るリスナーIF
 *
 */
public interface LeaderboardHighScoreActivityListener {
	void didGetScores(List<Rank> ranks);
	void didGetUserRank(Rank rank);
	void onException(Exception e);
	void onFailure(GarbevanNetError error);

}
