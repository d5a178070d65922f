/*
 * Checks that KeepNATTable sends one command as soon as a connection is available, then one more
 * every 10 s on the main looper. After 30 s of looper time there are 4 sends, the last being
 * "noop".
 */
package com.garbevan.api.networklmpl.udp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garbevan.api.networklmpl.udp.lib.UDPPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The NAT mapping toward the server is kept open by a noop every 10 s. */
@RunWith(RobolectricTestRunner.class)
public class KeepNATTableTest {

	@Test
	public void noopEveryTenSeconds() {
		final List<String> sent = new ArrayList<String>();
		UDPConnection connection = new UDPConnection() {
			public void sendMessageToServer(String command) { sent.add(command); }
			public void sendDataToPeer(UDPPacket packet) {}
			public String getLocalIPv4() { return "127.0.0.1"; }
			public int getLocalPort() { return 0; }
		};
		// The first send happens inside onAvailable, before the looper runs.
		new KeepNATTable().onAvailable(connection);
		assertEquals(1, sent.size());
		// idleFor advances the looper clock, firing the sends due at 10, 20 and 30 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(4, sent.size());
		assertEquals("noop", sent.get(3));
	}
}
