package com.garbevan.api.networklmpl.tcp.lib;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A text socket that sends and receives one line per message in the given charset.
 * start connects on the calling thread and throws when it cannot. A reader thread then hands each
 * received line to onRecvLine. onConnect, onRecvLine, onError and onDisconnect all run on the Looper
 * given to start; onDisconnect runs once per connection, whether stop was called or the other side
 * closed.
 */
public abstract class SocketManager {

	private static final int CONNECT_TIMEOUT = 10000;

	private Handler handler;
	private Socket socket;
	private Writer writer;
	private boolean closed;

	public void start(Looper looper, String threadName, String host, int port, String charset) throws IOException {
		handler = new Handler(looper);
		final Socket s = new Socket();
		s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
		final BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), charset));
		synchronized (this) {
			socket = s;
			writer = new OutputStreamWriter(s.getOutputStream(), charset);
			closed = false;
		}
		handler.post(new Runnable() {
			public void run() {
				onConnect();
			}
		});

		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						final String received = line;
						handler.post(new Runnable() {
							public void run() {
								onRecvLine(received);
							}
						});
					}
					disconnect(s, "Closed by the other side.");
				} catch (IOException e) {
					// A read that fails because stop closed the socket is no error.
					if (!isClosed(s)) {
						postError(e);
					}
					disconnect(s, e.toString());
				}
			}
		}, threadName);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Writes the line and its terminator; flush sends it at once. A failed write is reported
	 * through onError and ends the connection.
	 */
	public void sendLine(boolean flush, String line) {
		Socket s;
		synchronized (this) {
			s = socket;
			try {
				if (writer == null || closed) {
					throw new IOException("Socket is not connected.");
				}
				writer.write(line);
				writer.write("\n");
				if (flush) {
					writer.flush();
				}
				return;
			} catch (IOException e) {
				postError(e);
			}
		}
		if (s != null) {
			disconnect(s, "Send failed.");
		}
	}

	public void stop(String reason) {
		Socket s;
		synchronized (this) {
			s = socket;
		}
		if (s != null) {
			disconnect(s, reason);
		}
	}

	private synchronized boolean isClosed(Socket s) {
		return s != socket || closed;
	}

	private void disconnect(Socket s, final String reason) {
		synchronized (this) {
			if (isClosed(s)) {
				return;
			}
			closed = true;
			writer = null;
		}
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
		handler.post(new Runnable() {
			public void run() {
				onDisconnect(reason);
			}
		});
	}

	private void postError(final Throwable e) {
		handler.post(new Runnable() {
			public void run() {
				onError(e);
			}
		});
	}

	protected abstract void onConnect();

	protected abstract void onRecvLine(String line);

	protected abstract void onDisconnect(String msg);

	protected abstract void onError(Throwable e);

}
