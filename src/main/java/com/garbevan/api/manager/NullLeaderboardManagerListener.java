package com.garbevan.api.manager;

import com.garbevan.GarbevanListener;
import com.garbevan.GarbevanNetError;
import com.garbevan.Rank;

import java.util.List;

/**
 * Rank and post results are dropped here. Only onException and onFailure reach the wrapped
 * GarbevanListener, which must be set or those calls throw NullPointerException.
 */
public class NullLeaderboardManagerListener implements LeaderboardManagerListener {

    GarbevanListener listener = null;
	
	public NullLeaderboardManagerListener(GarbevanListener listener) {
		this.listener = listener;
	}

    @Override
    public void onLeaderboardRankSuccess(List<Rank> listRanks) {
        
    }

    @Override
    public void onLeaderboardScoreSuccess(List<Rank> listRanks) {
        
    }

    @Override
    public void onLeaderboardPostSuccess(Rank rank) {
        
    }

    @Override
    public void onLeaderboardLatestsSuccess(List<Rank> listRanks) {
        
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
}
