package garbevan.suumojump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbevan.GarbevanController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import device.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startReachesTheTitleWithTheSdkLoggedIn() {
		Device phone = Device.start();
		try {
			// the SDK's intro for a guest comes in front after login; the player closes it
			assertTrue(phone.until("IntroActivity", 600));
			assertTrue(phone.toTitle());
			phone.frames(30);
			assertTrue(GarbevanController.getInstance().isLogin());
			// the title draws from the image archive the start downloaded
			assertTrue(phone.drew("title_hd"));
			assertEquals(GameActivity.class, phone.foreground().getClass());
		} finally {
			phone.stop();
		}
	}
}
