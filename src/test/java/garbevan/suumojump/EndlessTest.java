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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EndlessTest {

	@Test
	public void anEndlessRunClimbsSteersAndEndsInTheResultWhenThePlayerFalls() {
		Device phone = Play.start("358240051112001");
		try {
			assertTrue(phone.toTitle());
			Play.toRun(phone, Play.ENDLESS_X);
			assertEquals(0, GameContext.getInstance().getPlayMode());

			// tilted to the left the phone steers the player to the right
			PointF before = Play.playerAt();
			phone.tilt(-8);
			phone.frames(8);
			phone.tilt(0);
			float dx = ((Play.playerAt().x - before.x) % 640 + 640) % 640;
			assertTrue("moved " + dx, dx > 0 && dx < 320);

			// the run climbs, the screen scrolls and the cockpit shows altitude/20 (with a floor
			// under the player, the run does not end in a fall before the cockpit is read)
			Play.floorUnderPlayer();
			phone.frames(240);
			float altitude = GameContext.getInstance().getAltitude();
			assertTrue(altitude > 0);
			long shown = Play.cockpitScore(phone);
			assertTrue("cockpit " + shown + " at " + altitude, shown > 0 && Math.abs(shown - altitude / 20) < 50);

			// with nothing under it the player falls and the run ends in the result
			Play.dropFloors();
			assertTrue(phone.until("SceneResult", 900));
			phone.frames(60);
			assertTrue(phone.drew("gameresult_hd"));
		} finally {
			phone.stop();
		}
	}
}
