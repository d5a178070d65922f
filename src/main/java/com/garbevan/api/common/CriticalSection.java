/*
 * Blocks callers in enter until fewer than max (1) holders remain, so at most one thread is
 * between enter and leave. leave frees the slot and wakes one waiter.
 */
package com.garbevan.api.common;

public class CriticalSection {
	private int semaphore;
	private static int max = 1;
	private Object sem = new Object();
	
	public void enter() {
		// wait/notify require holding the monitor of sem
		synchronized(sem) {
			boolean interrupted = false;
			while( semaphore >= max ) {
				try {
					sem.wait();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			semaphore++;
			if( interrupted ) {
				Thread.currentThread().interrupt();
			}
		}
	}
	
	public void leave() {
		synchronized(sem) {
			if( semaphore > 0 ) {
				semaphore--;
				sem.notify();
			}
		}
	}
}
