package com.garbevan.api.manager;

import com.garbevan.Rank;

import java.util.List;

/**
 * Has one success callback per LeaderboardManager call.
 */
public interface LeaderboardManagerListener extends ManagerListener {

	void onLeaderboardRankSuccess(List<Rank> listRanks);

	void onLeaderboardScoreSuccess(List<Rank> listRanks);

	void onLeaderboardPostSuccess(Rank rank);

	void onLeaderboardLatestsSuccess(List<Rank> listRanks);

}
