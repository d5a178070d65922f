/*
 * Moves the phone's device login from a fresh guest to another player's account through Settings →
 * Switch account, using the SDK's own sign-in or Twitter. Other accounts are created on other
 * device ids through helpers and server posts. Each switch is checked in the controller's current
 * user and in deviceOwner, which asks the server whom this device id now logs in as. untilUser
 * advances frames until the controller reports the expected name. Refused or cancelled switches
 * must leave both unchanged.
 */
package com.garbevan.ui;

import static com.garbevan.ui.OtherPlayers.alert;
import static com.garbevan.ui.OtherPlayers.post;
import static com.garbevan.ui.OtherPlayers.newGuestOnPhone;
import static com.garbevan.ui.OtherPlayers.clickTile;
import static com.garbevan.ui.OtherPlayers.securedUser;
import static com.garbevan.ui.OtherPlayers.toSettings;
import static com.garbevan.ui.OtherPlayers.untilAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garbevan.GarbevanController;
import com.garbevan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import device.Device;

/** Settings → Switch account: the device moves to another player's account (own or by Twitter). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchAccountScreenTest {

	/**
	 * Running both before and after each test starts every test from a fresh guest and leaves the
	 * phone as a fresh guest when the test ends.
	 */
	@Before
	@After
	public void guestPhone() throws Exception {
		newGuestOnPhone();
	}

	private static String username() {
		return GarbevanController.getInstance().getCurrentUser().getUsername();
	}

	/** Who the stand-in gives this device's login to. */
	private static String deviceOwner() throws Exception {
		// Creates a new session for Device.DEVICE_ID and reads its user's name. The answer
		// therefore reflects the server's current binding for that id, not the phone's local
		// state.
		return post("/session/create", "game_key", "suumojump", "udid", Device.DEVICE_ID, "verifier", "v")
				.getJSONObject("session").getJSONObject("user").getString("username");
	}

	/**
	 * service is the button to press, PNGarbevanButton or PNTwitterButton. Either one must lead to
	 * DoSwitchAccountActivity with the same account and password fields.
	 */
	private static void signIn(Device phone, String service, String account, String password) {
		phone.click(service);
		assertTrue(phone.until("DoSwitchAccountActivity", 300));
		phone.type("PNAccountEdit", account);
		phone.type("PNPasswordEdit", password);
		phone.click("PNSubmitButton");
	}

	private static boolean untilUser(Device phone, String name) {
		// Advances one frame at a time, up to 600 frames, and returns whether the name matches at
		// the end. For example, a match after 5 frames ends the loop there and returns true.
		for (int i = 0; i < 600 && !name.equals(username()); i++) phone.frames(1);
		return name.equals(username());
	}

	@Test
	public void guestSwitchesToASecuredAccountAfterTheWarning() throws Exception {
		// A guest switching to a secured account is warned first. Accepting the warning moves both
		// the controller and the device login to that account, and the login must still hold 30
		// frames later.
		String other = securedUser("other-phone-switch-1", "jumper1@mail.test", "secret11");
		Device phone = Device.start();
		try {
			toSettings(phone);
			clickTile(phone, R.string.PN_UI_MENU_Switch_Account);
			assertTrue(phone.until("SwitchAccountActivity", 300));
			signIn(phone, "PNGarbevanButton", "jumper1@mail.test", "secret11");
			assertTrue(untilAlert(phone, R.string.PN_UI_Switch_account_not_secured_information));
			phone.click("PositiveButton");
			assertTrue(untilUser(phone, other));
			assertEquals(other, deviceOwner());
			phone.frames(30);
			assertTrue("still logged in after the switch", GarbevanController.getInstance().isLogin());

			// from a secured account the switch needs no warning
			String third = securedUser("other-phone-switch-4", "jumper4@mail.test", "secret44");
			// The sign-in form is still in front after the first switch, so the next account is
			// typed straight into it.
			phone.type("PNAccountEdit", "jumper4@mail.test");
			phone.type("PNPasswordEdit", "secret44");
			phone.click("PNSubmitButton");
			assertNull(alert());
			assertTrue(untilUser(phone, third));
		} finally {
			phone.stop();
		}
	}

	@Test
	public void twitterSwitchNeedsALinkedTwitterAccount() throws Exception {
		Device phone = Device.start();
		try {
			toSettings(phone);
			String guest = username();
			clickTile(phone, R.string.PN_UI_MENU_Switch_Account);
			assertTrue(phone.until("SwitchAccountActivity", 300));
			// The first PositiveButton answers the guest warning. The second dismisses the
			// not-linked refusal, after which the guest keeps its name.
			signIn(phone, "PNTwitterButton", "jumper_tw", "tweetpass");
			phone.click("PositiveButton");
			assertTrue(untilAlert(phone, R.string.PN_UI_Switch_account_not_linked_twitter_account));
			phone.click("PositiveButton");
			assertEquals(guest, username());

			// another phone's player links that Twitter account; then the switch goes through
			String session = post("/session/create", "game_key", "suumojump", "udid", "other-phone-switch-2",
					"verifier", "v").getJSONObject("session").getString("id");
			String other = post("/twitter/link", "session", session, "user", "jumper_tw", "password", "tweetpass")
					.getJSONObject("user").getString("username");
			phone.click("PNSubmitButton");
			phone.click("PositiveButton");
			assertTrue(untilUser(phone, other));
			assertEquals(other, deviceOwner());
		} finally {
			phone.stop();
		}
	}

	@Test
	public void cancelledWarningAndWrongPasswordKeepTheAccount() throws Exception {
		// Declining the warning with NegativeButton leaves no alert after 60 frames and the
		// account unchanged, both locally and on the server. A wrong password, with the warning
		// accepted, then gives the invalid-credentials alert and still no switch.
		securedUser("other-phone-switch-3", "jumper3@mail.test", "secret33");
		Device phone = Device.start();
		try {
			toSettings(phone);
			String guest = username();
			clickTile(phone, R.string.PN_UI_MENU_Switch_Account);
			assertTrue(phone.until("SwitchAccountActivity", 300));
			signIn(phone, "PNGarbevanButton", "jumper3@mail.test", "secret33");
			phone.click("NegativeButton");
			phone.frames(60);
			assertNull(alert());
			assertEquals(guest, username());
			assertEquals(guest, deviceOwner());

			phone.type("PNPasswordEdit", "wrong-password");
			phone.click("PNSubmitButton");
			phone.click("PositiveButton");
			assertTrue(untilAlert(phone, R.string.PN_UI_Link_twitter_invalid_credentials));
			assertEquals(guest, username());
		} finally {
			phone.stop();
		}
	}
}
