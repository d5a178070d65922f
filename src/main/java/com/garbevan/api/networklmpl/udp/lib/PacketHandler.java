package com.garbevan.api.networklmpl.udp.lib;

import java.util.LinkedList;

/**
 * A thread body that waits for queued packets and hands each, in order, to handlePacket. The UDP
 * socket queues UDPPackets, the Bluetooth socket (through its own PacketHandler) BluetoothPackets.
 */
public abstract class PacketHandler<P> implements Runnable {

	private LinkedList<P> queue;
	protected PacketEventListener listener;

	public PacketHandler(PacketEventListener listener) {
		super();
		this.queue = new LinkedList<P>();
		this.listener = listener;
	}

	public final void addToQueue(P packet) {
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

	public abstract void handlePacket(P packet);

	@Override
	public void run() {
		LinkedList<P> queueCopy = null;
		while (true) {
			if (Thread.interrupted()) {
				return;
			}
			synchronized (queue) {
				try {
					while (queue.size() == 0) {
						queue.wait();
					}
					queueCopy = new LinkedList<P>(queue);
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
