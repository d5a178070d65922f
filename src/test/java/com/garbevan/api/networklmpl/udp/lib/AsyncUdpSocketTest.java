package com.garbevan.api.networklmpl.udp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** UDP between two sockets through the native library (libplugins). */
@RunWith(RobolectricTestRunner.class)
public class AsyncUdpSocketTest {

	static class Received implements AsyncUdpSocketListener {
		final LinkedBlockingQueue<UDPPacket> packets = new LinkedBlockingQueue<UDPPacket>();

		@Override
		public void onReceive(UDPPacket packet, AsyncUdpSocket socket) {
			packets.add(packet);
		}

		@Override
		public void onFaild(Exception e, AsyncUdpSocket socket) {}
	}

	@Test
	public void datagramArrivesWithSenderAddressAndPort() throws Exception {
		Received toA = new Received();
		Received toB = new Received();
		AsyncUdpSocket a = new AsyncUdpSocket(toA);
		AsyncUdpSocket b = new AsyncUdpSocket(toB);
		// as the service does toward its server, a first send gives b its port
		b.sendDummy("127.0.0.1", 9);
		assertTrue(b.getPort() > 0);

		a.send("hello", "127.0.0.1", b.getPort());
		UDPPacket p = toB.packets.poll(5, TimeUnit.SECONDS);
		assertNotNull(p);
		assertEquals("hello", new String(p.data));
		assertEquals("127.0.0.1", p.ipv4);
		assertEquals(a.getPort(), p.port);

		// the reported address and port reach the sender back
		b.send(new byte[] {1, 2, 3}, p.ipv4, p.port, 64);
		UDPPacket q = toA.packets.poll(5, TimeUnit.SECONDS);
		assertNotNull(q);
		assertEquals(3, q.data.length);
		assertEquals(b.getPort(), q.port);
	}
}
