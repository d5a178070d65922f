/*
 * Drives a simulated phone from the Friends screen into another player's profile, after setting up
 * players, follows and unlocks with direct server posts. The helpers build named players, open the
 * Followers tab and one follower's row, and poll the foreground activity until a list or view
 * reaches an expected state. The first test checks the profile header, the Following list, a
 * follow and unfollow round-trip on screen and on the server, and the Achievements tab. The second
 * test checks the player's own profile and the alert shown for a follower renamed after the list
 * loaded.
 */
package com.garbevan.ui;

import static com.garbevan.ui.OtherPlayers.await;
import static com.garbevan.ui.OtherPlayers.list;
import static com.garbevan.ui.OtherPlayers.names;
import static com.garbevan.ui.OtherPlayers.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbevan.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import device.Device;

/** A player's profile, opened from the friends lists: its header, follow and unfollow, and its three tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	/**
	 * Appends the current time in microseconds, cut to its last eight digits, so names differ
	 * between calls. For example, nanoTime 123456789012345 gives /1000 = 123456789012, and %
	 * 100000000 = 56789012, so the result is "pal56789012".
	 */
	private static String unique(String prefix) {
		return prefix + (System.nanoTime() / 1000 % 100000000);
	}

	/** A new player with a name of their own; returns {session, username}. */
	private static String[] player(String prefix) throws Exception {
		// Takes a fresh guest's {session, username} pair and replaces the name with a unique one.
		// It then renames the account on the server, so later follow posts can address this player
		// by that name.
		String[] p = OtherPlayers.newGuest();
		p[1] = unique(prefix);
		post("/user/update", "session", p[0], "username", p[1]);
		return p;
	}

	/**
	 * Polls until the shown list holds exactly count names. A list that settles at any other size
	 * never satisfies the condition.
	 */
	private static void awaitNames(final Device phone, final int count) throws Exception {
		await(phone, count + " players listed", new OtherPlayers.Condition() {
			public boolean holds() {
				return names(list(phone)).size() == count;
			}
		});
	}

	/**
	 * Waits until the view with this id in the foreground activity is VISIBLE. The id must exist
	 * on the current screen, because a null lookup would make holds throw a NullPointerException.
	 */
	private static void awaitVisible(final Device phone, final int id) throws Exception {
		await(phone, "a view shown", new OtherPlayers.Condition() {
			public boolean holds() {
				return phone.foreground().findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	/**
	 * Reads the visibility immediately, without waiting, so callers use it only after a wait has
	 * settled the screen.
	 */
	private static int visibility(Device phone, int id) {
		return phone.foreground().findViewById(id).getVisibility();
	}

	/** Friends → Followers → the follower in row i. */
	private static void openFollower(Device phone, int followers, int i) throws Exception {
		// The row is tapped only after the list shows exactly the expected number of followers, so
		// row i has loaded and i must be below that count. The profile must then come up within
		// the until limit of 60.
		OtherPlayers.tab(phone, 1);
		awaitNames(phone, followers);
		OtherPlayers.tapRow(phone, list(phone), i);
		assertTrue(phone.until("UserActivity", 60));
	}

	private static Device toFriends() throws Exception {
		// Includes app startup, so reaching Friends gets a limit of 300, where later screen
		// changes in this file get 60.
		Device phone = Device.start();
		OtherPlayers.openFromDashboard(phone, R.string.PN_UI_Friends);
		assertTrue(phone.until("FriendsActivity", 300));
		return phone;
	}

	private static JSONArray followersOf(String session, String name) throws Exception {
		// Asks the server, using session, for name's followers and returns the raw array. Each
		// entry carries a username field, which the follow test reads.
		return post("/user/followers", "session", session, "user", name).getJSONArray("followers");
	}

	/**
	 * In the setup, pal follows the phone's player and third, then unlocks achievement 101. The
	 * phone's Followers list therefore has one row leading to pal, pal's Following list has two
	 * names, and pal's Achievements tab has something to show.
	 */
	@Test
	public void followAndUnfollowFromTheProfile() throws Exception {
		String[] me = OtherPlayers.newGuestOnPhone();
		String[] pal = player("pal");
		String[] third = player("third");
		post("/user/follow", "session", pal[0], "user", me[1]);
		post("/user/follow", "session", pal[0], "user", third[1]);
		post("/achievement/unlock", "session", pal[0], "achievements", "101", "verifier", "v", "dedup_counter", "1");
		Device phone = toFriends();
		try {
			openFollower(phone, 1, 0);
			// A stranger's profile names them in the header and offers Follow. It hides Unfollow
			// and the own-profile marker with GONE, but hides the following icon with INVISIBLE.
			assertEquals(pal[1], ((TextView) phone.foreground().findViewById(R.id.TextView01)).getText().toString());
			assertEquals(View.VISIBLE, visibility(phone, R.id.PNFollowButton));
			assertEquals(View.GONE, visibility(phone, R.id.PNUnfollowButton));
			assertEquals(View.GONE, visibility(phone, R.id.PNThatsYou));
			assertEquals(View.INVISIBLE, visibility(phone, R.id.PNFollowingIcon));
			// Following: whom the player follows
			awaitNames(phone, 2);
			// The two names must come in the same order as the two follow posts above.
			assertEquals(Arrays.asList(me[1], third[1]), names(list(phone)));

			// Following swaps the buttons once the request completes. The server must then list
			// the phone's player as pal's only follower, at index 0.
			phone.click("PNFollowButton");
			awaitVisible(phone, R.id.PNUnfollowButton);
			assertEquals(View.GONE, visibility(phone, R.id.PNFollowButton));
			assertEquals(View.VISIBLE, visibility(phone, R.id.PNFollowingIcon));
			assertEquals(me[1], followersOf(me[0], pal[1]).getJSONObject(0).getString("username"));
			// Followers: the phone's player is one of them now
			phone.frames(30);
			OtherPlayers.tab(phone, 1);
			awaitNames(phone, 1);
			assertEquals(Arrays.asList(me[1]), names(list(phone)));

			// Unfollowing restores the Follow button and empties pal's followers on the server.
			// The open Followers list then has to drop to zero rows.
			phone.click("PNUnfollowButton");
			awaitVisible(phone, R.id.PNFollowButton);
			assertEquals(0, followersOf(me[0], pal[1]).length());
			awaitNames(phone, 0);

			// Achievements: the player's game, opened, with what they unlocked
			OtherPlayers.tab(phone, 2);
			final Device p = phone;
			await(phone, "the unlocked achievement", new OtherPlayers.Condition() {
				public boolean holds() {
					// ExpandableListView.getCount counts the visible rows. A count of 2 therefore
					// means one game group row plus one achievement child row shown under it.
					View v = ((TabHost) p.foreground().findViewById(R.id.TabHost01)).getCurrentView();
					return v instanceof ExpandableListView && ((ExpandableListView) v).getCount() == 2;
				}
			});
		} finally {
			phone.stop();
		}
	}

	@Test
	public void ownProfileHasNoFollowButtonsAndAGonePlayerIsReported() throws Exception {
		// Both pal and gone follow the phone's player, so Followers has two rows. Row 0 is opened
		// first; row 1 is opened later, after gone is renamed.
		String[] me = OtherPlayers.newGuestOnPhone();
		String[] pal = player("pal");
		String[] gone = player("gone");
		post("/user/follow", "session", pal[0], "user", me[1]);
		post("/user/follow", "session", gone[0], "user", me[1]);
		Device phone = toFriends();
		try {
			openFollower(phone, 2, 0);
			// the pal follows the phone's player: their profile is one tap away
			awaitNames(phone, 1);
			OtherPlayers.tapRow(phone, list(phone), 0);
			final Device p = phone;
			// The null check comes first, so polling before the profile's views exist returns
			// false instead of throwing.
			await(phone, "the player's own profile", new OtherPlayers.Condition() {
				public boolean holds() {
					return p.foreground().findViewById(R.id.PNThatsYou) != null && visibility(p, R.id.PNThatsYou) == View.VISIBLE;
				}
			});
			// The own profile names the phone's player in the header and offers neither follow
			// button.
			assertEquals(me[1], ((TextView) phone.foreground().findViewById(R.id.TextView01)).getText().toString());
			assertEquals(View.GONE, visibility(phone, R.id.PNFollowButton));
			assertEquals(View.GONE, visibility(phone, R.id.PNUnfollowButton));

			// Two backs close both profile screens and return to the Friends list, which still
			// holds the rows loaded earlier.
			phone.back();
			phone.back();
			assertTrue(phone.until("FriendsActivity", 60));
			// a follower who changed their name since the list was loaded is no longer found
			post("/user/update", "session", gone[0], "username", unique("renamed"));
			OtherPlayers.tapRow(phone, list(phone), 1);
			assertTrue(phone.until("UserActivity", 60));
			// The expected text comes from the app's own string resource, so the comparison
			// matches whatever that resource holds.
			final String notFound = phone.foreground().getString(R.string.PN_UI_SERVERERROR_not_found_message);
			await(phone, "the not-found alert", new OtherPlayers.Condition() {
				public boolean holds() {
					return notFound.equals(OtherPlayers.alert());
				}
			});
		} finally {
			phone.stop();
		}
	}
}
