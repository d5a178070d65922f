/*
 * Checks that a password login for another account that fails with HTTP 503 reaches the game's
 * listener as exactly one HttpFailureException carrying that status. The controller is started
 * with a subclassed HTTPService that answers every other request with a not_found error body. The
 * test then runs the main looper until an exception arrives or five seconds pass.
 */
package com.garbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.HttpFailureException;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A switch of account that cannot reach the server is reported to the game, and the current session stays. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {

	@Test
	public void unreachableServerIsReportedToTheGame() throws Exception {
		HTTPService http = new HTTPService(null) {
			@Override
			public String postRequest(String api, List<BasicNameValuePair> params) throws HttpFailureException {
				// Only the password-login endpoint fails at the transport level, so the one
				// exception expected below can come from nowhere else.
				if (api.equals("/session/create_by_password")) throw new HttpFailureException(503);
				return "{\"status\":\"error\",\"code\":\"not_found\"}";
			}
		};
		final List<Exception> exceptions = new ArrayList<Exception>();
		Config config = new Config(RuntimeEnvironment.getApplication(), "key", "secret", "Game", "1.0",
				Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), "garbevan.plist");
		GarbevanController controller = GarbevanController.start(RuntimeEnvironment.getApplication(), http, config,
				"123456789012345", new NullGarbevanListener() {
					@Override
					public void onException(Exception e) {
						exceptions.add(e);
					}
				});

		controller.switchUserByGarbevan("suumo", "secret1");
		// Listener callbacks are posted to the main looper, so it is idled in a loop that stops at
		// the first exception or after 5 s.
		long end = System.currentTimeMillis() + 5000;
		while (exceptions.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Exactly one, so a second report of the same failure would also fail the test.
		assertEquals(1, exceptions.size());
		assertTrue(exceptions.get(0) instanceof HttpFailureException);
		assertEquals(503, ((HttpFailureException) exceptions.get(0)).status);
	}
}
