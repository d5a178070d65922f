package com.garbevan.api.networklmpl.udp.lib;

import java.util.concurrent.ThreadFactory;

/**
 * Makes daemon threads, so the socket threads never keep the process alive.
 */
public class DaemonThreadFactory implements ThreadFactory {

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r);
		thread.setDaemon(true);
		return thread;
	}

}
