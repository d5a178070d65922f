package garbevan.suumojump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import device.Device;
import device.GLStandIn;
import garbevan.suumojump.util.BgmUtil;
import garbevan.suumojump.util.SeUtil;

/** The title's menu as a player uses it: sound, help, the Garbevan dashboard and the planet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleMenuTest {

	@Test
	public void soundHelpDashboardAndPlanetFromTheMenu() throws Exception {
		Device phone = Device.start();
		try {
			assertTrue(phone.toTitle());
			waitForMenu(phone);
			assertTrue(BgmUtil.isPlaying());

			// sound off: the BGM stops and the buttons' sound effects are silent
			phone.tap(88, 922);
			phone.frames(20);
			assertFalse(BgmUtil.isPlaying());
			shadowOf(soundPool()).clearPlayed();

			// help opens on its first page, the arrows turn the pages, back slides it out
			phone.tap(233, 922);
			phone.frames(60);
			assertTrue(visible(phone, "titlehelp_hd"));
			assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.ise01));
			phone.tap(228, 850);
			phone.frames(5);
			assertTrue(visible(phone, "titlehelp2_hd"));
			phone.tap(228, 850);	// no third page
			phone.frames(5);
			assertTrue(visible(phone, "titlehelp2_hd"));
			phone.tap(-230, 850);
			phone.frames(5);
			assertTrue(visible(phone, "titlehelp_hd"));
			phone.tap(-2, 44);
			phone.frames(60);
			assertFalse(visible(phone, "titlehelp_hd"));

			// sound on again: the BGM plays on and the next button is heard
			phone.tap(88, 922);
			phone.frames(20);
			assertTrue(BgmUtil.isPlaying());
			shadowOf(soundPool()).clearPlayed();

			// the Garbevan button opens the SDK's dashboard; back returns to the menu
			phone.tap(268, 40);
			assertTrue(phone.until("DashboardActivity", 60));
			assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.ise01));
			phone.back();
			assertTrue(phone.until("GameActivity", 30));
			assertEquals("SceneTitle", phone.sceneName());

			// the planet button opens the co-op planet over the title
			phone.frames(30);
			phone.tap(-121, 496);
			assertTrue(phone.until("ScenePlanet", 60));
			phone.frames(60);
			assertTrue(phone.drew("comsei_hd"));
			assertTrue(phone.drew("title_hd"));
		} finally {
			phone.stop();
		}
	}

	@Test
	public void offlineTheMenuHasNoPlanet() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Device phone = Device.start();
		try {
			assertTrue(phone.toTitle());
			waitForMenu(phone);
			assertFalse(phone.drew("comsei2_hd"));
			phone.tap(-121, 496);
			phone.frames(30);
			assertEquals("SceneTitle", phone.sceneName());
		} finally {
			phone.stop();
		}
	}

	/** The menu's buttons ease in at the end of the title's intro; waits until they have arrived. */
	static void waitForMenu(Device phone) {
		for (int i = 0; i < 900 && !appButtonIn(phone); i++) phone.frames(1);
		assertTrue(appButtonIn(phone));
	}

	private static boolean appButtonIn(Device phone) {
		for (GLStandIn.Sprite s : phone.sprites()) {
			if ("titlemenu_hd".equals(s.name) && s.w == 304 && Math.abs(s.y - 28) < 1) return true;
		}
		return false;
	}

	static boolean visible(Device phone, String texture) {
		for (GLStandIn.Sprite s : phone.sprites()) {
			if (texture.equals(s.name) && s.alpha > 0 && Math.abs(s.y - 480) < 1) return true;
		}
		return false;
	}

	private static SoundPool soundPool() throws Exception {
		Field f = SeUtil.class.getDeclaredField("soundPool");
		f.setAccessible(true);
		return (SoundPool) f.get(null);
	}
}
