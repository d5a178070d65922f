/*
 * Builds SDK activities directly with Robolectric, with a guest logged in, and checks which screen
 * each action starts and how results and failures close screens. Started intents are read from the
 * shadow activity, the next screen is built from that intent, and results are fed back with
 * receiveResult. The servers start before each test, and each test logs in with a fresh config and
 * its own device id. waitFor advances the main looper's clock while polling for state that changes
 * asynchronously, such as the NAT check.
 */
package com.garbevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garbevan.Config;
import com.garbevan.GarbevanActivity;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanNetError;
import com.garbevan.NullGarbevanListener;
import com.garbevan.R;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.ui.serializables.LeaderboardData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.Servers;

/** How the SDK's screens lead from one to the next, with a guest logged in to the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreenNavigationTest {

	private Context context;

	/**
	 * Starts the servers before every test and keeps the application context for building configs
	 * and looking up strings.
	 */
	@Before
	public void setUp() {
		Servers.start();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Checked before every turn of waitFor, including the first, so a condition that already holds
	 * costs no waiting.
	 */
	interface Condition {
		boolean holds();
	}

	/** Runs the main looper, its clock 100 ms on each turn, until the condition holds (at most 30 s). */
	private static void waitFor(String what, Condition condition) throws InterruptedException {
		// Each pass idles the main looper for 100 ms of its clock and also lets 20 ms of real time
		// go by. If the condition still fails after 1000 passes, the assertion fails with the
		// given description.
		for (int i = 0; !condition.holds(); i++) {
			assertTrue("timed out waiting for " + what, i < 1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** A guest session for the device, with both matches on and achievements off. */
	private GarbevanController login(String udid) throws InterruptedException {
		// Builds this Config for each call and passes it, with the udid, to DashboardTest.online,
		// which returns the controller.
		Config config = new Config(context, "navigation-test", "secret", "Navigation", "1.0",
				Bitmap.createBitmap(54, 54, Bitmap.Config.ARGB_8888), "none.plist");
		config.setEnableViews(true, true, true, true, false, true);
		return DashboardTest.online(config, udid);
	}

	@Test
	public void guestIsLedFromTheIntroToSignUp() throws Exception {
		// Calls onSessionCreated by hand to simulate a session arriving. For this guest, it must
		// start the intro.
		login("device-navigation-1");
		NetworkBattleActivity screen = Robolectric.buildActivity(NetworkBattleActivity.class).setup().get();
		screen.onSessionCreated();
		Intent intro = shadowOf(screen).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

		IntroActivity introScreen = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
		// The intro's Button01 starts sign-up for a result. Answering with UIDefine.RESULT_EXIT
		// must make the intro finish as well.
		introScreen.findViewById(R.id.Button01).performClick();
		ShadowActivity.IntentForResult signUp = shadowOf(introScreen).getNextStartedActivityForResult();
		assertEquals(StartupActivity.class.getName(), signUp.intent.getComponent().getClassName());
		shadowOf(introScreen).receiveResult(signUp.intent, UIDefine.RESULT_EXIT, null);
		assertTrue(introScreen.isFinishing());
	}

	@Test
	public void networkBattleInternetMatchOpensTheInternetLobbies() throws Exception {
		// The controller is final so that the anonymous condition below can poll its NAT check.
		final GarbevanController controller = login("device-navigation-2");
		NetworkBattleActivity menu = Robolectric.buildActivity(NetworkBattleActivity.class).setup().get();

		// The internet-match view follows its own flag, not the achievements one.
		menu.launchDashboard(GarbevanActivity.DASHBOARD_VIEW_INTERNET_MATCH);
		// The dashboard intent carries the view id under "view". getIntExtra falls back to 0 when
		// the extra is missing, so that case also fails the check.
		Intent dashboard = shadowOf(menu).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
		assertEquals(GarbevanActivity.DASHBOARD_VIEW_INTERNET_MATCH, dashboard.getIntExtra("view", 0));

		// The lobby opens once the NAT check is done.
		waitFor("the NAT check", new Condition() {
			public boolean holds() {
				return controller.getNatCheck() != null && controller.getNatCheck().isChecked();
			}
		});
		// The first row of the menu's table holds two entries. The ImageButton01 inside the first
		// entry starts LobbyActivity for a result.
		TableRow row = (TableRow) ((TableLayout) menu.findViewById(R.id.TableLayout01)).getChildAt(0);
		assertEquals(2, row.getChildCount());
		row.getChildAt(0).findViewById(R.id.ImageButton01).performClick();
		Intent lobby = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(LobbyActivity.class.getName(), lobby.getComponent().getClassName());

		// The lobby built from that intent must show the Internet Match title.
		LobbyActivity lobbies = Robolectric.buildActivity(LobbyActivity.class, lobby).setup().get();
		assertEquals(context.getString(R.string.PN_UI_Internet_Match),
				((TextView) lobbies.findViewById(R.id.PNTitleTextView)).getText().toString());
	}

	/**
	 * Builds an intent for the given leaderboard screen with a LeaderboardData extra under "data".
	 * The extra holds the title "Board", id 5, and the given type and scope.
	 */
	private static Intent leaderboard(Class<?> screen, String type, int scope) {
		LeaderboardData data = new LeaderboardData();
		data.setTitle("Board");
		data.setLeaderboardId(5);
		data.setType(type);
		data.setScope(scope);
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data", data);
	}

	@Test
	public void leaderboardScreensUnwindTogether() throws Exception {
		login("device-navigation-3");
		LeaderboardGradeActivity grade = Robolectric.buildActivity(LeaderboardGradeActivity.class,
				leaderboard(LeaderboardGradeActivity.class, "grade", 0)).setup().get();
		ListView rows = (ListView) ((FrameLayout) grade.findViewById(R.id.PNMainFrame)).getChildAt(0);
		// Clicking list position 1, id 1, on the grade screen starts the high-score screen for a
		// result with request code 0. That intent's data has scope 1.
		rows.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult monthly = shadowOf(grade).getNextStartedActivityForResult();
		assertEquals(LeaderboardHighScoreActivity.class.getName(), monthly.intent.getComponent().getClassName());
		assertEquals("started for result", 0, monthly.requestCode);
		assertEquals(1, ((LeaderboardData) monthly.intent.getSerializableExtra("data")).getScope());
		// Closing the high-score screen to the game closes the grade screen too.
		shadowOf(grade).receiveResult(monthly.intent, Activity.RESULT_FIRST_USER, null);
		assertTrue(grade.isFinishing());

		// A server error on the high-score screen goes back to the dashboard once its alert is read.
		LeaderboardHighScoreActivity scores = Robolectric.buildActivity(LeaderboardHighScoreActivity.class,
				leaderboard(LeaderboardHighScoreActivity.class, "custom", 0)).setup().get();
		// The error goes straight to onFailure. The screen stays open while the alert is up, and
		// only the alert's PositiveButton finishes it, with result code 2.
		scores.onFailure(new GarbevanNetError(null, 0, "not_found", "not_found", "no such board"));
		assertTrue(!scores.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.PositiveButton).performClick();
		assertTrue(scores.isFinishing());
		assertEquals(2, shadowOf(scores).getResultCode());
	}
}
