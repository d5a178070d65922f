/*
 * Drives the phone from the dashboard into Settings and through three of its screens: editing the
 * handle, securing a guest account with an email and password, and editing the login of an account
 * already secured. Accounts are prepared with direct server posts, and forms are filled by typing
 * into named fields. Outcomes are checked through alerts, the screen left in front, and the
 * server, where canLogIn tries a password login. Refused input must leave the form on screen and
 * the server unchanged.
 */
package com.garbevan.ui;

import static com.garbevan.ui.OtherPlayers.alert;
import static com.garbevan.ui.OtherPlayers.await;
import static com.garbevan.ui.OtherPlayers.ok;
import static com.garbevan.ui.OtherPlayers.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garbevan.GarbevanController;
import com.garbevan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import device.Device;

/** Settings from the game's title: the player's handle, and securing or editing the account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	/**
	 * Appends the time in microseconds, cut to its last eight digits, so handles and emails are
	 * new on each run.
	 */
	private static String unique(String prefix) {
		return prefix + (System.nanoTime() / 1000 % 100000000);
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Opens Settings from the dashboard, clicks the tile given by that string resource, and waits
	 * for the named activity. Both waits allow 300.
	 */
	private static Device toSettingsScreen(int tile, String screen) throws Exception {
		Device phone = Device.start();
		OtherPlayers.openFromDashboard(phone, R.string.PN_UI_Settings);
		assertTrue(phone.until("SettingsActivity", 300));
		OtherPlayers.clickTile(phone, tile);
		assertTrue(phone.until(screen, 300));
		return phone;
	}

	/**
	 * Only a status of exactly "ok" counts as a successful login; any other status string gives
	 * false.
	 */
	private static boolean canLogIn(String email, String password) throws Exception {
		return "ok".equals(post("/session/create_by_password", "game_key", "suumojump", "user", email, "password", password)
				.getString("status"));
	}

	/**
	 * The confirmation is typed separately from the password, so a caller can make the two differ.
	 */
	private static void fill(Device phone, String email, String password, String confirmation) {
		phone.type("PNSecureEmail", email);
		phone.type("PNSecurePassword", password);
		phone.type("PNSecurePassword_confirm", confirmation);
		phone.click("PNSecureSubmitButton");
	}

	/** The requested screen: the form is gone, its information shows. */
	private static void assertRequested(final Device phone) throws Exception {
		// The email field disappearing marks the change from form to result, while the activity
		// stays SecureAccountActivity. The completion info text must then appear somewhere under
		// PNMainFrame.
		await(phone, "the requested screen", new OtherPlayers.Condition() {
			public boolean holds() {
				return phone.foreground().findViewById(R.id.PNSecureEmail) == null;
			}
		});
		assertTrue(phone.showing("SecureAccountActivity"));
		assertNotNull(OtherPlayers.withText(phone.foreground().findViewById(R.id.PNMainFrame), text(R.string.PN_UI_Edit_account_completion_Info)));
	}

	@Test
	public void editProfileChangesTheHandle() throws Exception {
		// The field opens with the guest's current name. After a unique handle is accepted, the
		// server finds the account under the new name.
		String[] guest = OtherPlayers.newGuestOnPhone();
		Device phone = toSettingsScreen(R.string.PN_UI_MENU_Edit_Profile, "EditProfileActivity");
		try {
			assertEquals(guest[1], ((TextView) phone.foreground().findViewById(R.id.EditText01)).getText().toString());
			String handle = unique("hop");
			phone.type("EditText01", handle);
			phone.click("Button01");
			ok(phone, R.string.PN_UI_Edit_handle_completion);
			assertEquals(handle, OtherPlayers.user(guest[0], handle).getString("username"));
		} finally {
			phone.stop();
		}
	}

	@Test
	public void editProfileExplainsARefusedHandle() throws Exception {
		// Another account claims taken first. Each handle pairs with the validation message at the
		// same index, and the form must stay open after each one.
		String[] other = OtherPlayers.newGuest();
		String taken = unique("taken");
		post("/user/update", "session", other[0], "username", taken);
		String[] guest = OtherPlayers.newGuestOnPhone();
		Device phone = toSettingsScreen(R.string.PN_UI_MENU_Edit_Profile, "EditProfileActivity");
		try {
			String[] handles = { taken, "a-handle-far-too-long", "bad handle!" };
			int[] messages = { R.string.PN_UI_Validation_check_handle, R.string.PN_UI_Validation_check_handle_maxLength,
					R.string.PN_UI_Validation_check_illegal_characters };
			for (int i = 0; i < handles.length; i++) {
				phone.type("EditText01", handles[i]);
				phone.click("Button01");
				ok(phone, messages[i]);
				assertTrue(phone.showing("EditProfileActivity"));
			}
			// None of the three tries changed the guest's stored name.
			assertEquals(guest[1], OtherPlayers.user(guest[0], guest[1]).getString("username"));
		} finally {
			phone.stop();
		}
	}

	@Test
	public void secureAccountGivesTheGuestALogin() throws Exception {
		// Settings is opened step by step so that the tile list can be checked before a tile is
		// clicked.
		OtherPlayers.newGuestOnPhone();
		Device phone = Device.start();
		try {
			OtherPlayers.openFromDashboard(phone, R.string.PN_UI_Settings);
			assertTrue(phone.until("SettingsActivity", 300));
			// a guest is offered to secure the account, not to edit it
			assertNull(OtherPlayers.withText(phone.foreground().findViewById(R.id.PNMainFrame), text(R.string.PN_UI_MENU_Edit_Account)));
			OtherPlayers.clickTile(phone, R.string.PN_UI_MENU_Secure_Account);
			assertTrue(phone.until("SecureAccountActivity", 300));
			// A unique address secures the guest, after which a password login with that address
			// succeeds.
			String email = unique("jumper") + "@mail.test";
			fill(phone, email, "secret-1", "secret-1");
			assertRequested(phone);
			assertTrue(canLogIn(email, "secret-1"));
		} finally {
			phone.stop();
		}
	}

	@Test
	public void secureAccountExplainsWhatIsWrong() throws Exception {
		// Another account secures taken first, so the third try collides with it. The tries check,
		// in order, an empty email, a confirmation that differs from the password, and an email
		// already in use. The form must stay, and the second try's address must never become a
		// login.
		String[] other = OtherPlayers.newGuest();
		String taken = unique("taken") + "@mail.test";
		post("/user/secure", "session", other[0], "email", taken, "password", "p");
		OtherPlayers.newGuestOnPhone();
		Device phone = toSettingsScreen(R.string.PN_UI_MENU_Secure_Account, "SecureAccountActivity");
		try {
			fill(phone, "", "secret-1", "secret-1");
			ok(phone, R.string.PN_UI_Validation_check_Empty);
			fill(phone, "me@mail.test", "secret-1", "secret-2");
			ok(phone, R.string.PN_UI_Validation_check_confirm);
			fill(phone, taken, "secret-1", "secret-1");
			ok(phone, R.string.PN_UI_SERVERERROR_already_exists_message);
			assertNotNull(phone.foreground().findViewById(R.id.PNSecureEmail));
			assertTrue(!canLogIn("me@mail.test", "secret-1"));
		} finally {
			phone.stop();
		}
	}

	@Test
	public void editAccountAsksFirstAndChangesTheLogin() throws Exception {
		// The guest is secured on the server before the phone starts, so Settings offers Edit
		// Account, which opens the same SecureAccountActivity form.
		String[] guest = OtherPlayers.newGuestOnPhone();
		String email = unique("secured") + "@mail.test";
		post("/user/secure", "session", guest[0], "email", email, "password", "old-secret");
		Device phone = toSettingsScreen(R.string.PN_UI_MENU_Edit_Account, "SecureAccountActivity");
		try {
			String newEmail = unique("moved") + "@mail.test";
			fill(phone, newEmail, "new-secret", "new-secret");
			// Editing first asks for confirmation. NegativeButton keeps the old login working,
			// checked after 30 frames. Submitting again and accepting with PositiveButton moves
			// the login to the new email and retires the old one.
			assertEquals(text(R.string.PN_UI_Edit_account_confirmation), alert());
			phone.click("NegativeButton");
			phone.frames(30);
			assertTrue(canLogIn(email, "old-secret"));

			phone.click("PNSecureSubmitButton");
			phone.click("PositiveButton");
			assertRequested(phone);
			assertTrue(canLogIn(newEmail, "new-secret"));
			assertTrue(!canLogIn(email, "old-secret"));
			// the account stays secured, so the next change is an edit again
			assertTrue(GarbevanController.getInstance().getCurrentUser().isSecured());
		} finally {
			phone.stop();
		}
	}
}
