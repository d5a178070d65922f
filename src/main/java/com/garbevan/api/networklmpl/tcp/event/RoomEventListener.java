/*
 * Callback interface for room membership notifications: join, leave and remove.
 */
package com.garbevan.api.networklmpl.tcp.event;

public interface RoomEventListener {
	public void onJoin();
	public void onLeave();
	public void onRemove();
}
