package com.garbevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbevan.Config;
import com.garbevan.Friend;
import com.garbevan.Game;
import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.Rank;
import com.garbevan.User;
import com.garbevan.api.manager.LeaderboardManager;
import com.garbevan.api.manager.NullLeaderboardManagerListener;
import com.garbevan.api.manager.NullSessionManagerListener;
import com.garbevan.api.manager.SessionManager;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import device.Device;
import server.Servers;

/** Leaderboards from the dashboard: the boards, world and friends scores, the grade board's scopes, profiles. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaderboardTest {

	/**
	 * Board id used for the high-score leaderboard.
	 */
	private static final int HIGH_SCORE = 44;
	/**
	 * Board id used for the grade leaderboard.
	 */
	private static final int GRADE = 1;

	/** Another phone: its own guest posts a score through the SDK's managers; returns its name. */
	static String otherPlayer(String udid, final long score, final int board) throws InterruptedException {
		// Creates a session for a fresh udid, then, inside the success callback, posts the score
		// under that session, so the post always follows the login.
		Config config = DashboardTest.config("suumojump");
		final HTTPService http = new HTTPService(config);
		// Slot 0 receives the new guest's username and slot 1 is set once the post succeeds; the
		// wait below polls slot 1.
		final String[] done = new String[2];
		new SessionManager(http, config, udid).create(new NullSessionManagerListener(null) {
			@Override
			public void onSessionCreated(String session, User user, Game game) {
				done[0] = user.getUsername();
				// The third argument is passed as null; the post result is only used to flip
				// done[1].
				new LeaderboardManager(http, session, "secret").post(score, board, null, new NullLeaderboardManagerListener(null) {
					@Override
					public void onLeaderboardPostSuccess(Rank rank) {
						done[1] = "posted";
					}
				});
			}
		});
		// Returns only after the post has succeeded, so the score is on the server before the
		// caller opens any board.
		DashboardTest.waitFor("the post of " + udid, new DashboardTest.Condition() {
			public boolean holds() {
				return done[1] != null;
			}
		});
		return done[0];
	}

	/** The player posts through the game's call and waits until the post is through (the pending score is cleared). */
	static void post(final Device phone, long score, final int board) throws InterruptedException {
		phone.game().postScore(score, board);
		DashboardTest.waitFor("the post", new DashboardTest.Condition() {
			public boolean holds() {
				// The stored pending score for the board falls back to -1 once cleared, which
				// marks the post as complete.
				return Preferences.getPostScore(phone.game().getApplicationContext(), String.valueOf(board), -1) == -1;
			}
		});
	}

	static ListView list(Activity screen) {
		// The list is the first child of the PNMainFrame container.
		return (ListView) ((ViewGroup) screen.findViewById(R.id.PNMainFrame)).getChildAt(0);
	}

	/** Taps the row with this text in the foreground list screen, once the list shows it. */
	static void tapRow(Device phone, String text) {
		// Polls up to 600 times, advancing one frame after each miss, because the adapter may be
		// null or still incomplete when the screen first appears.
		for (int tries = 0; tries < 600; tries++, phone.frames(1)) {
			ListView list = list(phone.foreground());
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				// Rows are matched on their TextView03 label, for example "High score", "Monthly"
				// or "Daily".
				if (text.equals(((TextView) row.findViewById(R.id.TextView03)).getText().toString())) {
					list.performItemClick(row, i, 0);
					phone.step();
					return;
				}
			}
		}
		// Reached only when no row matched in any of the 600 tries.
		throw new AssertionError("no row " + text);
	}

	/** The scores list of the high-score screen's current tab. */
	static ListView scores(Activity screen) {
		// Only the list inside the TabHost's current tab view is read, so the result depends on
		// which tab is selected.
		return (ListView) ((TabHost) screen.findViewById(R.id.TabHost01)).getCurrentView().findViewById(R.id.ListView01);
	}

	/** Each row of the scores list as "place name score" (the last row "more" when more can be loaded). */
	static List<String> rows(Activity screen) {
		ListView list = scores(screen);
		ListAdapter a = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// A null item in the last position is the load-more row; any other row is read as a
			// score row.
			if (a.getItem(i) == null && i == a.getCount() - 1) {
				rows.add("more");
				continue;
			}
			View cell = a.getView(i, null, list);
			// Place, name and score are read from TextView01, TextView02 and TextView04; an
			// unranked player shows "-" as the place.
			rows.add(text(cell, R.id.TextView01) + " " + text(cell, R.id.TextView02) + " " + text(cell, R.id.TextView04));
		}
		return rows;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits until the high-score screen's list has n rows and row i starts with the text; returns the rows. */
	static List<String> waitRows(final Device phone, final int n, final int i, final String start) throws InterruptedException {
		// Holds only the latest snapshot of the rows, so a timeout message can report what the
		// list last showed.
		final List<List<String>> seen = new ArrayList<List<String>>();
		try {
		DashboardTest.waitFor(n + " rows, row " + i + " " + start, new DashboardTest.Condition() {
			public boolean holds() {
				phone.step();
				seen.add(0, rows(phone.foreground()));
				while (seen.size() > 1) seen.remove(1);
				// Holds when the list has exactly n rows and row i starts with the expected text,
				// for example "12" for the twelfth place.
				return seen.get(0).size() == n && seen.get(0).get(i).startsWith(start);
			}
		});
		} catch (AssertionError e) {
			// Adds the last rows seen to the timeout message.
			throw new AssertionError(e.getMessage() + "; rows " + seen);
		}
		return seen.get(0);
	}

	/** From the title, the dashboard's Leaderboards screen, once its boards are listed. */
	static void openBoards(Device phone) throws InterruptedException {
		DashboardTest.openDashboard(phone);
		DashboardTest.click(phone, DashboardTest.button(phone.foreground(), "Leaderboards"));
		assertTrue(phone.until("LeaderboardActivity", 300));
		// Runs ten more frames so the boards list is drawn before a row is tapped.
		phone.frames(10);
	}

	static void backTo(Device phone, String screen) {
		phone.back();
		assertTrue(phone.until(screen, 60));
	}

	@Test
	public void theOwnRankComesFirstThenEveryoneAndMoreOnRequest() throws Exception {
		Device phone = Device.start();
		try {
			DashboardTest.toTitleLoggedIn(phone);
			List<String> others = new ArrayList<String>();
			// Eleven other players score 1000, 1100, and so on up to 2000; the six scores from
			// 1500 to 2000 beat the player's 1450, so the player ranks 7th among twelve.
			for (int i = 0; i < 11; i++) {
				others.add(otherPlayer("device-leaderboard-" + i, 1000 + 100 * i, HIGH_SCORE));
			}
			post(phone, 1450, HIGH_SCORE);
			String me = GarbevanController.getInstance().getCurrentUser().getUsername();
			// Following the lowest scorer, 1000, makes that player the only friend on the friends
			// tab.
			phone.game().followUserByName(others.get(0));

			openBoards(phone);
			tapRow(phone, "High score");
			assertTrue(phone.until("LeaderboardHighScoreActivity", 300));
			Activity screen = phone.foreground();
			assertEquals("High score", ((TextView) screen.findViewById(R.id.PNTitleTextView)).getText().toString());

			// own rank, a page of ten, and the row that loads more
			List<String> world = waitRows(phone, 12, 0, "7 " + me);
			// Row 0 repeats the player's own rank above the list; row k then holds place k, so the
			// player shows again at row 7.
			assertEquals("7 " + me + " 1450", world.get(0));
			assertEquals("1 " + others.get(10) + " 2000", world.get(1));
			assertEquals("7 " + me + " 1450", world.get(7));
			// One own-rank row, ten places and the load-more row give 12 rows.
			assertEquals("more", world.get(11));
			ListView list = scores(screen);
			// each score ends inside the screen (320 dp)
			phone.frames(10);
			assertTrue(list.getChildCount() > 1);
			// Each score text's right edge, measured in window coordinates, must fit within the
			// root view's width; the load-more row has no score view and is skipped.
			for (int i = 0; i < list.getChildCount(); i++) {
				View score = list.getChildAt(i).findViewById(R.id.TextView04);
				if (score == null) continue; // the row that loads more
				int[] at = new int[2];
				score.getLocationInWindow(at);
				assertTrue(at[0] + score.getWidth() <= list.getRootView().getWidth());
			}
			// Taps the load-more row at position 11 without passing a view.
			list.performItemClick(null, 11, 0);
			phone.step();
			// Once loaded, all twelve players are listed with no load-more row, giving 13 rows;
			// the last place, 12, is the 1000 score.
			assertEquals("12 " + others.get(0) + " 1000", waitRows(phone, 13, 12, "12").get(12));

			// friends: the player and the one followed
			TabHost tabs = (TabHost) screen.findViewById(R.id.TabHost01);
			tabs.getTabWidget().getChildTabViewAt(1).performClick();
			phone.step();
			waitRows(phone, 3, 2, "2");
			// The own-rank row and place 1 both show the player, who beats the only friend's 1000.
			assertEquals("[1 " + me + " 1450, 1 " + me + " 1450, 2 " + others.get(0) + " 1000]", rows(screen).toString());

			// a tap on a player opens that player's profile
			list = scores(screen);
			list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
			phone.step();
			assertTrue(phone.until("UserActivity", 120));
			// The profile screen gets the tapped player through the intent's "friend" Parcelable
			// extra.
			Friend shown = (Friend) phone.foreground().getIntent().getParcelableExtra("friend");
			assertEquals(others.get(0), shown.getUserName());
		} finally {
			phone.stop();
		}
	}

	@Test
	public void eachTabKeepsItsOwnScoresWhenTheTabChangesDuringTheLoad() throws Exception {
		Device phone = Device.start();
		try {
			DashboardTest.toTitleLoggedIn(phone);
			post(phone, 1450, HIGH_SCORE);
			final String me = GarbevanController.getInstance().getCurrentUser().getUsername();
			openBoards(phone);
			tapRow(phone, "High score");
			assertTrue(phone.until("LeaderboardHighScoreActivity", 300));
			final Activity screen = phone.foreground();

			// the player turns to friends before the world's scores have come
			TabHost tabs = (TabHost) screen.findViewById(R.id.TabHost01);
			// The friends tab is chosen right after the screen opens, while the world scores may
			// still be loading.
			DashboardTest.click(phone, tabs.getTabWidget().getChildTabViewAt(1));
			final Device p = phone;
			DashboardTest.waitFor("the friends' scores", new DashboardTest.Condition() {
				public boolean holds() {
					p.step();
					List<String> friends = rows(screen);
					return friends.size() > 1 && friends.get(0).equals("1 " + me + " 1450");
				}
			});
			phone.frames(10);
			// Snapshot of the friends tab rows, which must come back unchanged after the world tab
			// loads in between.
			String friends = rows(screen).toString();
			DashboardTest.click(phone, tabs.getTabWidget().getChildTabViewAt(0));
			DashboardTest.waitFor("the world's scores", new DashboardTest.Condition() {
				public boolean holds() {
					p.step();
					List<String> world = rows(screen);
					return world.size() > 1 && world.get(0).endsWith(" " + me + " 1450");
				}
			});
			DashboardTest.click(phone, tabs.getTabWidget().getChildTabViewAt(1));
			phone.frames(10);
			// If the late world response had filled the friends list, this comparison would fail.
			assertEquals(friends, rows(screen).toString());
		} finally {
			phone.stop();
		}
	}

	/** Moves every score of a user on a board in the API stand-in to the given day. */
	@SuppressWarnings("unchecked")
	private static void backdate(int board, String username, Calendar day) throws Exception {
		Object api = Servers.api();
		Field scores = api.getClass().getDeclaredField("scores");
		scores.setAccessible(true);
		Field users = api.getClass().getDeclaredField("users");
		users.setAccessible(true);
		synchronized (api) {
			// Each score is linked to its author through userId and the username field of that
			// author's account.
			for (Object score : ((Map<Integer, List<Object>>) scores.get(api)).get(Integer.valueOf(board))) {
				Field userId = score.getClass().getDeclaredField("userId");
				userId.setAccessible(true);
				Object account = ((Map<Integer, Object>) users.get(api)).get(Integer.valueOf(userId.getInt(score)));
				Field name = account.getClass().getDeclaredField("username");
				name.setAccessible(true);
				if (username.equals(name.get(account))) {
					Field time = score.getClass().getDeclaredField("time");
					time.setAccessible(true);
					((Calendar) time.get(score)).setTimeInMillis(day.getTimeInMillis());
				}
			}
		}
	}

	@Test
	public void theGradeBoardShowsAMonthOrADayWithTheDateBar() throws Exception {
		Device phone = Device.start();
		try {
			DashboardTest.toTitleLoggedIn(phone);
			post(phone, 30, GRADE);
			String me = GarbevanController.getInstance().getCurrentUser().getUsername();
			// another player's grade from early last month (never the same day of the month as today)
			String other = otherPlayer("device-grade-1", 50, GRADE);
			// Today in GMT provides the expected date bar text and the month that is backdated.
			Calendar now = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
			Calendar lastMonth = (Calendar) now.clone();
			lastMonth.add(Calendar.MONTH, -1);
			// Day 1 of last month, or day 2 when today is the 1st; for example, on the 1st of a
			// month the score moves to the 2nd of the month before.
			lastMonth.set(Calendar.DATE, now.get(Calendar.DATE) == 1 ? 2 : 1);
			backdate(GRADE, other, lastMonth);

			openBoards(phone);
			tapRow(phone, "Grade");
			assertTrue(phone.until("LeaderboardGradeActivity", 300));
			tapRow(phone, "Monthly");
			assertTrue(phone.until("LeaderboardHighScoreActivity", 300));
			Activity monthly = phone.foreground();
			assertEquals("Monthly", ((TextView) monthly.findViewById(R.id.PNTitleTextView)).getText().toString());
			View previous = monthly.findViewById(R.id.ImageButton01), next = monthly.findViewById(R.id.ImageButton02);
			// The date bar shows today as yyyy/MM/dd; Calendar months start at zero, hence the +
			// 1.
			assertEquals(String.format("%04d/%02d/%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE)),
					text(monthly.findViewById(R.id.PNMainFrame), R.id.TextView01));
			// Next is hidden while the current month is shown, so the bar cannot go past today.
			assertEquals(View.INVISIBLE, next.getVisibility());
			// the grade board's column is each player's grade points
			waitRows(phone, 2, 1, "1 " + me + " 30");

			// last month: the other player's grade, the player unranked
			DashboardTest.click(phone, previous);
			assertEquals(View.VISIBLE, next.getVisibility());
			assertTrue(text(monthly.findViewById(R.id.PNMainFrame), R.id.TextView01).startsWith(String.format("%04d/%02d/",
					lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH) + 1)));
			// In last month's board the other player is place 1 with 50, and the own-rank row
			// shows "-" for the player, who has no grade that month.
			assertTrue(waitRows(phone, 2, 1, "1 " + other + " 50").get(0).startsWith("- " + me + " "));
			DashboardTest.click(phone, next);
			assertEquals(View.INVISIBLE, next.getVisibility());
			// Going forward again restores the current month with the player at place 1.
			waitRows(phone, 2, 1, "1 " + me + " ");

			// today's board: only the player
			backTo(phone, "LeaderboardGradeActivity");
			tapRow(phone, "Daily");
			assertTrue(phone.until("LeaderboardHighScoreActivity", 300));
			// The daily board covers only today, so the backdated grade must not appear.
			assertFalse(waitRows(phone, 2, 1, "1 " + me + " ").toString().contains(other));

			// for a player without grades the boards leave out the grade board
			backTo(phone, "LeaderboardGradeActivity");
			backTo(phone, "LeaderboardActivity");
			backTo(phone, "DashboardActivity");
			// Grades are turned off on the current user before the boards screen is opened again.
			GarbevanController.getInstance().getCurrentUser().setmGradeEnabled(false);
			DashboardTest.click(phone, DashboardTest.button(phone.foreground(), "Leaderboards"));
			assertTrue(phone.until("LeaderboardActivity", 300));
			final Device p = phone;
			// Waits until the reopened screen's boards list has an adapter, since the list fills
			// in later.
			DashboardTest.waitFor("the boards", new DashboardTest.Condition() {
				public boolean holds() {
					p.step();
					return list(p.foreground()).getAdapter() != null;
				}
			});
			ListView boards = list(phone.foreground());
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < boards.getAdapter().getCount(); i++) {
				names.add(text(boards.getAdapter().getView(i, null, boards), R.id.TextView03));
			}
			// Board names come from each row's TextView03 label.
			assertTrue(names.toString(), names.contains("High score") && !names.contains("Grade"));
		} finally {
			phone.stop();
		}
	}
}
