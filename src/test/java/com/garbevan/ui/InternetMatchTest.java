package com.garbevan.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.garbevan.Config;
import com.garbevan.GarbevanActivity;
import com.garbevan.GarbevanController;
import com.garbevan.api.networklmpl.udp.UDPController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InternetMatchTest {

	public static class Example extends GarbevanActivity {
		@Override
		protected Config getGameConfig() {
			Config config = new Config(getApplicationContext(), "game-key", "game-secret", "Example", "1.0", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "garbevan.plist");
			config.setInternetMatchEnabled(true);
			return config;
		}
	}

	interface Condition {
		boolean holds();
	}

	static void waitFor(String what, long ms, Condition c) throws InterruptedException {
		long end = System.nanoTime() + ms * 1000000L;
		while (!c.holds()) {
			assertTrue("timed out waiting for " + what, System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	static GarbevanController boot(String udid) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(udid);
		Robolectric.buildActivity(Example.class).setup();
		final GarbevanController con = GarbevanController.getInstance();
		waitFor("login and NAT check", 30000, new Condition() {
			public boolean holds() {
				return con.isLogin() && UDPController.getSelfPeer() != null && con.getNatCheck().isChecked();
			}
		});
		return con;
	}

	@Test
	public void boots() throws Exception {
		ShadowLog.stream = System.out;
		server.Servers.start();
		boot("350000000000001");
	}
}
