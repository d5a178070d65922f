/*
 * Runs the TCP back channel against a local ServerSocket acting as the server. A TCPEventObserver
 * for session "s1" is registered in the channel's static observer list and forwards events to an
 * Events recorder. The open helper clears earlier observers, registers the new one and opens the
 * channel. The tests then accept the socket, read the lines the client writes and write lines
 * back. Callbacks reach Events through the main looper, so idleUntil idles it while polling a
 * condition for up to 5 s.
 */
package com.garbevan.api.networklmpl.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** The back channel as the controller opens it: one text line per message each way, over a local socket. */
@RunWith(RobolectricTestRunner.class)
public class TCPBackChannelTest {

	/**
	 * Counts connects and disconnects and keeps the received lines in arrival order, for the Until
	 * conditions to read.
	 */
	static class Events implements TCPBackChannelListener {
		final List<String> lines = new ArrayList<String>();
		int connects;
		int disconnects;

		public void onConnect(TCPConnection connection) { connects++; }
		public void onDisconnect() { disconnects++; }
		public void onError(String errorMessage) {}
		public void onReceive(String message, TCPConnection connection) { lines.add(message); }
	}

	/**
	 * A condition for idleUntil, checked again after each idle of the main looper.
	 */
	abstract static class Until {
		abstract boolean done();
	}

	/** Observers hear the socket on the main looper, so it is run while waiting. */
	static void idleUntil(Until until) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (until.done()) return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	private Events open(ServerSocket server) {
		final Events events = new Events();
		TCPEventObserver observer = new TCPEventObserver("s1");
		observer.registerListener("test", events);
		// Observers are static on TCPBackChannel, so those registered by an earlier test are
		// cleared before this one goes in.
		TCPBackChannel.removeAllObservers();
		TCPBackChannel.registerObserver(TCPEventObserver.class.getName(), observer);
		TCPBackChannel.open("127.0.0.1", server.getLocalPort());
		return events;
	}

	@Test
	public void linesBothWaysThenServerClose() throws Exception {
		// Port 0 lets the system pick a free port; a backlog of 1 is enough for the single
		// connection.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// Without the timeout, accept would block forever if the channel never connected.
		server.setSoTimeout(5000);
		final Events events = open(server);
		Socket peer = server.accept();
		peer.setSoTimeout(5000);
		BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
		Writer out = new OutputStreamWriter(peer.getOutputStream(), "UTF-8");

		idleUntil(new Until() { boolean done() { return events.connects == 1; } });
		// the observer introduces the session as soon as it hears of the connection
		assertEquals("observe s1", in.readLine());
		TCPBackChannel.getInstance().sendMessage("touch");
		assertEquals("touch", in.readLine());

		// Two lines in one write, the first ended by CRLF and the second by LF with non-ASCII
		// text. The client must split on both endings and decode UTF-8 for the assertions below to
		// hold.
		out.write("{\"status\":\"ok\"}\r\nsuumo \u00e9t\u00e9\n");
		out.flush();
		idleUntil(new Until() { boolean done() { return events.lines.size() == 2; } });
		assertEquals("{\"status\":\"ok\"}", events.lines.get(0));
		assertEquals("suumo \u00e9t\u00e9", events.lines.get(1));

		peer.close();
		// A close from the server side must be reported once as a disconnect.
		idleUntil(new Until() { boolean done() { return events.disconnects == 1; } });
		server.close();
	}

	@Test
	public void disconnectClosesTheSocketSilently() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(5000);
		final Events events = open(server);
		Socket peer = server.accept();
		peer.setSoTimeout(5000);
		BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
		idleUntil(new Until() { boolean done() { return events.connects == 1; } });
		assertEquals("observe s1", in.readLine());

		TCPBackChannel.disconnect();
		// readLine returns null once the client has closed its end of the socket.
		assertNull(in.readLine());
		// whoever stops the channel handles the loss; its observers, which the next open may
		// already have replaced, hear nothing of it, even on a second stop
		TCPBackChannel.disconnect();
		// Gives any stray callback time to be posted before the looper is idled and the count is
		// checked.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, events.disconnects);
		peer.close();
		server.close();
	}
}
