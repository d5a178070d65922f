/*
 * Callback interface for two match notifications: the match starts or finishes.
 */
package com.garbevan.api.networklmpl.tcp.event;

public interface MatchEventListener {
	public void onStart();
	public void onFinish();
}
