package com.garbevan.api.manager;

import com.garbevan.Achievement;
import com.garbevan.GarbevanListener;
import com.garbevan.GarbevanNetError;

import java.util.List;

/**
 * Success callbacks are ignored. Failures and exceptions go to the wrapped GarbevanListener, which
 * must not be null, or they throw NullPointerException.
 */
public class NullAchievementManagerListener implements AchievementManagerListener {

	GarbevanListener listener = null;
	
	public NullAchievementManagerListener(GarbevanListener listener) {
		this.listener = listener;
	}
	
	
	@Override
	public void onAchievementUnlockSuccess(List<Achievement> listAchievements) {
		
	}

	@Override
	public void onAchievementUnlocksSuccess(List<Achievement> listAchievement) {
		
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
