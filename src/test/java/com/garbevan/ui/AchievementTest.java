/*
 * Drives the achievements screen on a Device: log in on the title, open the dashboard, tap
 * Achievements, then read the ExpandableListView's rows through its adapter. The rows helper turns
 * each child view into a string, with a star for the unlocked icon, so the tests compare plain
 * text. waitRows steps the phone and idles until a group holds the expected number of rows. One
 * test checks this game's group after two unlocks. The other adds an unlock made by another game
 * with the same device id and checks that game's group.
 */
package com.garbevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.Config;
import com.garbevan.Game;
import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.User;
import com.garbevan.api.manager.NullSessionManagerListener;
import com.garbevan.api.manager.SessionManager;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import device.Device;
import garbevan.suumojump.util.GarbevanUtil;

/** The achievements screen from the dashboard: this game's, locked and unlocked, secrets hidden, descriptions; other games' unlocks. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AchievementTest {

	/** Group g's rows as "title points" with "*" for an unlocked one, "= text" for a description row. */
	static List<String> rows(ExpandableListView list, int g) {
		// The adapter may still be null while the screen loads; then no rows are returned.
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getChildrenCount(g); i++) {
			// Views are built fresh from the adapter with no convertView, not taken from the
			// screen.
			View cell = a.getChildView(g, i, false, null, list);
			TextView points = (TextView) cell.findViewById(R.id.TextView03);
			String title = ((TextView) cell.findViewById(R.id.TextView01)).getText().toString();
			// A child without the points view is taken to be a description row.
			if (points == null) {
				rows.add("= " + title);
				continue;
			}
			ImageView icon = (ImageView) cell.findViewById(R.id.ImageView01);
			// Unlocked or locked is told from the drawable resource the icon was created from.
			boolean unlocked = shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.pn_unlocked_achievement_icon;
			rows.add((unlocked ? "*" : "") + title + " " + points.getText());
		}
		return rows;
	}

	static ExpandableListView list(Device phone) {
		// The list is the first child of the main frame of whichever activity is in the
		// foreground.
		return (ExpandableListView) ((ViewGroup) phone.foreground().findViewById(R.id.PNMainFrame)).getChildAt(0);
	}

	/** Waits until group g of the achievements screen has n rows. */
	static List<String> waitRows(final Device phone, final int g, final int n) throws InterruptedException {
		DashboardTest.waitFor("group " + g + " with " + n + " rows", new DashboardTest.Condition() {
			public boolean holds() {
				// Each check advances the phone first, so the screen can go on loading.
				phone.step();
				ExpandableListView list = list(phone);
				// Group g must exist before its rows are counted.
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > g
						&& rows(list, g).size() == n;
			}
		});
		return rows(list(phone), g);
	}

	private static void openAchievements(Device phone) throws InterruptedException {
		DashboardTest.openDashboard(phone);
		DashboardTest.click(phone, DashboardTest.button(phone.foreground(), "Achievements"));
		assertTrue(phone.until("AchievementActivity", 300));
	}

	@Test
	public void theGamesAchievementsShowLockedUnlockedAndSecretOnesOnlyOnceUnlocked() throws Exception {
		Device phone = Device.start();
		try {
			DashboardTest.toTitleLoggedIn(phone);
			// the game unlocks through its own helper: reaching 10,000 m, and the secret "Lucky sevens"
			GarbevanUtil.unlockAchievementRequest(GarbevanController.getInstance().findAchievementById(101));
			GarbevanUtil.unlockAchievementRequest(GarbevanController.getInstance().findAchievementById(384));
			// Lets the game run a few frames after the two unlock requests before the screen is
			// opened.
			phone.frames(30);
			openAchievements(phone);
			// 23 in the plist, one secret one still locked and hidden
			List<String> rows = waitRows(phone, 0, 22);
			// Id 101 comes first, unlocked, with 10 points.
			assertEquals("*Reached 10,000 m 10", rows.get(0));
			assertEquals("Reached 20,000 m 20", rows.get(1));
			assertTrue(rows.toString(), rows.contains("*Lucky sevens 50"));
			assertFalse(rows.toString(), rows.toString().contains("Halfway"));

			// a tap opens the description under the row, the first row too; a tap on another moves it there
			ExpandableListView list = list(phone);
			// performItemClick takes a flat list position, so the packed position of group 0,
			// child 0 is converted first.
			list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
			phone.step();
			rows = rows(list(phone), 0);
			assertEquals("= Jump up to an altitude of 10,000 m.", rows.get(1));
			// The description is an extra child: 22 rows plus 1.
			assertEquals(23, rows.size());
			list = list(phone);
			// Child 2 is counted while the description still sits at index 1, so it is the 20,000
			// m row. After the tap the description moves below it, and that row is back at index
			// 1.
			list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)), 0);
			phone.step();
			rows = rows(list(phone), 0);
			assertEquals("Reached 20,000 m 20", rows.get(1));
			assertEquals("= Jump up to an altitude of 20,000 m.", rows.get(2));
		} finally {
			// Stopped even when an assertion fails, so the device is not left running.
			phone.stop();
		}
	}

	@Test
	public void anotherInstalledGameShowsOnlyItsUnlocksWhenTapped() throws Exception {
		Device phone = Device.start();
		try {
			DashboardTest.toTitleLoggedIn(phone);
			GarbevanUtil.unlockAchievementRequest(GarbevanController.getInstance().findAchievementById(101));
			// the same phone played another game of the network and unlocked one there
			Config other = DashboardTest.config("another-game");
			final HTTPService http = new HTTPService(other);
			final boolean[] done = new boolean[1];
			new SessionManager(http, other, Device.DEVICE_ID).create(new NullSessionManagerListener(null) {
				@Override
				public void onSessionCreated(String session, User user, Game game) {
					// Unlocks achievement 117 under the other game's session; done is set only
					// when the unlock succeeds.
					new com.garbevan.api.manager.AchievementManager(http, session, "secret").unlock(java.util.Arrays.asList(Integer.valueOf(117)),
							new com.garbevan.api.manager.NullAchievementManagerListener(null) {
								@Override
								public void onAchievementUnlockSuccess(List<com.garbevan.Achievement> unlocked) {
									done[0] = true;
								}
							});
				}
			});
			DashboardTest.waitFor("the other game's unlock", new DashboardTest.Condition() {
				public boolean holds() {
					return done[0];
				}
			});

			openAchievements(phone);
			final Device p = phone;
			// Two groups: this game first, the other game second.
			DashboardTest.waitFor("two games", new DashboardTest.Condition() {
				public boolean holds() {
					p.step();
					ExpandableListView list = list(p);
					return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2;
				}
			});
			ExpandableListView list = list(phone);
			// each game's row is headed by its name
			ExpandableListAdapter games = list.getExpandableListAdapter();
			assertEquals("SuumoJump", ((TextView) games.getGroupView(0, false, null, list).findViewById(R.id.TextView01)).getText().toString());
			assertEquals("Another Game", ((TextView) games.getGroupView(1, false, null, list).findViewById(R.id.TextView01)).getText().toString());
			// The other game's group starts empty; its rows are loaded only when the group is
			// tapped.
			assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));
			list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
			// Only the one unlock made there, 117, shows, with its points.
			assertEquals("[*First tweet 10]", waitRows(phone, 1, 1).toString());
			// This game's group still shows its own unlock.
			assertTrue(rows(list(phone), 0).contains("*Reached 10,000 m 10"));
		} finally {
			phone.stop();
		}
	}
}
