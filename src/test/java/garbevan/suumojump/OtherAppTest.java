package garbevan.suumojump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import device.Device;
import device.GLStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherAppTest {

	@Test
	public void theAppPageOpensTheStoreAndSlidesOutWhenClosed() {
		Device phone = Device.start();
		try {
			assertTrue(phone.toTitle());
			// the app button slides in from below the screen at the end of the title's intro
			for (int i = 0; i < 900 && !appButtonAt28(phone); i++) phone.frames(1);
			phone.tap(-170, 28);
			phone.frames(60);
			assertTrue(pagePositions(phone, 1).size() > 0);

			phone.tap(200, 768);	// the store area
			phone.frames(30);
			assertEquals("market://search?q=pname:garbevan.suumojump", phone.lastOtherApp().getDataString());
			assertTrue(!GameContext.getInstance().isAndroidmarket());

			// back from the store the game runs on; the back area slides the page out
			phone.tap(-224, 912);
			assertTrue(pagePositions(phone, 40).size() >= 2);
			assertEquals(0, pagePositions(phone, 1).size());
			assertEquals("SceneTitle", phone.sceneName());
		} finally {
			phone.stop();
		}
	}

	private static boolean appButtonAt28(Device phone) {
		for (GLStandIn.Sprite s : phone.sprites()) {
			if ("titlemenu_hd".equals(s.name) && s.w == 304 && Math.abs(s.y - 28) < 1) return true;
		}
		return false;
	}

	/** The heights at which the next frames draw the app page visibly. */
	private static Set<Float> pagePositions(Device phone, int frames) {
		Set<Float> ys = new HashSet<Float>();
		for (int i = 0; i < frames; i++) {
			phone.frames(1);
			for (GLStandIn.Sprite s : phone.sprites()) {
				if ("titleapp_hd".equals(s.name) && s.alpha > 0) ys.add(s.y);
			}
		}
		return ys;
	}
}
