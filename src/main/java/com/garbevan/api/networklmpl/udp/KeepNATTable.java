/*
 * Keeps the NAT mapping toward the server open. When a connection becomes available, it sends
 * "noop" at once, then every 10 seconds on the main thread. The other callbacks ignore their
 * input.
 */
package com.garbevan.api.networklmpl.udp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garbevan.api.networklmpl.udp.lib.UDPPacket;

public class KeepNATTable implements UDPConnectionServiceListener {
	
	// Shared by all instances, so the heartbeat of a replaced listener ends when the next one starts.
	private static Handler handler;

	@Override
	public void onAvailable(final UDPConnection connection) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		// Cancelling first leaves only one heartbeat running, even when onAvailable fires again on
		// the same instance.
		handler.removeCallbacksAndMessages(null);
		connection.sendMessageToServer("noop");
		handler.postDelayed(new Runnable() {
			public void run() {
				connection.sendMessageToServer("noop");
				handler.postDelayed(this, 10000);
				Log.i("UDP","Heartbeart : noop");
			}
		}, 10000);
	}

	@Override
	public void onReceiveFromPeer(UDPPacket packet, UDPConnection connection) {
	}

	@Override
	public void onReceiveFromServer(UDPPacket packet, UDPConnection connection) {
	}

	@Override
	public void onError(Exception e) {
	}

}
