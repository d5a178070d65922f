/*
 * Checks during an endless run on a Robolectric phone that achievement 114 unlocks at the first
 * jewel caught and 101 to 105 unlock at their altitudes. It also checks that all six are reported
 * to the server. The game state is changed directly on GameContext under its lock, and frames are
 * let pass so the game and the SDK can react.
 */
package garbevan.suumojump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.garbevan.GarbevanController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TreeSet;

import device.Device;
import garbevan.suumojump.task.TaskItemDiamond;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AchievementsTest {

	@Test
	public void altitudeAndTheFirstJewelUnlockTheirAchievementsDuringPlay() {
		Device phone = Play.start("358240051112005");
		try {
			assertTrue(phone.toTitle());
			Play.toRun(phone, Play.ENDLESS_X);
			GameContext gc = GameContext.getInstance();
			GarbevanController sdk = GarbevanController.getInstance();

			// the first jewel (a diamond put where the player is)
			assertFalse(sdk.findAchievementById(114).isUnlocked());
			synchronized (gc) {
				PointF p = gc.getTaskPlayer().getPlayerPos();
				gc.getTaskList().add(TaskItemDiamond.taskNew(new PointF(p.x, p.y), gc.getAltitude()));
			}
			phone.frames(10);
			assertEquals(1f, gc.getNum_of_jewel(), 0f);
			assertTrue(sdk.findAchievementById(114).isUnlocked());

			// 101 to 105 each at its height (half the altitude reaching 10000, 20000, 30000, 50000, 100000)
			float[] heights = { 20000, 40000, 60000, 100000, 200000 };
			for (int i = 0; i < heights.length; i++) {
				synchronized (gc) {
					// Two below each threshold must not unlock the achievement, and the threshold
					// itself must unlock it at once, inside the same lock. For i 0, an altitude of
					// 19998 leaves 101 locked and 20000 unlocks it.
					gc.setAltitude(heights[i] - 2);
					assertFalse(sdk.findAchievementById(101 + i).isUnlocked());
					gc.setAltitude(heights[i]);
					assertTrue(sdk.findAchievementById(101 + i).isUnlocked());
				}
			}
			phone.frames(30);
			// The server's set must hold exactly these six achievements and no others.
			assertEquals(new TreeSet<Integer>(Arrays.asList(101, 102, 103, 104, 105, 114)), Play.unlockedOnServer(phone));
		} finally {
			phone.stop();
		}
	}
}
