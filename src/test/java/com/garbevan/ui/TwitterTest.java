/*
 * Drives the Settings screens for linking a Twitter account on a Robolectric phone and checks the
 * results both on the server and in GarbevanController's current user. Each test first registers
 * another player's session through linkedPlayer. It then starts a Device, opens
 * LinkWithTwitterActivity from the settings tile, submits the form with link and waits for the
 * alert each step raises. guestPhone runs around every test, so each test begins and ends with a
 * fresh guest.
 */
package com.garbevan.ui;

import static com.garbevan.ui.OtherPlayers.post;
import static com.garbevan.ui.OtherPlayers.newGuestOnPhone;
import static com.garbevan.ui.OtherPlayers.clickTile;
import static com.garbevan.ui.OtherPlayers.toSettings;
import static com.garbevan.ui.OtherPlayers.untilAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garbevan.GarbevanController;
import com.garbevan.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import device.Device;
import server.Servers;

/** Settings → Link with Twitter: link, import the Twitter friends, unlink. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwitterTest {

	/**
	 * Runs both before and after each test, so no test starts from an account or link that another
	 * test left behind.
	 */
	@Before
	@After
	public void guestPhone() throws Exception {
		newGuestOnPhone();
	}

	/** Another phone's player, linked to this Twitter account; returns the session. */
	private static JSONObject linkedPlayer(String udid, String twitter) throws Exception {
		// The session is opened under a udid other than the phone's, so the linked Twitter account
		// belongs to a second player. Its id is later used to ask for that player's followers.
		JSONObject session = post("/session/create", "game_key", "suumojump", "udid", udid, "verifier", "v")
				.getJSONObject("session");
		// The password is always pw- plus the account name, which is how the error test knows the
		// right password for tw_taken2.
		post("/twitter/link", "session", session.getString("id"), "user", twitter, "password", "pw-" + twitter);
		return session;
	}

	/**
	 * Submits without waiting; each caller waits for the resulting alert itself.
	 */
	private static void link(Device phone, String account, String password) {
		phone.type("PNTwitterAccount", account);
		phone.type("PNTwitterPassword", password);
		phone.click("PNSubmitLinkWithTwitter");
	}

	@Test
	public void playerLinksImportsFriendsAndUnlinks() throws Exception {
		JSONObject friend = linkedPlayer("other-phone-twitter-1", "tw_friend1");
		Device phone = Device.start();
		try {
			toSettings(phone);
			clickTile(phone, R.string.PN_UI_MENU_Link_With_Twitter);
			assertTrue(phone.until("LinkWithTwitterActivity", 300));
			link(phone, "tw_player1", "pw-player1");
			assertTrue(untilAlert(phone, R.string.PN_UI_Link_twitter_completion));
			phone.click("PositiveButton");
			assertEquals("tw_player1",
					((TextView) phone.foreground().findViewById(R.id.PNTwitterAccountName)).getText().toString());

			// on Twitter the player follows the friend; the import follows the friend here too
			Servers.api().twitter().follow("tw_player1", "tw_friend1");
			phone.click("Button01");
			// Waits up to 600 single frames for whatever alert the import shows, whatever its
			// text, then dismisses it.
			for (int i = 0; i < 600 && OtherPlayers.alert() == null; i++) phone.frames(1);
			phone.click("PositiveButton");
			// The friend's follower list must hold exactly one entry, and that entry must be the
			// user now signed in on the phone.
			JSONArray followers = post("/user/followers", "session", friend.getString("id")).getJSONArray("followers");
			assertEquals(1, followers.length());
			assertEquals(GarbevanController.getInstance().getCurrentUser().getUsername(),
					followers.getJSONObject(0).getString("username"));

			phone.click("PNTwitterUnlinkButton");
			assertTrue(untilAlert(phone, R.string.PN_UI_Unlink_twitter_completion));
			phone.click("PositiveButton");
			// After unlinking, the form to link comes back and the SDK's user no longer reports a
			// link.
			assertNotNull(phone.foreground().findViewById(R.id.PNSubmitLinkWithTwitter));
			assertFalse(GarbevanController.getInstance().getCurrentUser().isLinkTwitter());
		} finally {
			phone.stop();
		}
	}

	@Test
	public void linkErrorsAreShownOnTheForm() throws Exception {
		linkedPlayer("other-phone-twitter-2", "tw_taken2");
		Device phone = Device.start();
		try {
			toSettings(phone);
			clickTile(phone, R.string.PN_UI_MENU_Link_With_Twitter);
			assertTrue(phone.until("LinkWithTwitterActivity", 300));
			link(phone, "tw_player2", "");
			assertTrue(untilAlert(phone, R.string.PN_UI_Validation_check_Empty));
			phone.click("PositiveButton");
			// With the right password, an account already linked by another player is refused as
			// taken.
			link(phone, "tw_taken2", "pw-tw_taken2");
			assertTrue(untilAlert(phone, R.string.PN_UI_Link_twitter_already_exists));
			phone.click("PositiveButton");
			// For the same taken account, a wrong password is expected to give the credentials
			// error, not the taken error.
			link(phone, "tw_taken2", "wrong");
			assertTrue(untilAlert(phone, R.string.PN_UI_Link_twitter_invalid_credentials));
			phone.click("PositiveButton");
			// None of the three failed submissions may leave the guest linked.
			assertFalse(GarbevanController.getInstance().getCurrentUser().isLinkTwitter());
		} finally {
			phone.stop();
		}
	}
}
