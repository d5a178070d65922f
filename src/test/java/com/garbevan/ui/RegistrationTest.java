/*
 * Takes a first-time guest from the SDK intro into the sign-up screen and checks each way out: a
 * handle accepted, handles refused, and sign-up or sign-in through Twitter. Each test seeds the
 * phone with a new guest and may prepare other accounts with direct server posts. It then drives
 * the screens by typing and clicking, and checks the outcome in the controller's current user and
 * in the server's stored record. Refused attempts must leave the phone on the same screen and the
 * guest's name unchanged.
 */
package com.garbevan.ui;

import static com.garbevan.ui.OtherPlayers.alert;
import static com.garbevan.ui.OtherPlayers.await;
import static com.garbevan.ui.OtherPlayers.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garbevan.GarbevanController;
import com.garbevan.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import device.Device;
import garbevan.suumojump.GameActivity;

/** A first-time player registers from the SDK's intro: with a handle of their own, or with Twitter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistrationTest {

	/**
	 * Appends the time in microseconds, cut to its last eight digits, so each account name in a
	 * run is new.
	 */
	private static String unique(String prefix) {
		return prefix + (System.nanoTime() / 1000 % 100000000);
	}

	private static String text(int id) {
		return ((Context) RuntimeEnvironment.getApplication()).getString(id);
	}

	/** Starts the phone as a new guest and goes from the intro to the sign-up screen. */
	private static Device toSignUp() throws Exception {
		// Waits up to 600 for the intro, the first screen after start, and up to 60 for the
		// sign-up screen that the intro's Button01 opens.
		Device phone = Device.start();
		assertTrue(phone.until("IntroActivity", 600));
		phone.click("Button01");
		assertTrue(phone.until("StartupActivity", 60));
		return phone;
	}

	@Test
	public void handleSignUpEndsWithTheWelcomeAndTheTitle() throws Exception {
		String[] guest = OtherPlayers.newGuestOnPhone();
		Device phone = toSignUp();
		try {
			// A unique handle cannot collide on the server, so the only expected alert is the
			// completion message passed to ok.
			String handle = unique("jumper");
			phone.type("EditText01", handle);
			phone.click("Button01");
			ok(phone, R.string.PN_UI_Edit_handle_completion);
			// sign-up and the intro close together; the game goes on to its title
			assertTrue(phone.until("SceneTitle", 3600));
			// The title scene runs in GameActivity, so the SDK screens have closed. The
			// controller's user carries the new handle, and the server record found under that
			// handle is no longer a guest.
			assertTrue(phone.foreground() instanceof GameActivity);
			assertEquals(handle, GarbevanController.getInstance().getCurrentUser().getUsername());
			JSONObject stored = OtherPlayers.user(guest[0], handle);
			assertFalse(stored.getBoolean("is_guest"));
		} finally {
			phone.stop();
		}
	}

	@Test
	public void refusedHandlesAreExplainedAndSignUpStays() throws Exception {
		// Another account claims taken first, so the first handle in the loop collides on the
		// server.
		String[] other = OtherPlayers.newGuest();
		String taken = unique("taken");
		OtherPlayers.post("/user/update", "session", other[0], "username", taken);
		String[] guest = OtherPlayers.newGuestOnPhone();
		Device phone = toSignUp();
		try {
			// Each handle pairs with the message at the same index: the taken name gets the
			// server's already-exists error, the long one the length check, and the empty one the
			// empty check. After each try, 10 frames pass and sign-up must still be showing.
			String[] handles = { taken, "a-handle-far-too-long", "" };
			int[] messages = { R.string.PN_UI_SERVERERROR_already_exists_message,
					R.string.PN_UI_Validation_check_handle_maxLength, R.string.PN_UI_Validation_check_Empty };
			for (int i = 0; i < handles.length; i++) {
				phone.type("EditText01", handles[i]);
				phone.click("Button01");
				ok(phone, messages[i]);
				phone.frames(10);
				assertTrue(phone.showing("StartupActivity"));
			}
			// None of the tries renamed the guest, either in the controller or on the server.
			assertEquals(guest[1], GarbevanController.getInstance().getCurrentUser().getUsername());
			assertEquals(guest[1], OtherPlayers.user(guest[0], guest[1]).getString("username"));
		} finally {
			phone.stop();
		}
	}

	@Test
	public void twitterSignUpLinksTheAccountAndTakesItsName() throws Exception {
		// ImageButton01 on sign-up opens the Twitter form. A unique account name links the guest,
		// and the stored user, fetched under that account name, has a twitter field and is no
		// longer a guest.
		String[] guest = OtherPlayers.newGuestOnPhone();
		Device phone = toSignUp();
		try {
			phone.click("ImageButton01");
			assertTrue(phone.until("StartupTwitterActivity", 60));
			String account = unique("tw_");
			phone.type("EditText01", account);
			phone.type("EditText02", "tweet-secret");
			phone.click("Button01");
			ok(phone, R.string.PN_UI_Link_twitter_completion);
			assertTrue(phone.until("SceneTitle", 3600));
			assertTrue(GarbevanController.getInstance().getCurrentUser().isLinkTwitter());
			JSONObject stored = OtherPlayers.user(guest[0], account);
			assertTrue(stored.has("twitter"));
			assertFalse(stored.getBoolean("is_guest"));
		} finally {
			phone.stop();
		}
	}

	@Test
	public void twitterSignInTakesTheLinkedAccountOrSaysThePasswordIsWrong() throws Exception {
		// Another guest links the Twitter account with right-secret first, so on the phone that
		// account already belongs to someone else.
		String[] other = OtherPlayers.newGuest();
		String account = unique("tw_");
		OtherPlayers.post("/twitter/link", "session", other[0], "user", account, "password", "right-secret");
		OtherPlayers.newGuestOnPhone();
		Device phone = toSignUp();
		try {
			phone.click("ImageButton01");
			assertTrue(phone.until("StartupTwitterActivity", 60));
			phone.type("EditText01", account);
			// A wrong password brings the invalid-credentials alert and keeps the Twitter form.
			// The retry retypes only EditText02, so the account name typed earlier stays.
			phone.type("EditText02", "wrong-secret");
			phone.click("Button01");
			ok(phone, R.string.PN_UI_Switch_account_invalid_credentials);
			assertTrue(phone.showing("StartupTwitterActivity"));

			phone.type("EditText02", "right-secret");
			phone.click("Button01");
			ok(phone, R.string.PN_UI_Link_twitter_completion);
			assertTrue(phone.until("SceneTitle", 3600));
			// the phone now plays as the player who linked that Twitter account
			assertEquals(other[1], GarbevanController.getInstance().getCurrentUser().getUsername());
		} finally {
			phone.stop();
		}
	}
}
