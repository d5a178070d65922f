/*
 * Two guest devices post to one board, and the controller then reads it back ranked by score. The
 * first device logs in and posts through GarbevanController; the second builds its own session
 * through SessionManager and posts through LeaderboardManager once that session exists. Each step
 * waits by draining the main looper and sleeping between checks, so callbacks posted to the main
 * thread get to run. Callbacks hand their results out through one-element arrays, since anonymous
 * classes can only capture final locals.
 */
package com.garbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.manager.LeaderboardManager;
import com.garbevan.api.manager.NullLeaderboardManagerListener;
import com.garbevan.api.manager.NullSessionManagerListener;
import com.garbevan.api.manager.SessionManager;
import com.garbevan.api.util.Preferences;
import com.garbevan.ui.LeaderboardHighScoreActivityListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.Servers;

/** Devices log in, post scores and read the leaderboard back through the controller and the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GarbevanControllerScoresTest {

	/**
	 * The one board both devices post to and the read targets.
	 */
	private static final int LEADERBOARD = 5;

	private Context context;

	@Before
	public void setUp() {
		Servers.start();
		context = RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	private static void waitFor(String what, Condition condition) throws InterruptedException {
		for (int i = 0; !condition.holds(); i++) {
			assertTrue("timed out waiting for " + what, i < 1000);
			// Runs the callbacks queued on the main thread; the sleep gives background request
			// threads time to answer.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	interface Condition {
		boolean holds();
	}

	@Test
	public void scoresOfTwoDevicesComeBackRanked() throws Exception {
		// This device logs in through the controller and posts 100.
		final boolean[] created = new boolean[1];
		Config config = new Config(context, "scores-test", "secret", "Scores", "1.0",
				Bitmap.createBitmap(54, 54, Bitmap.Config.ARGB_8888), "none.plist");
		// The device id tells this session apart from "device-scores-2" below, so each device gets
		// its own guest user.
		GarbevanController controller = GarbevanController.start(context, new HTTPService(config), config, "device-scores-1",
				new NullGarbevanListener() {
					@Override
					public void onSessionCreated() {
						created[0] = true;
					}
				});
		waitFor("the session", new Condition() {
			public boolean holds() {
				return created[0];
			}
		});
		String firstName = controller.getCurrentUser().getUsername();
		assertTrue(controller.getCurrentUser().isGuest());
		controller.postScore(100, LEADERBOARD, false);
		waitFor("the post", new Condition() {
			public boolean holds() {
				// A successful post clears the pending score.
				return Preferences.getPostScore(context, String.valueOf(LEADERBOARD), -1) == -1;
			}
		});

		// Another device gets its own guest user and posts 250 through the SDK's managers.
		final Object[] other = new Object[2];
		final HTTPService http = new HTTPService(config);
		new SessionManager(http, config, "device-scores-2").create(new NullSessionManagerListener(new NullGarbevanListener()) {
			@Override
			public void onSessionCreated(String session, User user, Game game) {
				other[0] = user.getUsername();
				// The post starts inside the session callback because it needs that callback's
				// session string.
				new LeaderboardManager(http, session, "secret").post(250, LEADERBOARD, null, new NullLeaderboardManagerListener(new NullGarbevanListener()) {
					@Override
					public void onLeaderboardPostSuccess(Rank rank) {
						other[1] = rank;
					}
				});
			}
		});
		waitFor("the other device's post", new Condition() {
			public boolean holds() {
				return other[1] != null;
			}
		});
		String secondName = (String) other[0];

		final Object[] result = new Object[1];
		// "forever" asks for the overall board, not a monthly or daily one.
		controller.getScores(LEADERBOARD, "forever", null, 0, 10, null, new LeaderboardHighScoreActivityListener() {
			public void didGetScores(List<Rank> ranks) {
				result[0] = ranks;
			}

			public void didGetUserRank(Rank rank) {
			}

			public void onException(Exception e) {
				result[0] = e;
			}

			public void onFailure(GarbevanNetError error) {
				result[0] = error;
			}
		});
		waitFor("the scores", new Condition() {
			public boolean holds() {
				return result[0] != null;
			}
		});

		// The message shows a failure's error or exception if the read did not return a list.
		assertTrue(String.valueOf(result[0]), result[0] instanceof List);
		@SuppressWarnings("unchecked")
		List<Rank> ranks = (List<Rank>) result[0];
		assertEquals(2, ranks.size());
		assertNotNull(ranks.get(0).getUser());
		// Ranks come highest score first: the other device's 250 is rank 1 and this device's 100
		// is rank 2.
		assertEquals(secondName, ranks.get(0).getUser().getUsername());
		assertEquals(250, ranks.get(0).getScore());
		assertEquals(1, ranks.get(0).getRank());
		assertEquals(firstName, ranks.get(1).getUser().getUsername());
		assertEquals(100, ranks.get(1).getScore());
		assertEquals(2, ranks.get(1).getRank());
	}
}
