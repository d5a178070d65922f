package garbevan.suumojump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import com.garbevan.GarbevanController;

import device.Device;
import device.GLStandIn;
import garbevan.suumojump.util.GarbevanUtil;
import server.Servers;

/** The co-op planet: the campaign's round as the stand-in keeps it, and what a run adds to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanetTest {

	/** Heights of the planet's number rows: remaining distance, time left, distance added. */
	private static final float REMAINING = 762, TIME = 714, ADDED = 240;

	@Before
	public void setUp() {
		Servers.start();
		// each test plays a round of its own
		Servers.campaign().endRound();
	}

	@Test
	public void thePlanetShowsTheRoundAndARunAddsItsScore() throws Exception {
		Device phone = Device.start();
		try {
			assertTrue(phone.toTitle());
			TitleMenuTest.waitForMenu(phone);
			JSONObject round = show();
			long before = round.getLong("current_total_distance");

			phone.tap(-121, 496);
			assertTrue(phone.until("ScenePlanet", 60));
			phone.frames(60);
			assertEquals(round.getLong("goal_distance") - before, number(phone, REMAINING));
			assertEquals(round.getLong("time_limit"), seconds(phone, TIME), 10);
			phone.tap(0, 72);	// back
			assertTrue(phone.until("SceneTitle", 60));

			// a run: the player steers off the floors and falls
			phone.frames(30);
			phone.tap(128, 272);
			assertTrue(phone.until("SceneGame", 600));
			PauseTest.waitForCountdown(phone);
			phone.tilt(9);
			assertTrue(phone.until("SceneResult", 3000));
			phone.tilt(0);
			long added = show().getLong("current_total_distance") - before;
			assertTrue(added > 0);

			// the result's planet button shows what the run added and what is left
			phone.frames(150);
			GLStandIn.Sprite button = planetButton(phone);
			phone.tap(button.x, button.y);
			assertTrue(phone.until("ScenePlanet", 60));
			phone.frames(60);
			assertEquals(added, number(phone, ADDED));
			assertEquals(round.getLong("goal_distance") - before - added, number(phone, REMAINING));
			phone.tap(0, 72);
			assertTrue(phone.until("SceneResult", 60));
		} finally {
			phone.stop();
		}
	}

	@Test
	public void theLastRoundsResultIsShownOnceAndThePlanetIsTweeted() throws Exception {
		Device phone = Device.start();
		try {
			assertTrue(phone.toTitle());
			TitleMenuTest.waitForMenu(phone);
			// the device took part in this round, the players reached its goal, and its time ran out
			JSONObject round = show();
			GarbevanUtil.setRound(round.getInt("round_id"));
			GarbevanUtil.HttpReqPostScore(round.getInt("round_id"), round.getLong("goal_distance"));
			Servers.campaign().endRound();

			phone.tap(-121, 496);
			assertTrue(phone.until("ScenePlanet", 60));
			phone.frames(60);
			assertTrue(TitleMenuTest.visible(phone, "comsei3_hd"));	// goal reached
			phone.tap(0, 480);
			phone.frames(60);
			assertFalse(TitleMenuTest.visible(phone, "comsei3_hd"));
			assertEquals(show().getInt("round_id"), GarbevanUtil.getRound());
			phone.tap(0, 72);
			assertTrue(phone.until("SceneTitle", 60));

			phone.frames(30);
			phone.tap(-121, 496);
			assertTrue(phone.until("ScenePlanet", 60));
			phone.frames(60);
			assertFalse(TitleMenuTest.visible(phone, "comsei3_hd"));
			assertFalse(TitleMenuTest.visible(phone, "comsei4_hd"));

			// linked to Twitter, the player tweets the planet's state, once a visit
			GarbevanController.getInstance().linkWithTwitter("tw_planet", "pw-planet");
			for (int i = 0; i < 600 && !phone.game().isTwitterLinked(); i++) phone.frames(1);
			phone.frames(5);
			phone.tap(2, 163);
			phone.frames(30);
			phone.tap(2, 163);
			phone.frames(60);
			List<String> tweets = Servers.api().twitter().tweets("tw_planet");
			assertEquals(1, tweets.size());
			String format = phone.game().getString(R.string.twitter_format_coop_planet_title);
			JSONObject now = show();
			long remaining = now.getLong("goal_distance") - now.getLong("current_total_distance");
			String[] around = String.format(format, remaining, "\u0000").split("\u0000");
			String tweet = tweets.get(0);
			assertTrue(tweet.startsWith(around[0]) && tweet.endsWith(around[1]));
			assertTrue(tweet.substring(around[0].length(), tweet.length() - around[1].length()).matches("\\d{3}:\\d{2}:\\d{2}"));

			// the phone's player is the same in every test: leave it unlinked
			GarbevanController.getInstance().unlinkWithTwitter();
			for (int i = 0; i < 600 && phone.game().isTwitterLinked(); i++) phone.frames(1);
			assertFalse(phone.game().isTwitterLinked());
		} finally {
			phone.stop();
		}
	}

	private static JSONObject show() throws Exception {
		InputStream in = new URL(System.getProperty(Servers.GAME_SERVER) + "/campaign/show").openStream();
		try {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
	}

	private static GLStandIn.Sprite planetButton(Device phone) {
		for (GLStandIn.Sprite s : phone.sprites()) {
			if ("comsei2_hd".equals(s.name) && s.w == 368) return s;
		}
		throw new AssertionError("no planet button");
	}

	/** The digits the planet draws in the row at height y, left to right. */
	private static List<Integer> digits(Device phone, float y) {
		List<GLStandIn.Sprite> row = new ArrayList<GLStandIn.Sprite>();
		for (GLStandIn.Sprite s : phone.sprites()) {
			if ("comsei2_hd".equals(s.name) && s.src != null && Math.abs(s.y - y) < 1) row.add(s);
		}
		List<Integer> digits = new ArrayList<Integer>();
		for (int i = 0; i < row.size(); i++) {
			// the glyphs 0-9 stand side by side in the texture; colon and unit follow them
			GLStandIn.Sprite s = row.get(i);
			float index = s.src[0] / (s.src[2] - s.src[0]);
			if (index < 9.5f) digits.add(Math.round(index));
		}
		return digits;
	}

	private static long number(Device phone, float y) {
		long n = 0;
		for (int d : digits(phone, y)) n = n * 10 + d;
		return n;
	}

	/** The time row, HHH:MM:SS, in seconds. */
	private static long seconds(Device phone, float y) {
		List<Integer> d = digits(phone, y);
		assertEquals(7, d.size());
		return (d.get(0) * 100 + d.get(1) * 10 + d.get(2)) * 3600L + (d.get(3) * 10 + d.get(4)) * 60 + d.get(5) * 10 + d.get(6);
	}
}
