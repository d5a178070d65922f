package com.garbevan.api.manager;

import com.garbevan.Achievement;

import java.util.List;

/**
 * Results of AchievementManager: unlock returns the achievements just unlocked, unlocks the ones
 * already unlocked.
 */
public interface AchievementManagerListener extends ManagerListener {

	void onAchievementUnlockSuccess(List<Achievement> listAchievements);

	void onAchievementUnlocksSuccess(List<Achievement> listAchievement);

}
