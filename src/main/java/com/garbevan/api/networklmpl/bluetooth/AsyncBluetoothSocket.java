/*
 * Wraps a connected Bluetooth socket in three background tasks. The reader decodes length-prefixed
 * packets and queues them on the callback task, which hands each one to the listener's onReceive.
 * The sender writes queued outgoing packets. All three loop while isopen is true. close clears
 * isopen, waits for the sender to drain, then stops the tasks and the socket. Any I/O error closes
 * the socket and reports it through onFail.
 */
package com.garbevan.api.networklmpl.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.garbevan.api.networklmpl.udp.lib.DaemonThreadFactory;
import com.garbevan.api.networklmpl.udp.lib.PacketEventListener;

public class AsyncBluetoothSocket implements PacketEventListener {
	
	/**
	 * Size of the receive buffer; a packet's length prefix must not exceed it.
	 */
	public final int PACKET_SIZE = 9216;
	
	private BluetoothSocket socket;
	private boolean isopen;
	private AsyncBluetoothSocketListener delegate;

	private Callback callback;
	private Sender   sender;
	private Reader   reader;

	private ExecutorService exec;

	/**
	 * Both arguments are required; all three tasks start at once. The executor's shutdown refuses
	 * further tasks but lets these run until close calls shutdownNow.
	 */
	public AsyncBluetoothSocket(BluetoothSocket socket,
			AsyncBluetoothSocketListener listner)
			throws NullPointerException {
		super();
		if (listner == null) {
			throw new NullPointerException(
					"AsyncBluetoothSocketListner is null in AsyncUdpSocket().");
		}
		if (socket == null) {
			throw new NullPointerException(
					"BluetoothSocket is null in AsyncUdpSocket().");
		}
		this.delegate = listner;
		this.socket = socket;
		this.isopen = true;
		this.callback = new Callback(this);
		this.reader   = new Reader(this);
		this.sender   = new Sender(this);
		this.exec     = Executors.newCachedThreadPool(new DaemonThreadFactory());
		
		exec.execute(callback);
		exec.execute(reader);
		exec.execute(sender);
		exec.shutdown();
	}

	/**
	 * The queued copy gets its own packet object but shares the caller's data array, so that array
	 * must not change until it is sent.
	 */
	public void send(BluetoothPacket packet) {
		if (isopen) {
			sender.addToQueue(BluetoothPacket.duplicate(packet));
		} else {
			Log.e("AsyncBluetoothSocket", "Socket closed.");
		}
	}

	/**
	 * Closes first, so isopen is already false when the listener hears of the failure.
	 */
	@Override
	public void handleIOException(IOException e) {
		Log.e("AsyncBluetoothSocket", "Shut down due to I/O excpetions." + e.getLocalizedMessage());
		close();
		delegate.onFail(e, this);
	}

	/**
	 * Returns at once; the flush and teardown run on a separate thread. That thread spins until
	 * allSent, which needs isopen false, so clearing the flag must come first.
	 */
	public void close() {
		isopen = false;

		new Thread() {
			@Override
			public void run() {
				while (!sender.allSent()) Thread.yield();

				// Interrupts the reader, sender and callback tasks still blocked or looping.
				exec.shutdownNow();
				try {
					socket.close();
				} catch (IOException e) {
					Log.e("AsyncBluetoothSocket", "Error occurs when closing socket: " + e.getLocalizedMessage());
				}
			}
		}.start();
	}

	public boolean connected() {
		return isopen;
	}
	
	/**
	 * Runs listener callbacks on their own task, so a slow onReceive does not stall reading from
	 * the socket.
	 */
	class Callback extends PacketHandler {
		public Callback(PacketEventListener listener) {
			super(listener);
		}

		@Override
		public void handlePacket(BluetoothPacket packet) {
			delegate.onReceive(packet);
		}
	}
	
	class Reader implements Runnable {

		private PacketEventListener listener;

		public Reader(PacketEventListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			BluetoothPacket packet;
			byte raw[] = new byte[PACKET_SIZE];
			while (isopen) {
				// Receive from socket
				try {
					// A read can return part of a packet or more than one, so each packet comes
					// after its length in two bytes, as the Sender writes it.
					DataInputStream istream = new DataInputStream(socket.getInputStream());
					// A first byte of -1 means end of stream, so the peer has closed the link.
					int len = istream.read();
					if (len < 0) {
						listener.handleIOException(new IOException("Connection closed by remote side."));
						break;
					}
					// Two-byte big-endian length: bytes 0x01 then 0x2C give 256 + 44 = 300.
					len = len << 8 | istream.readUnsignedByte();
					// Blocks until the whole packet body has arrived, however many reads that
					// takes.
					istream.readFully(raw, 0, len);
					packet = BluetoothPacket.pack(raw, 0, len);
					callback.addToQueue(packet);

				} catch (IOException e) {
					// the connection is gone: closing ends this loop, and the delegate is told
					listener.handleIOException(e);
				}
			}
		}

	}

	class Sender extends PacketHandler {

		public Sender(PacketEventListener listener) {
			super(listener);
		}

		@Override
		public void handlePacket(BluetoothPacket packet) {
			try {
				DataOutputStream ostream = new DataOutputStream(socket.getOutputStream());
				byte[] bytes = packet.unpack();
				// writeShort puts the high byte first, matching how the reader rebuilds the
				// length.
				ostream.writeShort(bytes.length);
				ostream.write(bytes);
				ostream.flush();
			} catch (IOException e) {
				Log.i("AsyncBluetoothSocket", "Sender error");
				listener.handleIOException(e);
				close();
			}
		}

		/**
		 * True only once the socket is closing and the queue reports its work done.
		 */
		public boolean allSent() {
			return !isopen && jobDone();
		}
		
		
	}

}
