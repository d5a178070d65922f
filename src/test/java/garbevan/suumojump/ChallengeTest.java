package garbevan.suumojump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import device.Device;
import device.GLStandIn;
import garbevan.suumojump.task.TaskItemDomomo;
import garbevan.suumojump.util.GarbevanUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChallengeTest {

	@Test
	public void theGoalAppearsAt10000AndReachingItClearsTheChallenge() {
		Device phone = Play.start("358240051112002");
		try {
			assertTrue(phone.toTitle());
			long clears = Play.best(phone, GarbevanUtil.LUID_CHALLENGE);
			Play.toRun(phone, Play.CHALLENGE_X);
			assertEquals(2, GameContext.getInstance().getPlayMode());

			// the climb to 10000 is long: the run is set just under the last stage before the goal
			// (altitude 9799.5, raw 195990), then a frame later near the goal (9965)
			GameContext gc = GameContext.getInstance();
			synchronized (gc) {
				gc.setAltitude(195990);
			}
			phone.frames(2);
			synchronized (gc) {
				gc.setAltitude(199300);
				PointF p = gc.getTaskPlayer().getPlayerPos();
				p.y = Math.max(p.y, 300);
				// a Domomo at the player launches it the rest of the way
				gc.getTaskList().add(TaskItemDomomo.taskNew(new PointF(p.x, p.y), gc.getAltitude()));
			}
			// (no lock here: the result's opening waits for the SDK while holding the game's lock)
			boolean goal = false;
			for (int i = 0; i < 600 && !phone.showing("SceneResult"); i++) {
				phone.frames(1);
				for (GLStandIn.Sprite s : phone.sprites()) {
					// the goal's jewel pyramid, 608 wide
					goal |= "gamegoal_hd".equals(s.name) && s.w == 608 && !phone.showing("SceneResult");
				}
			}
			assertTrue("the goal", goal);
			assertTrue(phone.until("SceneResult", 60));
			assertTrue(gc.isChallengeClear());
			assertTrue(gc.getAltitude() / 20 > 10000);

			// the result shows the clear and the count of clears goes to leaderboard 7
			boolean shown = false;
			for (int i = 0; i < 600 && !shown; i++) {
				phone.frames(1);
				shown = phone.drew("gameclear_hd");
			}
			assertTrue(shown);
			assertEquals(clears + 1, Play.best(phone, GarbevanUtil.LUID_CHALLENGE));
			assertTrue(Play.unlockedOnServer(phone).contains(GarbevanUtil.AUID_CHALLNEGEMODE_CLEAR));
		} finally {
			phone.stop();
		}
	}
}
