/*
 * Adds GameManager's success callbacks, one per request kind, to the shared completion, exception
 * and failure callbacks.
 */
package com.garbevan.api.manager;

import com.garbevan.Achievement;
import com.garbevan.Leaderboard;
import com.garbevan.Lobby;

import java.util.List;

public interface GameManagerListener extends ManagerListener{
	public void onGameAchievementsSuccess(List<Achievement> achievements);
	public void onGameLeaderboardsSuccess(List<Leaderboard> leaderboards);
	public void onLobbiesSuccess(List<Lobby> lobbies);
}
