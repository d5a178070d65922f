/*
 * Callbacks that deliver the achievement screen's request results; the position in
 * didGetUnlockAchievements is the value passed with the unlock request.
 */
package com.garbevan.ui;

import com.garbevan.Achievement;
import com.garbevan.Install;
import com.garbevan.GarbevanNetError;

import java.util.List;

public interface AchievementActivityListener
{
    void didGetCurrentUserInstalls(List<Install> installGames);
    void didGetUnlockAchievements(String gameId, List<Achievement> achievements, int position);
    void didGetCurrentGameAchievements(List<Achievement> achievements);
    void onFailure(GarbevanNetError error);
    void onException(Exception e);
}
