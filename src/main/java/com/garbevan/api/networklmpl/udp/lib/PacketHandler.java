package com.garbevan.api.networklmpl.udp.lib;

import java.util.LinkedList;

/**
 * A thread body that waits for queued packets and hands each, in order, to handlePacket.
 */
public abstract class PacketHandler implements Runnable {

	private LinkedList<UDPPacket> queue;
	protected PacketEventListener listener;

	public PacketHandler(PacketEventListener listener) {
		super();
		this.queue = new LinkedList<UDPPacket>();
		this.listener = listener;
	}

	public final void addToQueue(UDPPacket packet) {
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

	public abstract void handlePacket(UDPPacket packet);

	@Override
	public void run() {
		LinkedList<UDPPacket> queueCopy = null;
		while (true) {
			if (Thread.interrupted()) {
				return;
			}
			synchronized (queue) {
				try {
					while (queue.size() == 0) {
						queue.wait();
					}
					queueCopy = (LinkedList<UDPPacket>) queue.clone();
					queue.clear();
				} catch (InterruptedException e) {
					// keep the interrupt so the loop stops on its next check
					Thread.currentThread().interrupt();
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
