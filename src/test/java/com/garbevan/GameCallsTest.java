/*
 * Tests drive a started device's GameActivity through the game's calls: score posts, rank and
 * board fetches, achievements, Twitter and the profile screen, and one test where requests get no
 * answer. Every wait polls a condition while advancing the phone's frames, since answers arrive
 * later. A post counts as done once its pending score is gone from Preferences. Tests that read
 * GarbevanUtil.leaderboards set it to null first, so the wait only ends on the new answer.
 * Recorder keeps the controller's answers in arrival order, and the assertions index into that
 * list.
 */
package com.garbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garbevan.api.manager.NullAchievementManagerListener;
import com.garbevan.api.util.Preferences;
import com.garbevan.ui.DashboardActivity;
import com.garbevan.ui.DashboardTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.garbevan.api.networklmpl.http.HTTPService;

import device.Device;
import garbevan.suumojump.GameActivity;
import garbevan.suumojump.util.GarbevanUtil;
import server.Servers;

/** The calls a game makes through GarbevanActivity, against the stand-ins and with no server answering. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameCallsTest {

	interface Condition {
		boolean holds();
	}

	/**
	 * Each failed check advances two frames; the assertion fails on the 601st check, after 600
	 * rounds of frames.
	 */
	private static void waitFor(Device phone, String what, Condition condition) {
		for (int i = 0; !condition.holds(); i++) {
			assertTrue("timed out waiting for " + what, i < 600);
			phone.frames(2);
		}
	}

	/** What the controller tells its listener. */
	static class Recorder extends NullGarbevanListener {
		/**
		 * Answers in arrival order, so heard.get(0) is the first callback after the Recorder was
		 * set.
		 */
		final List<Object> heard = new ArrayList<Object>();

		@Override
		public void onFetchLeaderboardsDone(List<Leaderboard> leaderboards) {
			heard.add(leaderboards);
		}

		@Override
		public void onFetchScoresOnLeaderboardDone(List<Rank> ranks) {
			heard.add(ranks);
		}

		@Override
		public void onUnlockAchievementDone(List<Achievement> achievements) {
			heard.add(achievements);
		}

		@Override
		public void onFailure(GarbevanNetError error) {
			heard.add(error);
		}
	}

	/**
	 * The default of -1 is what Preferences returns once the pending score for this board has been
	 * cleared.
	 */
	private static void posted(Device phone, final int board) {
		final Context c = phone.game().getApplicationContext();
		waitFor(phone, "the post to " + board, new Condition() {
			public boolean holds() {
				return Preferences.getPostScore(c, String.valueOf(board), -1) == -1;
			}
		});
	}

	@Test
	public void scoresAndRanksGoThroughTheServer() throws Exception {
		Device phone = Device.start();
		try {
			DashboardTest.toTitleLoggedIn(phone);
			GameActivity game = phone.game();
			// A full score of 300 goes to board 44; the true flag below posts 40 as a delta to
			// board 47, which starts with nothing kept.
			game.postScore(300, 44);
			posted(phone, 44);
			game.postScore(40, 47, true);
			posted(phone, 47);

			// the title's and result's high scores come from the ranks of every board in the plist
			GarbevanUtil.leaderboards = null;
			// The answer goes through onFetchRankOnLeaderboardsDone, which turns a null list into
			// an empty one, so an empty answer fails the size check rather than the wait.
			game.fetchAllLeaderboardsRank();
			waitFor(phone, "the ranks", new Condition() {
				public boolean holds() {
					return GarbevanUtil.leaderboards != null;
				}
			});
			assertEquals(4, GarbevanUtil.leaderboards.size());
			assertEquals(300, GarbevanUtil.getHeightScoreRequest(44));
			assertEquals(40, GarbevanUtil.getHeightScoreRequest(47));
			// Board 67 had no post, so its high score reads 0.
			assertEquals(0, GarbevanUtil.getHeightScoreRequest(67));
			GarbevanUtil.leaderboards = null;
			// A single board's rank comes back through the same callback, so the list's only
			// entry, index 0, is board 44's rank.
			game.fetchRankOnLeaderboard(44);
			waitFor(phone, "the rank", new Condition() {
				public boolean holds() {
					return GarbevanUtil.leaderboards != null;
				}
			});
			assertEquals(1, GarbevanUtil.leaderboards.get(0).getRank());

			final Recorder r = new Recorder();
			// Set only now, so the rank fetches above are not in heard and the two answers below
			// are heard[0] and heard[1].
			GarbevanController.getInstance().setListener(r);
			game.fetchLeaderboards();
			game.fetchLatestLeaderboardsScore(Arrays.asList(Integer.valueOf(44), Integer.valueOf(47)));
			waitFor(phone, "the boards and the latest scores", new Condition() {
				public boolean holds() {
					return r.heard.size() == 2;
				}
			});
			// the plist's four and the grade board
			assertEquals(5, ((List<?>) r.heard.get(0)).size());
			// One Rank per requested board, in the order 44, 47; the 300 on board 44 ranks first.
			List<?> latest = (List<?>) r.heard.get(1);
			assertEquals(2, latest.size());
			assertEquals(1, ((Rank) latest.get(0)).getRank());
		} finally {
			phone.stop();
		}
	}

	@Test
	public void achievementsUnlockLocallyAndOnTheServer() throws Exception {
		Device phone = Device.start();
		try {
			DashboardTest.toTitleLoggedIn(phone);
			GameActivity game = phone.game();
			List<Achievement> all = game.fetchAchievements();
			// The plist defines 23 achievements; 117 is looked up by id for the second unlock.
			assertEquals(23, all.size());
			Achievement first = all.get(0), tweet = GarbevanController.getInstance().findAchievementById(117);
			assertFalse(game.isAchievementUnlocked(first));
			game.unlockAchievement(first);
			game.unlockAchievements(Arrays.asList(tweet));
			assertTrue(game.isAchievementUnlocked(first));
			assertTrue(game.isAchievementUnlocked(tweet));
			assertEquals(2, game.fetchUnlockedAchievements().size());

			final List<Integer> stored = new ArrayList<Integer>();
			GarbevanController sdk = GarbevanController.getInstance();
			phone.frames(30);
			// Asks the server for its unlocks directly, so the check covers what reached the
			// server and not only the local state.
			sdk.getAchievementManager().unlocks(null, sdk.getCurrentUser().getGameId(), new NullAchievementManagerListener(null) {
				@Override
				public void onAchievementUnlocksSuccess(List<Achievement> unlocked) {
					for (Achievement a : unlocked) stored.add(Integer.valueOf(a.getAchievementId()));
				}
			});
			waitFor(phone, "the server's unlocks", new Condition() {
				public boolean holds() {
					return stored.size() == 2;
				}
			});
			// Ids sorted as listed: the first achievement is 101, then 117.
			assertEquals("[101, 117]", stored.toString());
		} finally {
			phone.stop();
		}
	}

	@Test
	public void tweetsNeedALinkedTwitterAndProfilesALogin() throws Exception {
		Device phone = Device.start();
		try {
			DashboardTest.toTitleLoggedIn(phone);
			final GameActivity game = phone.game();
			assertFalse(game.isTwitterLinked());
			// Linking runs in the background, so isTwitterLinked is polled until it turns true.
			GarbevanController.getInstance().linkWithTwitter("suumo_player", "pass-1");
			waitFor(phone, "the Twitter link", new Condition() {
				public boolean holds() {
					return game.isTwitterLinked();
				}
			});
			game.postTweet("Jumped 300 m!");
			waitFor(phone, "the tweet", new Condition() {
				public boolean holds() {
					// The tweet is read back from the Twitter API that Servers exposes, for the
					// linked user name.
					return Servers.api().twitter().tweets("suumo_player").size() == 1;
				}
			});
			assertEquals("Jumped 300 m!", Servers.api().twitter().tweets("suumo_player").get(0));

			String me = GarbevanController.getInstance().getCurrentUser().getUsername();
			game.launchDashboardWithUsersProfileView(me);
			assertTrue(phone.until("UserActivity", 120));
			// The profile screen gets the user as a Friend parcel under "friend".
			assertEquals(me, ((Friend) phone.foreground().getIntent().getParcelableExtra("friend")).getUserName());
		} finally {
			phone.stop();
		}
	}

	@Test
	public void withNoServerScoresWaitInPreferencesAndThePlistAnswers() throws Exception {
		Servers.start();
		Device.resetProcess();
		Config config = new Config(RuntimeEnvironment.getApplication(), "calls-offline", "secret", "Calls", "1.0",
				android.graphics.Bitmap.createBitmap(54, 54, android.graphics.Bitmap.Config.ARGB_8888), "garbevan.plist");
		// Every request path is sent to port 9 on the local host, so no session is created and
		// calls that need one fail with the not-login error asserted below.
		GarbevanController sdk = GarbevanController.start(RuntimeEnvironment.getApplication(), new HTTPService(config) {
			@Override
			public URI uri(String path) {
				return URI.create("http://127.0.0.1:9" + path);
			}
		}, config, "device-calls-offline", new NullGarbevanListener());
		DashboardActivity game = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		Recorder r = new Recorder();
		sdk.setListener(r);
		Context c = RuntimeEnvironment.getApplication();

		// full scores replace the kept one, deltas add to it
		game.postScore(100, 44);
		game.postScore(20, 44, true);
		game.postScore(5, 44, true);
		// 100, then +20 and +5, gives 125 kept for board 44.
		assertEquals(125, Preferences.getPostScore(c, "44", -1));
		game.postScore(90, 44);
		assertEquals(90, Preferences.getPostScore(c, "44", -1));

		// the boards come from the plist; ranks need the server
		game.fetchLeaderboards();
		// The boards come in plist order: 44, 47, 67, 7.
		assertEquals("[id = 44, name = High score, id = 47, name = Jewels, id = 67, name = Total distance, id = 7, name = Challenges]",
				r.heard.get(0).toString());
		game.fetchRankOnLeaderboard(44);
		game.fetchAllLeaderboardsRank();
		game.fetchLatestLeaderboardsScore(Arrays.asList(Integer.valueOf(44)));
		assertEquals(4, r.heard.size());
		// The rank, all-ranks and latest-score fetches each answer with the same shared not-login
		// error instance.
		for (int i = 1; i < 4; i++) assertSame(GarbevanNetError.getNotLoginError(), r.heard.get(i));

		// achievements: the plist's, unlocked and kept in Preferences
		Achievement halfway = sdk.findAchievementById(385);
		assertTrue(halfway.isSecret());
		game.unlockAchievement(halfway);
		assertTrue(game.isAchievementUnlocked(halfway));
		assertTrue(Preferences.isUnlocked(c, 385));
		// heard[4] is the unlock answer, holding only the one achievement unlocked.
		assertEquals(1, ((List<?>) r.heard.get(4)).size());
		assertFalse(game.isTwitterLinked());
	}
}
