/*
 * Implements every GarbevanListener callback, whether session, device or server response, as an
 * empty method, so a subclass can override only the callbacks it needs and leave the rest silent.
 */
package com.garbevan;

import java.util.List;

public class NullGarbevanListener implements GarbevanListener {

	/**
	 * Unlike GarbevanActivity.onFailure, this does not check the request path, so a failure from
	 * session creation is not treated as a login failure.
	 */
	@Override
	public void onFailure(GarbevanNetError garbevanError) {}
	@Override
	public void onException(Exception e) {}
	
	/**
	 * Unlike GarbevanActivity, no current user is read here, and no registration prompt or version
	 * check happens.
	 */
	@Override
	public void onSessionCreated() {}
	@Override
	public void onSessionLost() {}
	@Override
	public void onUserUpdate() {}
	@Override
	public void onTwitterLinkChange() {}

	@Override
	public void onDeviceStateChange(boolean isConnected) {}

	@Override
	public void onFetchAchievementsDone(List<Achievement> achievements) {}

	@Override
	public void onFetchAchievementsFailed(GarbevanNetError error) {}

	@Override
	public void onFetchUnlockedAchievementsDone(List<Achievement> achievements) {}

	@Override
	public void onFetchUnlockedAchievementsFailed(GarbevanNetError error) {}

	@Override
	public void onUnlockAchievementDone(List<Achievement> achievements) {}

	@Override
	public void onUnlockAchievementFailed(GarbevanNetError error) {}

	/**
	 * Achievement updates have no Failed counterpart, so this is the only achievement-update
	 * callback.
	 */
	@Override
	public void onUpdateAchievementsDone(List<Achievement> achievements) {}

	@Override
	public void onFetchLeaderboardsDone(List<Leaderboard> leaderboards) {}

	@Override
	public void onFetchLeaderboardsFailed(GarbevanNetError error) {}

	@Override
	public void onPostScoreDone(Rank rank) {}

	@Override
	public void onPostScoreFailed(GarbevanNetError error) {}

	@Override
	public void onFetchRankOnLeaderboardsDone(List<Rank> ranks) {}

	@Override
	public void onFetchRankOnLeaderboardsFailed(GarbevanNetError error) {}

	@Override
	public void onFetchScoresOnLeaderboardDone(List<Rank> ranks) {}

	@Override
	public void onFetchScoresOnLeaderboardFailed(GarbevanNetError error) {}

}
