package garbevan.suumojump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.garbevan.GarbevanController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.Set;

import device.Device;
import garbevan.suumojump.task.TaskItemDiamond;
import garbevan.suumojump.util.GarbevanUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultTest {

	@Test
	public void theResultPostsTheRunTweetsItAndLeadsToLeaderboardsRetryAndTitle() {
		Device phone = Play.start("358240051112003");
		try {
			assertTrue(phone.toTitle());
			long high = Play.best(phone, GarbevanUtil.LUID_HIGHSCORE);
			long distance = Play.best(phone, GarbevanUtil.LUID_DISTANCE);
			long jewels = Play.best(phone, GarbevanUtil.LUID_JEWEL);
			GarbevanController.getInstance().linkWithTwitter("suumo-player", "secret");
			Play.toRun(phone, Play.ENDLESS_X);

			// a run with one jewel (a diamond put where the player is), then a fall
			phone.frames(120);
			GameContext gc = GameContext.getInstance();
			synchronized (gc) {
				PointF p = gc.getTaskPlayer().getPlayerPos();
				gc.getTaskList().add(TaskItemDiamond.taskNew(new PointF(p.x, p.y), gc.getAltitude()));
			}
			phone.frames(10);
			assertEquals(1f, gc.getNum_of_jewel(), 0f);
			Play.dropFloors();
			assertTrue(phone.until("SceneResult", 900));
			long score = (long) (gc.getAltitude() / 10f) / 2;
			assertTrue(score > 0);
			phone.frames(60);
			assertEquals(Math.max(high, score), Play.best(phone, GarbevanUtil.LUID_HIGHSCORE));
			assertEquals(distance + score, Play.best(phone, GarbevanUtil.LUID_DISTANCE));
			assertEquals(jewels + 1, Play.best(phone, GarbevanUtil.LUID_JEWEL));

			// tweet: the run in the game's words, through the SDK
			assertTrue(GarbevanUtil.isTwitterLinkedRequest());
			ShadowLog.clear();
			phone.tap(2, 248);
			phone.frames(30);
			assertEquals(1, ShadowLog.getLogsForTag("postTweetRequest").size());
			String tweet = ShadowLog.getLogsForTag("postTweetRequest").get(0).msg;
			assertTrue(tweet, tweet.contains(String.valueOf(score)));
			assertTrue(Play.unlockedOnServer(phone).contains(GarbevanUtil.AUID_TWEET_FIRST));

			// the Garbevan button opens the leaderboards; back returns to the result
			phone.tap(2, 158);
			assertTrue(phone.until("LeaderboardActivity", 300));
			phone.back();
			phone.back();
			assertTrue(phone.until("GameActivity", 300));
			assertEquals("SceneResult", phone.sceneName());

			// retry starts a new run
			phone.tap(4, 338);
			assertTrue(phone.until("SceneGame", 600));
			Play.untilPlay(phone);
			assertEquals(0f, gc.getNum_of_jewel(), 0f);
			phone.frames(120);
			Play.dropFloors();
			assertTrue(phone.until("SceneResult", 900));
			phone.frames(60);

			// title returns to the title
			phone.tap(146, 68);
			assertTrue(phone.until("SceneTitle", 600));
			// the title asks the SDK for the ranks before it goes on
			phone.frames(120);
			highScoreOnlyWhenBeatenAndAchievementsByTotals(phone);
		} finally {
			phone.stop();
		}
	}

	/** The result's rules (GarbevanUtil.sjUnlockAchievementResult), called at the title. */
	private void highScoreOnlyWhenBeatenAndAchievementsByTotals(Device phone) {
		long high = Play.best(phone, GarbevanUtil.LUID_HIGHSCORE);
		// a score under the high score the game knows is not posted
		GarbevanUtil.sjUnlockAchievementResult(0, high + 50, high + 60);
		phone.frames(30);
		assertEquals(high, Play.best(phone, GarbevanUtil.LUID_HIGHSCORE));
		// over it, it is
		GarbevanUtil.sjUnlockAchievementResult(0, high + 50, high);
		phone.frames(30);
		assertEquals(high + 50, Play.best(phone, GarbevanUtil.LUID_HIGHSCORE));

		// jewels (10, 100) and distance (10000, 50000) unlock by the totals the server holds
		long jewels = Play.best(phone, GarbevanUtil.LUID_JEWEL);
		long distance = Play.best(phone, GarbevanUtil.LUID_DISTANCE);
		GarbevanUtil.sjUnlockAchievementResult(100 - jewels, 10000 - distance, Long.MAX_VALUE);
		phone.frames(30);
		Play.best(phone, GarbevanUtil.LUID_JEWEL);
		GarbevanUtil.sjUnlockAchievementResult(0, 0, Long.MAX_VALUE);
		phone.frames(30);
		Set<Integer> unlocked = Play.unlockedOnServer(phone);
		assertTrue(unlocked.toString(), unlocked.contains(GarbevanUtil.AUID_JEWEL_GET10));
		assertTrue(unlocked.contains(GarbevanUtil.AUID_JEWEL_GET100));
		assertTrue(unlocked.contains(GarbevanUtil.AUID_DISTANCE_LV1));
		assertFalse(unlocked.contains(GarbevanUtil.AUID_DISTANCE_LV2));
		assertFalse(unlocked.contains(GarbevanUtil.AUID_CHALLNEGEMODE_CLEAR));
	}
}
