/*
 * Tests the dashboard two ways. On a Device, the test reaches the title logged in and taps the
 * Garbevan button. Directly, it starts a GarbevanController against the local servers and builds
 * DashboardActivity with Robolectric. Static helpers, shared with AchievementTest, log in, open
 * the dashboard, find buttons by label and poll a Condition while idling the main looper. The
 * tests check which buttons appear and which are locked. They also check that a dropped back
 * channel leads to onSessionLost and a second session, and which screen each view number in the
 * intent forwards to.
 */
package com.garbevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garbevan.Config;
import com.garbevan.Friend;
import com.garbevan.GarbevanActivity;
import com.garbevan.GarbevanController;
import com.garbevan.NullGarbevanListener;
import com.garbevan.R;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import device.Device;
import server.Servers;

/** The dashboard: from the title's Garbevan button, its buttons by login and Config, the views a game asks for. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

	/** Goes to the title and waits until the SDK has logged in. */
	public static void toTitleLoggedIn(final Device phone) throws InterruptedException {
		assertTrue(phone.toTitle());
		// Up to 90 s, stepping the phone 5 frames at a time, for the controller to report a login.
		long deadline = System.currentTimeMillis() + 90000;
		while (!GarbevanController.getInstance().isLogin()) {
			assertTrue("timed out waiting for the login", System.currentTimeMillis() < deadline);
			phone.frames(5);
		}
		// a login after the title still brings the guest intro
		if (phone.until("IntroActivity", 30)) phone.back();
		// The game screen must be in front again before the caller goes on.
		assertTrue(phone.until("GameActivity", 60));
	}

	/** Taps the title's Garbevan button (it answers once the title's intro is over) until the dashboard shows. */
	static void openDashboard(Device phone) throws InterruptedException {
		toTitleLoggedIn(phone);
		// At most 40 taps, each followed by a wait for the dashboard, since early taps do nothing.
		for (int i = 0; i < 40 && !phone.showing("DashboardActivity"); i++) {
			phone.tap(268, 40);
			phone.until("DashboardActivity", 30);
		}
		assertTrue(phone.showing("DashboardActivity"));
	}

	/** The dashboard's buttons by their labels, in grid order. */
	static List<View> buttons(Activity dashboard) {
		List<View> buttons = new ArrayList<View>();
		// Each table row holds its buttons left to right, so the list goes row by row.
		TableLayout table = (TableLayout) dashboard.findViewById(R.id.TableLayout01);
		for (int r = 0; r < table.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				buttons.add(row.getChildAt(c));
			}
		}
		return buttons;
	}

	static String label(View button) {
		return ((TextView) button.findViewById(R.id.TextView01)).getText().toString();
	}

	static View button(Activity dashboard, String label) {
		for (View b : buttons(dashboard)) {
			// Matches the label text and returns the image button inside that cell, the view that
			// is clicked and checked for enabled.
			if (label.equals(label(b))) return b.findViewById(R.id.ImageButton01);
		}
		fail("no button " + label);
		// Not reached, since fail throws.
		return null;
	}

	static void click(Device phone, View v) {
		v.performClick();
		// A step lets the click's effects run before the caller checks them.
		phone.step();
	}

	@Test
	public void theTitlesGarbevanButtonOpensTheDashboard() throws Exception {
		Device phone = Device.start();
		try {
			openDashboard(phone);
			Activity dashboard = phone.foreground();
			// The title bar shows the app name from the game's own resources.
			assertEquals(dashboard.getString(garbevan.suumojump.R.string.app_name), ((TextView) dashboard.findViewById(R.id.PNTitleTextView)).getText().toString());
			// the game keeps matches off: no network battle; logged in, nothing is locked
			List<String> labels = new ArrayList<String>();
			for (View b : buttons(dashboard)) {
				labels.add(label(b));
				assertTrue(b.findViewById(R.id.ImageButton01).isEnabled());
				// ImageView02 is the lock mark; when logged in it is hidden on every button.
				assertEquals(View.INVISIBLE, b.findViewById(R.id.ImageView02).getVisibility());
			}
			assertEquals("[Leaderboards, Achievements, Friends, Settings]", labels.toString());

			click(phone, button(dashboard, "Settings"));
			assertTrue(phone.until("SettingsActivity", 120));
			phone.back();
			assertTrue(phone.until("DashboardActivity", 60));
			// the close button goes back to the game
			phone.click("PNCloseButton");
			assertTrue(phone.until("GameActivity", 60));
			assertEquals("SceneTitle", phone.sceneName());
		} finally {
			phone.stop();
		}
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitFor(String what, Condition condition) throws InterruptedException {
		// Up to 1000 checks about 20 ms apart, so roughly 20 s plus the idling time before the
		// wait fails.
		for (int i = 0; !condition.holds(); i++) {
			assertTrue("timed out waiting for " + what, i < 1000);
			// Idling runs the callbacks posted to the main looper, which the conditions wait on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A game's Config; the stand-ins start first, as Config reads where they listen. */
	static Config config(String key) {
		Servers.start();
		return new Config(RuntimeEnvironment.getApplication(), key, "secret", "Dashboard", "1.0",
				Bitmap.createBitmap(54, 54, Bitmap.Config.ARGB_8888), "garbevan.plist");
	}

	/** A controller on a device whose network does not reach the server: it never logs in. */
	static GarbevanController offline(Config config) {
		Servers.start();
		Device.resetProcess();
		return GarbevanController.start(RuntimeEnvironment.getApplication(), new HTTPService(config) {
			@Override
			public URI uri(String path) {
				// Every request goes to port 9 of the local machine instead of the local API
				// server, keeping its path.
				return URI.create("http://127.0.0.1:9" + path);
			}
		}, config, "device-offline", new NullGarbevanListener());
	}

	/** A controller logged in to the API stand-in as a guest. */
	static GarbevanController online(Config config, String udid) throws InterruptedException {
		Servers.start();
		Device.resetProcess();
		// Set by the listener and read by the wait below.
		final boolean[] created = new boolean[1];
		GarbevanController c = GarbevanController.start(RuntimeEnvironment.getApplication(), new HTTPService(config), config, udid,
				new NullGarbevanListener() {
					@Override
					public void onSessionCreated() {
						created[0] = true;
					}
				});
		// Returns only after onSessionCreated has run, or fails at the wait limit.
		waitFor("a session", new Condition() {
			public boolean holds() {
				return created[0];
			}
		});
		return c;
	}

	@Test
	public void aDroppedBackChannelIsVerifiedAndLogsInAgain() throws Exception {
		Config config = config("dashboard-drop");
		// One-element arrays, so the anonymous listener can count into them.
		final int[] created = new int[1];
		final int[] lost = new int[1];
		Device.resetProcess();
		final GarbevanController c = GarbevanController.start(RuntimeEnvironment.getApplication(), new HTTPService(config),
				config, "device-dashboard-drop", new NullGarbevanListener() {
					@Override
					public void onSessionCreated() {
						created[0]++;
					}

					@Override
					public void onSessionLost() {
						lost[0]++;
					}
				});
		waitFor("a session and its back channel, then dropping it", new Condition() {
			public boolean holds() {
				try {
					// The drop is retried on each check until it reports a dropped connection,
					// that is, once the client's back channel has connected.
					return created[0] == 1 && Servers.backChannel().drop() > 0;
				} catch (java.io.IOException e) {
					throw new AssertionError(e);
				}
			}
		});
		waitFor("the lost session to log in again", new Condition() {
			public boolean holds() {
				// Exactly one loss and a second session, with the controller logged in again.
				return lost[0] == 1 && created[0] == 2 && c.isLogin();
			}
		});
	}

	@Test
	public void withoutLoginTheAccountButtonsAreLockedAndConfigChoosesTheRest() throws Exception {
		Config config = config("dashboard-offline");
		config.setInternetMatchEnabled(true);
		// With these flags the dashboard shows four buttons and leaves out Achievements.
		config.setEnableViews(true, true, true, true, false, true);
		offline(config);
		// Built directly with the offline controller in place, without going through the title.
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		List<String> labels = new ArrayList<String>();
		for (View b : buttons(dashboard)) {
			String l = label(b);
			labels.add(l);
			// Without a login, only Network battle stays usable; every other button is disabled
			// and shows the lock mark.
			boolean locked = !l.equals("Network battle");
			assertEquals(l, !locked, b.findViewById(R.id.ImageButton01).isEnabled());
			assertEquals(l, locked ? View.VISIBLE : View.INVISIBLE, b.findViewById(R.id.ImageView02).getVisibility());
		}
		assertEquals("[Network battle, Leaderboards, Friends, Settings]", labels.toString());

		// logged out, a game opens only the dashboard and the achievements
		dashboard.launchDashboard(GarbevanActivity.DASHBOARD_VIEW_LEADERBOARD);
		// Null here means the leaderboard request started nothing.
		assertNull(shadowOf(dashboard).getNextStartedActivity());
		dashboard.launchDashboard(GarbevanActivity.DASHBOARD_VIEW_ACHIEVEMENT);
		// The achievements request starts a screen with view 2 in its extras.
		assertEquals(2, shadowOf(dashboard).getNextStartedActivity().getIntExtra("view", -1));
		dashboard.launchDashboardWithUsersProfileView("guest1");
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}

	private static Intent forwarded(int view, String friend) {
		// The view number, and a friend name when one is given, arrive as extras, as a game would
		// send them.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class).putExtra("view", view);
		if (friend != null) i.putExtra("friend", friend);
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, i).setup().get();
		// The dashboard forwards by starting an activity for a result; null when it started none.
		ShadowActivity.IntentForResult next = shadowOf(dashboard).getNextStartedActivityForResult();
		return next == null ? null : next.intent;
	}

	@Test
	public void theViewAGameAsksForOpensItsScreen() throws Exception {
		online(config("dashboard-views"), "device-dashboard-views");
		// Indexed by view number, from leaderboards at 1 to switch account at 7; index 0 is
		// skipped by the loop.
		Class<?>[] screens = { null, LeaderboardActivity.class, AchievementActivity.class, UserActivity.class,
				SettingsActivity.class, EditProfileActivity.class, SecureAccountActivity.class, SwitchAccountActivity.class };
		for (int view = 1; view < screens.length; view++) {
			Intent i = forwarded(view, "someone");
			assertEquals("view " + view, screens[view].getName(), i.getComponent().getClassName());
		}
		// For view 3 the friend name comes back inside a Friend parcelable.
		assertEquals("someone", ((Friend) forwarded(3, "someone").getParcelableExtra("friend")).getUserName());
		assertNull(forwarded(GarbevanActivity.DASHBOARD_VIEW_DASHBOARD, null));
		// View 8 starts nothing.
		assertNull(forwarded(8, null));
		Intent nearby = forwarded(GarbevanActivity.DASHBOARD_VIEW_NEARBY_MATCH, null);
		assertEquals(LobbyActivity.class.getName(), nearby.getComponent().getClassName());
		// Nearby matches go to the lobby with isInternet false; the default of true makes a
		// missing extra fail.
		assertFalse(nearby.getBooleanExtra("isInternet", true));
		Intent rematch = forwarded(12, null);
		assertEquals(InternetMatchJoinedRoomActivity.class.getName(), rematch.getComponent().getClassName());
		// View 12 opens the joined room with rematch set; the default of false makes a missing
		// extra fail.
		assertTrue(rematch.getBooleanExtra("rematch", false));
		try {
			// View 11 throws with its number in the message instead of forwarding.
			forwarded(GarbevanActivity.DASHBOARD_VIEW_INVITED_ROOMS, null);
			fail("invited rooms have no screen");
		} catch (RuntimeException e) {
			assertTrue(String.valueOf(e), String.valueOf(e).contains("un-supported type of view (11)"));
		}
	}
}
