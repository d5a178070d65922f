/*
 * Reads the garbevan.plist asset through PlistParser and checks the lists it builds. Achievements
 * come back sorted by id, with positive integer points and descriptions that String.format leaves
 * unchanged, and only ids 384 and 385 are secret. Leaderboards keep the file's order and have
 * non-empty names.
 */
package com.garbevan.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garbevan.Achievement;
import com.garbevan.Leaderboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The plist asset gives the game's achievements and leaderboards to PlistParser.
 */
@RunWith(RobolectricTestRunner.class)
public class PlistParserTest {

	private static final String PLIST = "garbevan.plist";

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void achievementsAreTheGamesSortedById() {
		List<Achievement> achievements = PlistParser.getLocalAchievements(context, PLIST);
		List<Integer> ids = new ArrayList<Integer>();
		for (Achievement a : achievements) {
			ids.add(a.getAchievementId());
			// Points are summed with Integer.parseInt; descriptions go through String.format.
			assertTrue(a.getTitle(), Integer.parseInt(a.getValue()) > 0);
			// A description holding a % sequence would be changed, or would make format throw, so
			// this keeps every description safe to format.
			assertEquals(a.getDescription(), String.format(a.getDescription()));
			// Only the two hidden planet achievements are secret.
			assertEquals(a.getTitle(), a.getAchievementId() == 384 || a.getAchievementId() == 385, a.isSecret());
		}
		// Ascending ids, unlike the leaderboard list below, which is not sorted.
		assertEquals(Arrays.asList(101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116,
				117, 118, 119, 120, 365, 384, 385), ids);
		assertFalse(achievements.get(0).getTitle().isEmpty());
	}

	@Test
	public void leaderboardsAreTheGamesInFileOrder() {
		List<Leaderboard> leaderboards = PlistParser.getLocalLeaderboards(context, PLIST);
		List<Integer> ids = new ArrayList<Integer>();
		for (Leaderboard l : leaderboards) {
			ids.add(l.getLeaderboardId());
			assertFalse(l.getName().isEmpty());
		}
		// 44, 47, 67, 7 is not sorted, so the order can only be the file's.
		assertEquals(Arrays.asList(44, 47, 67, 7), ids);
	}
}
