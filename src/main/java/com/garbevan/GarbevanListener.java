package com.garbevan;

import java.util.List;

/**
 * Callbacks delivered by the controller. GarbevanActivity sets itself as the listener in onResume
 * and clears it in onPause. Most server requests report through a Done and Failed pair, but
 * achievement updates have only a Done callback. NullGarbevanListener implements every method as
 * empty.
 */
public interface GarbevanListener {
	

	/**
	 * When some user condition changed
	 */
	public void onUserUpdate();

	/**
	 * When some twitter condition changed
	 */
	public void onTwitterLinkChange();

	/**
	 * When session got lost
	 */
	public void onSessionLost();

	/**
	 * When session got connected
	 */
	public void onSessionCreated();

	/**
	 * When some exception occurred
	 */
	public void onException(Exception e);

	/**
	 * When some failure occurred
	 */
	public void onFailure(GarbevanNetError error);

	/**
	 * When device is connected / disconnected to the Internet
	 */
	public void onDeviceStateChange(boolean isConnected);
	

	/**
	 * When server responds for fetch achievements called
	 */
	public void onFetchAchievementsDone(List<Achievement> achievements);

	/**
	 * When server responds with error for fetch achievements called
	 */
	public void onFetchAchievementsFailed(GarbevanNetError garbevanError);

	/**
	 * When server responds for fetch unlocked achievements called
	 */
	public void onFetchUnlockedAchievementsDone(List<Achievement> achievements);

	/**
	 * When server responds with error for fetch unlocked achievements called
	 */
	public void onFetchUnlockedAchievementsFailed(GarbevanNetError garbevanError);

	/**
	 * When server responds for unlock achievement called
	 */
	public void onUnlockAchievementDone(List<Achievement> achievements);

	/**
	 * When server responds with error for unlock achievement called
	 */
	public void onUnlockAchievementFailed(GarbevanNetError garbevanError);
	
	/**
	 * When achievements are updated
	 */
	public void onUpdateAchievementsDone(List<Achievement> achievements);

	/**
	 * When server responds for leaderboard fetching is done
	 */
	public void onFetchLeaderboardsDone(List<Leaderboard> leaderboards);

	/**
	 * When server responds with error for leaderboard fetching
	 */
	public void onFetchLeaderboardsFailed(GarbevanNetError garbevanError);

	/**
	 * When server responds for posting score is done
	 */
	public void onPostScoreDone(Rank rank);

	/**
	 * When server responds with error for posting score
	 */
	public void onPostScoreFailed(GarbevanNetError garbevanError);

	/**
	 * When server responds for fetch rank on leaderboard
	 */
	public void onFetchRankOnLeaderboardsDone(List<Rank> ranks);

	/**
	 * When server responds with error for fetch rank on leaderboard
	 */
	public void onFetchRankOnLeaderboardsFailed(GarbevanNetError garbevanError);

	/**
	 * When server responds for fetch scores on leaderboards
	 */
	public void onFetchScoresOnLeaderboardDone(List<Rank> ranks);

	/**
	 * When server responds with error for fetch scores on leaderboards
	 */
	public void onFetchScoresOnLeaderboardFailed(GarbevanNetError garbevanError);

}
