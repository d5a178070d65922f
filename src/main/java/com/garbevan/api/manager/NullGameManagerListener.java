package com.garbevan.api.manager;

import com.garbevan.Achievement;
import com.garbevan.Leaderboard;
import com.garbevan.Lobby;
import com.garbevan.GarbevanListener;
import com.garbevan.GarbevanNetError;

import java.util.List;

/**
 * Success callbacks do nothing. Exceptions and failures are passed on to the wrapped
 * GarbevanListener, so that listener must be non-null.
 */
public class NullGameManagerListener  implements GameManagerListener {

	GarbevanListener listener = null;
	
	public NullGameManagerListener(GarbevanListener listener) {
		this.listener = listener;
	}

	@Override
	public void onComplete() {
		
	}

	@Override
	public void onException(Exception exn) {
		this.listener.onException(exn);
	}

	@Override
	public void onFailure(GarbevanNetError error) {
		this.listener.onFailure(error);
	}

	@Override
	public void onGameAchievementsSuccess(List<Achievement> listAchievement) {
		
	}

	@Override
	public void onGameLeaderboardsSuccess(List<Leaderboard> listLeaderboard) {
		
	}

	@Override
	public void onLobbiesSuccess(List<Lobby> listLobby) {
		
	}
}
