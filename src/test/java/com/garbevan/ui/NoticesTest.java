package com.garbevan.ui;

import static com.garbevan.ui.OtherPlayers.post;
import static com.garbevan.ui.OtherPlayers.newGuestOnPhone;
import static com.garbevan.ui.OtherPlayers.toSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garbevan.Achievement;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanNetError;
import com.garbevan.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import device.Device;
import garbevan.suumojump.GameContext;
import garbevan.suumojump.util.GarbevanUtil;

/** The SDK's notices: in-game notifications, the error and information screens, its alerts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticesTest {

	@After
	public void guestPhone() throws Exception {
		newGuestOnPhone();
	}

	/** The title and text of the notification the screen has shown (its panel keeps them), or null. */
	private static String[] notification(Activity screen) {
		View panel = screen.findViewById(R.id.FrameLayout02);
		if (panel == null || ((TextView) panel.findViewById(R.id.TextView01)).getText().length() == 0) return null;
		return new String[] { ((TextView) panel.findViewById(R.id.TextView01)).getText().toString(),
				((TextView) panel.findViewById(R.id.TextView02)).getText().toString() };
	}

	/** Lets frames pass, the main looper's clock with them (the notification comes 100 ms after it is posted). */
	private static String[] untilNotification(Device phone) {
		for (int i = 0; i < 900 && notification(phone.game()) == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			phone.frames(1);
		}
		return notification(phone.game());
	}

	@Test
	public void aSecuredPlayerIsWelcomedOnTheGameScreen() throws Exception {
		String session = newGuestOnPhone()[0];
		post("/user/secure", "session", session, "email", "welcome@mail.test", "password", "secret44");
		Device phone = Device.start();
		try {
			String[] shown = untilNotification(phone);
			String name = GarbevanController.getInstance().getCurrentUser().getUsername();
			assertEquals(phone.game().getString(R.string.PN_LOGIN_Succeed), shown[0]);
			assertEquals(phone.game().getString(R.string.PN_LOGIN_Welcome_user, name), shown[1]);
			assertTrue(phone.toTitle());
		} finally {
			phone.stop();
		}
	}

	@Test
	public void anAchievementUnlockedByARunIsAnnounced() throws Exception {
		// the guest has collected 10 jewels in earlier runs
		String session = newGuestOnPhone()[0];
		post("/leaderboard/post", "session", session, "leaderboard", String.valueOf(GarbevanUtil.LUID_JEWEL),
				"scores", "10", "delta", "true", "verifier", "v");
		Device phone = Device.start();
		try {
			assertTrue(phone.toTitle());
			// a guest gets no welcome
			assertNull(notification(phone.game()));
			// the game reads the player's totals once logged in
			for (int i = 0; i < 1800 && GarbevanUtil.sjGetJewel() != 10; i++) phone.frames(1);
			assertEquals(10, GarbevanUtil.sjGetJewel());
			for (int i = 0; i < 900 && !OtherPlayers.introDone(phone); i++) phone.frames(1);
			phone.tap(128, 272);	// Endless
			assertTrue(phone.until("SceneGame", 600));
			float frame = GameContext.getInstance().getM_frame();
			for (int i = 0; i < 900 && GameContext.getInstance().getM_frame() == frame; i++) phone.frames(1);
			phone.frames(240);
			synchronized (GameContext.getInstance()) {
				GameContext.getInstance().getTaskList().clear();	// nothing under the player: the run ends
			}
			assertTrue(phone.until("SceneResult", 900));
			String[] shown = untilNotification(phone);
			assertEquals("10 jewels", shown[0]);
			assertEquals("Collect 10 jewels in total.", shown[1]);
			for (Achievement a : GarbevanController.getInstance().allAchievements()) {
				if (a.getAchievementId() == GarbevanUtil.AUID_JEWEL_GET10) assertTrue(a.isUnlocked());
			}
		} finally {
			phone.stop();
		}
	}

	@Test
	public void errorAndInformationScreensAndAlerts() throws Exception {
		newGuestOnPhone();
		Device phone = Device.start();
		try {
			toSettings(phone);
			BaseActivity settings = (BaseActivity) phone.foreground();
			// an error the SDK knows is an alert on the screen
			settings.onFailure(new GarbevanNetError(null, 403, "not_allowed", "not_allowed", "no"));
			phone.step();
			assertEquals(phone.game().getString(R.string.PN_UI_SERVERERROR_not_allowed_message), OtherPlayers.alert());
			// the back key leaves the alert up; OK closes it
			ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			phone.step();
			assertEquals(phone.game().getString(R.string.PN_UI_SERVERERROR_not_allowed_message), OtherPlayers.alert());
			phone.click("PositiveButton");
			assertNull(OtherPlayers.alert());

			// one it does not know opens the error screen
			settings.onFailure(new GarbevanNetError(null, 500, "unknown", "unknown", "?"));
			phone.step();
			assertTrue(phone.showing("ErrorActivity"));
			assertEquals(phone.game().getString(R.string.PN_UI_SERVERERROR_unknown_message),
					((TextView) phone.foreground().findViewById(R.id.TextView02)).getText().toString());
			// its close button goes back to the screen that failed
			phone.click("PNCloseButton");
			assertTrue(phone.until("SettingsActivity", 60));
			phone.click("PNCloseButton");
			assertTrue(phone.until("GameActivity", 60));

			// the game's information screen, closed with the back key
			GarbevanController.getInstance().launchInformationView(phone.game(), "Maintenance at 3:00");
			phone.step();
			assertTrue(phone.showing("InformationActivity"));
			assertEquals("Maintenance at 3:00", ((TextView) phone.foreground().findViewById(R.id.TextView02)).getText().toString());
			phone.back();
			assertTrue(phone.until("GameActivity", 60));
		} finally {
			phone.stop();
		}
	}
}
