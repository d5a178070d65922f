package garbevan.suumojump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import device.Device;
import device.GLStandIn;

/** The cockpit's pause button during a run: restart goes on with the run, end goes to the title. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PauseTest {

	@Test
	public void restartGoesOnWithTheRunAndEndReturnsToTheTitle() {
		Device phone = Device.start();
		try {
			assertTrue(phone.toTitle());
			TitleMenuTest.waitForMenu(phone);
			phone.tap(128, 272);
			assertTrue(phone.until("SceneGame", 600));

			// during the countdown the cockpit is not open yet: its pause button does nothing
			for (int i = 0; i < 900 && !phone.drew("gamecount_hd"); i++) phone.frames(1);
			phone.tap(220, 924);
			phone.frames(5);
			assertEquals("SceneGame", phone.sceneName());
			waitForCountdown(phone);

			phone.tap(220, 924);
			assertTrue(phone.until("ScenePause", 30));
			phone.frames(30);
			// the run stands still under the panel
			float y = playerY(phone);
			assertFalse(Float.isNaN(y));
			phone.frames(20);
			assertEquals(y, playerY(phone), 0);

			phone.tap(1, 480);	// restart
			assertTrue(phone.until("SceneGame", 60));
			// the run goes on from where it stood; a fall then would end it before the next pause
			Play.floorUnderPlayer();
			assertTrue(playerMoves(phone));
			// the button works again once the cockpit has slid back in; it is pressed at once,
			// as the run may soon end in a fall
			for (int i = 0; i < 30 && !"ScenePause".equals(phone.sceneName()); i++) phone.tap(220, 924);
			assertTrue(phone.until("ScenePause", 30));
			phone.frames(30);
			phone.tap(1, 400);	// end
			assertTrue(phone.until("SceneTitle", 200));
			phone.frames(60);
			assertTrue(phone.drew("title_hd"));
		} finally {
			phone.stop();
		}
	}

	/** Waits until the countdown has come and then not been drawn for 30 frames. */
	static void waitForCountdown(Device phone) {
		for (int i = 0; i < 900 && !phone.drew("gamecount_hd"); i++) phone.frames(1);
		for (int i = 0, gone = 0; i < 900 && gone < 30; i++) {
			phone.frames(1);
			gone = phone.drew("gamecount_hd") ? 0 : gone + 1;
		}
	}

	static boolean playerMoves(Device phone) {
		float y = playerY(phone);
		for (int i = 0; i < 60; i++) {
			phone.frames(1);
			float now = playerY(phone);
			if (!Float.isNaN(now) && now != y) return true;
		}
		return false;
	}

	static float playerY(Device phone) {
		for (GLStandIn.Sprite s : phone.sprites()) {
			if ("gamechara_hd".equals(s.name)) return s.y;
		}
		return Float.NaN;
	}
}
