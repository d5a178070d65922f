/*
 * Checks a co-op round's distance totals through GarbevanUtil against the servers started by
 * Servers.start(). setUp opens an SDK session and waits for it before handing the controller to
 * GarbevanUtil, so every request in the test runs inside that session. The test reads the round,
 * posts two scores, and checks the running total and the reached flag.
 */
package garbevan.suumojump.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.garbevan.Config;
import com.garbevan.GarbevanController;
import com.garbevan.NullGarbevanListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Servers;

/** The co-op planet's round comes from the campaign stand-in through GarbevanUtil, with the SDK session. */
@RunWith(RobolectricTestRunner.class)
public class GarbevanUtilCampaignTest {

	@Before
	public void setUp() throws Exception {
		Servers.start();
		Context context = RuntimeEnvironment.getApplication();
		// A one-element array lets the anonymous listener set a flag that setUp can read.
		final boolean[] created = new boolean[1];
		Config config = new Config(context, "campaign-test", "secret", "Campaign", "1.0",
				Bitmap.createBitmap(54, 54, Bitmap.Config.ARGB_8888), "none.plist");
		GarbevanController controller = GarbevanController.start(context, new HTTPService(config), config, "device-campaign",
				new NullGarbevanListener() {
					@Override
					public void onSessionCreated() {
						created[0] = true;
					}
				});
		// The session callback only arrives as the main looper runs, so each pass idles it; after
		// 1000 passes of about 20 ms each, roughly 20 seconds, the assertion fails.
		for (int i = 0; !created[0]; i++) {
			assertTrue("timed out waiting for the session", i < 1000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		GarbevanUtil.setActivity(null, controller);
	}

	@Test
	public void postedDistancesAddUpToTheRoundsGoal() {
		GarbevanUtil.HttpReqGetRoundInfo();
		int round = GarbevanUtil.HttpGetParamInteger_round_id();
		int goal = GarbevanUtil.HttpGetParamInteger_goal_distance();
		int total = GarbevanUtil.HttpGetParamInteger_current_total_distance();
		assertTrue(round > 0);
		// The goal must still be ahead of the total, or the first post could already reach it.
		assertTrue(goal > total);
		assertTrue(GarbevanUtil.HttpGetParamInteger_time_limit() > 0);

		GarbevanUtil.HttpReqPostScore(round, 700);
		// Fetching the round info again refreshes the cached current total.
		GarbevanUtil.HttpReqGetRoundInfo();
		assertEquals(total + 700, GarbevanUtil.HttpGetParamInteger_current_total_distance());
		GarbevanUtil.HttpReqGetRoundResult(round);
		assertFalse(GarbevanUtil.HttpGetParamInteger_reached());

		// This posts exactly the remaining distance: with a goal of 10000 and a total of 2000, 700
		// then 7300 brings the total to 10000.
		GarbevanUtil.HttpReqPostScore(round, goal - total - 700);
		GarbevanUtil.HttpReqGetRoundResult(round);
		assertTrue(GarbevanUtil.HttpGetParamInteger_reached());
	}
}
