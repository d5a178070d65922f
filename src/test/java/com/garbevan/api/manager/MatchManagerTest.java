/*
 * Checks what MatchManager.finish posts. A Recorder subclass of HTTPService queues the parameters
 * of each /match/finish request, and the test reads them back one call at a time. Each request
 * must carry the users joined by a comma and exactly one dedup_counter. Its verifier must be the
 * SHA-1 hex of "secret", the session "sess" and that counter concatenated. Two calls in a row must
 * send consecutive counters.
 */
package com.garbevan.api.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.garbevan.Config;
import com.garbevan.GarbevanController;
import com.garbevan.NullGarbevanListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A match result is accepted only when its verifier hashes the very dedup_counter sent with it. */
@RunWith(RobolectricTestRunner.class)
public class MatchManagerTest {

	/** Keeps the match requests instead of posting them, and answers every request with an error. */
	static class Recorder extends HTTPService {
		/**
		 * A blocking queue lets the test wait, with a timeout, for each request, rather than
		 * assume finish has posted before it returns.
		 */
		final LinkedBlockingQueue<List<BasicNameValuePair>> finishes = new LinkedBlockingQueue<List<BasicNameValuePair>>();

		Recorder() {
			super(null);
		}

		@Override
		public String postRequest(String api, List<BasicNameValuePair> params) {
			if (api.equals("/match/finish")) finishes.add(params);
			return "{\"status\":\"error\",\"code\":\"not_found\"}";
		}
	}

	/**
	 * Collects every value under the name in order, so a duplicated parameter shows up as two
	 * entries instead of being hidden.
	 */
	static List<String> values(List<BasicNameValuePair> params, String name) {
		List<String> found = new ArrayList<String>();
		for (BasicNameValuePair p : params) {
			if (p.getName().equals(name)) found.add(p.getValue());
		}
		return found;
	}

	static String sha1Hex(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
			// b & 0xff turns a negative byte such as -1 into 255, printed "ff", so each byte is
			// exactly two lowercase hex digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	@Test
	public void finishSendsOneCounterThatTheVerifierHashes() throws Exception {
		Recorder http = new Recorder();
		Config config = new Config(RuntimeEnvironment.getApplication(), "key", "secret", "Game", "1.0",
				Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), "garbevan.plist");
		GarbevanController.start(RuntimeEnvironment.getApplication(), http, config, "123456789012345", new NullGarbevanListener());
		MatchManager manager = new MatchManager(http, "sess", "secret");

		int[] counters = new int[2];
		for (int i = 0; i < 2; i++) {
			manager.finish("room1", Arrays.asList("a", "b"), Arrays.asList(10, -10), Arrays.asList(50L, 20L), new NullMatchManagerListener(new NullGarbevanListener()));
			// A null here means no /match/finish request arrived within 5 s.
			List<BasicNameValuePair> params = http.finishes.poll(5, TimeUnit.SECONDS);
			assertNotNull(params);
			assertEquals(Arrays.asList("a,b"), values(params, "users"));
			List<String> sent = values(params, "dedup_counter");
			assertEquals(1, sent.size());
			counters[i] = Integer.parseInt(sent.get(0));
			// For example, a counter of 7 must come with sha1Hex("secretsess7") as its only
			// verifier.
			assertEquals(Arrays.asList(sha1Hex("secretsess" + counters[i])), values(params, "verifier"));
		}
		// each request uses up exactly one counter value
		assertEquals(counters[0] + 1, counters[1]);
	}
}
