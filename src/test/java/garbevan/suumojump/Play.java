package garbevan.suumojump;

import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.garbevan.Achievement;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanNetError;
import com.garbevan.Install;
import com.garbevan.ui.AchievementActivityListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import device.Device;
import device.GLStandIn;
import garbevan.suumojump.task.TaskFloorNormal;
import garbevan.suumojump.util.GarbevanUtil;

/** How the game tests play: from the title into a run, and what the player and the servers then see. */
class Play {

	static final float ENDLESS_X = 128, CHALLENGE_X = -126, MODE_Y = 272;

	/** Starts the program on a phone of its own (a new guest user, with no scores yet). */
	static Device start(String deviceId) {
		System.setProperty("device.id", deviceId);
		try {
			return Device.start();
		} finally {
			System.clearProperty("device.id");
		}
	}

	/** From the title to the end of the countdown of the mode whose button is at x. */
	static void toRun(Device phone, float modeX) {
		// the title takes taps once its intro has brought in the last button
		for (int i = 0; i < 900 && !drawn(phone, "titlemenu_hd", 208, 40); i++) phone.frames(1);
		phone.tap(modeX, MODE_Y);
		assertTrue(phone.until("SceneGame", 600));
		untilPlay(phone);
	}

	/** Waits through the run's countdown until the player plays. */
	static void untilPlay(Device phone) {
		boolean countdown = false;
		float frame = GameContext.getInstance().getM_frame();
		for (int i = 0; i < 900 && GameContext.getInstance().getM_frame() == frame; i++) {
			phone.frames(1);
			countdown |= phone.drew("gamecount_hd");
		}
		assertTrue("countdown", countdown);
		assertTrue("play", GameContext.getInstance().getM_frame() > frame);
	}

	static boolean drawn(Device phone, String name, float w, float y) {
		for (GLStandIn.Sprite s : phone.sprites()) {
			if (name.equals(s.name) && s.w == w && Math.abs(s.y - y) < 1) return true;
		}
		return false;
	}

	/** The score the cockpit shows: its green digits, left to right (-1 if none are drawn). */
	static long cockpitScore(Device phone) {
		List<GLStandIn.Sprite> digits = new ArrayList<GLStandIn.Sprite>();
		for (GLStandIn.Sprite s : phone.sprites()) {
			if ("com_hd".equals(s.name) && s.src != null && Math.abs(s.y - 900) < 2 && s.w == 32
					&& Math.round(s.src[1] * (s.src.length == 5 ? 512 : 1)) == 280) {
				int i = 0;
				while (i < digits.size() && digits.get(i).x < s.x) i++;
				digits.add(i, s);
			}
		}
		if (digits.isEmpty()) return -1;
		long value = 0;
		for (GLStandIn.Sprite s : digits) {
			value = value * 10 + Math.round(s.src[0] * (s.src.length == 5 ? 512 : 1) / 32);
		}
		return value;
	}

	/** Where the player is now (a copy). */
	static PointF playerAt() {
		synchronized (GameContext.getInstance()) {
			PointF p = GameContext.getInstance().getTaskPlayer().getPlayerPos();
			return new PointF(p.x, p.y);
		}
	}

	/**
	 * Puts a floor under the player's feet under the game loop's lock, so the player's next fall
	 * lands on it wherever the run's own floors happen to be.
	 */
	static void floorUnderPlayer() {
		synchronized (GameContext.getInstance()) {
			PointF p = GameContext.getInstance().getTaskPlayer().getPlayerPos();
			GameContext.getInstance().getTaskList().add(
					TaskFloorNormal.taskNew(new PointF(p.x, p.y - 62), GameContext.getInstance().getAltitude()));
		}
	}

	/** Takes every floor away under the game loop's lock, so the player falls. */
	static void dropFloors() {
		synchronized (GameContext.getInstance()) {
			GameContext.getInstance().getTaskList().clear();
		}
	}

	/** The player's best on a leaderboard as the server ranks it, read the way the game reads it. */
	static long best(Device phone, int leaderboard) {
		loggedIn(phone);
		GarbevanUtil.leaderboards = null;
		phone.game().fetchAllLeaderboardsRank();
		for (int i = 0; i < 600 && GarbevanUtil.leaderboards == null; i++) phone.frames(1);
		return GarbevanUtil.getHeightScoreRequest(leaderboard);
	}

	/** Waits until the SDK has logged the device in. */
	static void loggedIn(Device phone) {
		for (int i = 0; i < 600 && !GarbevanController.getInstance().isLogin(); i++) phone.frames(1);
		assertTrue(GarbevanController.getInstance().isLogin());
	}

	/** The achievements the server holds as unlocked for the player. */
	static Set<Integer> unlockedOnServer(Device phone) {
		final Set<Integer> ids = new TreeSet<Integer>();
		final boolean[] done = new boolean[1];
		GarbevanController c = GarbevanController.getInstance();
		c.getUnlockAchievements(c.getCurrentUser().getGameId(), new AchievementActivityListener() {
			public void didGetCurrentUserInstalls(List<Install> installGames) {
			}

			public void didGetUnlockAchievements(String gameId, List<Achievement> achievements, int position) {
				for (Achievement a : achievements) ids.add(a.getAchievementId());
				done[0] = true;
			}

			public void didGetCurrentGameAchievements(List<Achievement> achievements) {
			}

			public void onFailure(GarbevanNetError error) {
				done[0] = true;
			}

			public void onException(Exception e) {
				done[0] = true;
			}
		}, 0);
		for (int i = 0; i < 600 && !done[0]; i++) phone.frames(1);
		return ids;
	}
}
