package garbevan.suumojump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import device.Device;
import garbevan.suumojump.task.TaskLoading;
import garbevan.suumojump.util.BgmUtil;

/** The loading overlay with its tip between scenes, and the game going on after the phone was away. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadingTest {

	@Test
	public void aTipShowsWhileTheGameLoadsAndTheRunGoesOnAfterThePhoneWasAway() {
		Device phone = Device.start();
		try {
			assertTrue(phone.toTitle());
			TitleMenuTest.waitForMenu(phone);
			phone.tap(128, 272);

			// the overlay above the GL view, as the screen shows it while the game scene loads
			int w = GameActivity.txtView.getWidth(), h = GameActivity.txtView.getHeight();
			Bitmap overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Bitmap tips = BitmapFactory.decodeResource(phone.game().getResources(), R.drawable.comtips_hd_en);
			TaskLoading loading = GameContext.getInstance().taskLoading;
			boolean tipShown = false;
			long deadline = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < deadline && !(tipShown && loading.isEnd())) {
				shadowOf(Looper.getMainLooper()).idle();
				overlay.eraseColor(Color.TRANSPARENT);
				GameActivity.txtView.draw(new Canvas(overlay));
				// the tip's window lies along the bottom of the screen
				if (overlay.getPixel(10, h - 230) == tips.getPixel(10, 10)) tipShown = true;
			}
			assertTrue(tipShown);
			assertTrue(phone.until("SceneGame", 60));
			phone.frames(5);
			overlay.eraseColor(Color.TRANSPARENT);
			GameActivity.txtView.draw(new Canvas(overlay));
			assertEquals(0, Color.alpha(overlay.getPixel(10, h - 230)));

			// the countdown ends and the player jumps; then the phone goes to its home screen and back
			PauseTest.waitForCountdown(phone);
			phone.game().startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
			phone.step();
			assertFalse(phone.lastOtherApp() == null);
			assertEquals(GameActivity.class, phone.foreground().getClass());
			phone.frames(10);
			assertEquals("SceneGame", phone.sceneName());
			assertTrue(BgmUtil.isPlaying());
			assertTrue(PauseTest.playerMoves(phone));
		} finally {
			phone.stop();
		}
	}

	@Test
	public void loadingLastsUntilTheThirdFrameIsDrawnThenFadesOut() {
		TaskLoading loading = new TaskLoading();
		assertTrue(loading.isEnd());
		loading.init();
		loading.setLoading(false);
		loading.setLoading(false);
		for (int i = 0; i < 40; i++) loading.move();
		assertTrue(loading.isLoading());
		assertFalse(loading.isEnd());

		loading.setLoading(false);
		assertFalse(loading.isLoading());
		for (int i = 0; i < 11; i++) loading.move();
		assertFalse(loading.isEnd());
		loading.move();
		assertTrue(loading.isEnd());
	}
}
