package com.garbevan.api.networklmpl.bluetooth;

import java.util.LinkedList;

import com.garbevan.api.networklmpl.udp.lib.PacketEventListener;

public abstract class PacketHandler implements Runnable {

	private LinkedList<BluetoothPacket> queue;
	protected PacketEventListener listener;

	public PacketHandler(PacketEventListener listener) {
		super();
		this.queue = new LinkedList<BluetoothPacket>();
		this.listener = listener;
	}

	public final void addToQueue(BluetoothPacket packet) {
		synchronized (queue) {
			try {
				if (packet != null && queue != null) {
					queue.add(packet);
				}
			} finally {
				queue.notifyAll();
			}
		}
	}

	protected boolean jobDone() {
		synchronized (queue) {
			return queue.isEmpty();
		}
	}

	public abstract void handlePacket(BluetoothPacket packet);



	@Override
	public void run() {
		LinkedList<BluetoothPacket> queueCopy = null;
		while (true) {
			if (Thread.interrupted()) {
				return;
			}
			synchronized (queue) {
				try {
					while (queue.size() == 0) {
						queue.wait();
					}
					queueCopy = (LinkedList<BluetoothPacket>) queue.clone();
					queue.clear();
				} catch (InterruptedException e) {
					// keep the interrupt so the loop stops on its next check
					Thread.currentThread().interrupt();
				} finally {
					queue.notifyAll();
				}
			}
			while (queueCopy != null && queueCopy.size() > 0) {
				handlePacket(queueCopy.removeFirst());
			}
			if (queueCopy != null) {
				queueCopy.clear();
				queueCopy = null;
			}
		}
	}

}
