/*
 * Robolectric tests of the friends screen, opened from the dashboard. Each test first builds its
 * players through server posts (follows, a Twitter link, renamed guests), then starts a phone and
 * reads what the screen lists. The followers tab loads ten names at a time, with a load-more row,
 * and its lists must survive a rotation. Search runs through ACTION_SEARCH intents sent to
 * SearchableActivity, and a result row opens that player's profile.
 */
package com.garbevan.ui;

import static com.garbevan.ui.OtherPlayers.await;
import static com.garbevan.ui.OtherPlayers.list;
import static com.garbevan.ui.OtherPlayers.names;
import static com.garbevan.ui.OtherPlayers.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Device;

/** Friends from the game's title: who the player follows, their followers page by page, and user search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsTest {

	/**
	 * Appends the low eight digits of the clock in microseconds, for example "seek12345678", so
	 * names made at different times differ.
	 */
	private static String unique(String prefix) {
		return prefix + (System.nanoTime() / 1000 % 100000000);
	}

	/**
	 * Fails the test unless FriendsActivity is in the foreground within the wait given to until.
	 */
	private static Device toFriends() throws Exception {
		Device phone = Device.start();
		OtherPlayers.openFromDashboard(phone, R.string.PN_UI_Friends);
		assertTrue(phone.until("FriendsActivity", 300));
		return phone;
	}

	/**
	 * The anonymous Condition reads the final copies p and count; it holds once the current list
	 * shows exactly count names.
	 */
	private static void awaitNames(Device phone, final int count) throws Exception {
		final Device p = phone;
		await(phone, count + " players listed", new OtherPlayers.Condition() {
			public boolean holds() {
				return names(list(p)).size() == count;
			}
		});
	}

	@Test
	public void followingsAndFollowersPageByPage() throws Exception {
		// In each guest pair, index 0 is passed as the session and index 1 is the name the lists
		// show.
		String[] me = OtherPlayers.newGuestOnPhone();
		String[] followed = OtherPlayers.newGuest();
		post("/user/follow", "session", me[0], "user", followed[1]);
		List<String> fans = new ArrayList<String>();
		// Eleven followers is one more than a page of ten, so the followers tab needs a second
		// page; fans keeps them in the order they followed, which the rows must match.
		for (int i = 0; i < 11; i++) {
			String[] fan = OtherPlayers.newGuest();
			post("/user/follow", "session", fan[0], "user", me[1]);
			fans.add(fan[1]);
		}
		Device phone = toFriends();
		try {
			// an unlinked player is offered to link Twitter
			assertEquals(View.VISIBLE, phone.foreground().findViewById(R.id.PNPromoteLinkTwitterBar).getVisibility());
			awaitNames(phone, 1);
			assertEquals(Arrays.asList(followed[1]), names(list(phone)));

			// Tab 1 is the followers tab.
			OtherPlayers.tab(phone, 1);
			awaitNames(phone, 10);
			ListView followers = list(phone);
			assertEquals(fans.subList(0, 10), names(followers));
			// Ten names plus one trailing row makes 11 items; that last row has a null item, which
			// is how the load-more row is told apart.
			assertEquals("a load-more row follows a full page", 11, followers.getAdapter().getCount());
			assertNull(followers.getAdapter().getItem(10));

			// Tapping row 10, the load-more row, fetches the last follower; the count stays 11
			// because the eleventh name takes the place of the load-more row.
			OtherPlayers.tapRow(phone, followers, 10);
			awaitNames(phone, 11);
			assertEquals(fans, names(followers));
			assertEquals("no load-more row after the last page", 11, followers.getAdapter().getCount());

			// a turn of the phone keeps the lists, and their rows are made for the new screen
			Activity before = phone.foreground();
			// Rotation must yield a new activity, and the followers tab must be chosen again on
			// it.
			phone.rotate();
			assertNotSame(before, phone.foreground());
			OtherPlayers.tab(phone, 1);
			followers = list(phone);
			assertEquals(fans, names(followers));
			// A freshly built row must take its context from the new activity, not the one
			// destroyed by the rotation.
			assertNotSame(before, followers.getAdapter().getView(0, null, followers).getContext());
		} finally {
			phone.stop();
		}
	}

	@Test
	public void searchFindsPlayersByNameAndOpensTheirProfile() throws Exception {
		String[] me = OtherPlayers.newGuestOnPhone();
		// Once Twitter is linked, the promote bar checked below must be GONE.
		post("/twitter/link", "session", me[0], "user", unique("tw_"), "password", "secret");
		String prefix = unique("seek");
		List<String> found = new ArrayList<String>();
		// Both names share the unique prefix, so a search for the prefix finds exactly these two
		// players.
		for (String suffix : new String[] { "a", "b" }) {
			String[] other = OtherPlayers.newGuest();
			post("/user/update", "session", other[0], "username", prefix + suffix);
			found.add(prefix + suffix);
		}
		Device phone = toFriends();
		try {
			// a player with Twitter linked is not asked again
			assertEquals(View.GONE, phone.foreground().findViewById(R.id.PNPromoteLinkTwitterBar).getVisibility());
			assertTrue(phone.click("PNSearchButton"));
			search(phone, prefix);
			assertTrue(phone.until("SearchableActivity", 60));
			// The title is the search-results string formatted with the query.
			assertEquals(String.format(phone.foreground().getString(R.string.PNA_search_results), prefix),
					((TextView) phone.foreground().findViewById(R.id.PNTitleTextView)).getText().toString());
			// The results list is looked up again on each poll and kept in this one-slot array,
			// because the foreground screen can change while the test waits.
			final ListView[] results = new ListView[1];
			final Device p = phone;
			await(phone, "search results", new OtherPlayers.Condition() {
				public boolean holds() {
					results[0] = (ListView) p.foreground().findViewById(R.id.ListView01);
					return names(results[0]).size() == 2;
				}
			});
			assertEquals(found, names(results[0]));

			// a second search from the results screen replaces them
			search(phone, prefix + "b");
			// Searching for prefix + "b" must narrow the same screen's list to one row, the player
			// named with "b".
			await(phone, "the second search", new OtherPlayers.Condition() {
				public boolean holds() {
					results[0] = (ListView) p.foreground().findViewById(R.id.ListView01);
					return names(results[0]).size() == 1;
				}
			});
			OtherPlayers.tapRow(phone, results[0], 0);
			assertTrue(phone.until("UserActivity", 60));
			assertEquals(prefix + "b", ((TextView) phone.foreground().findViewById(R.id.TextView01)).getText().toString());
		} finally {
			phone.stop();
		}
	}

	/** What the system's search box sends once the player has typed a query. */
	private static void search(Device phone, String query) {
		// Starts SearchableActivity from the foreground screen with the query in
		// SearchManager.QUERY, then steps the phone once so the start is handled.
		phone.foreground().startActivity(new Intent(Intent.ACTION_SEARCH)
				.setClassName(phone.foreground(), SearchableActivity.class.getName())
				.putExtra(SearchManager.QUERY, query));
		phone.step();
	}
}
