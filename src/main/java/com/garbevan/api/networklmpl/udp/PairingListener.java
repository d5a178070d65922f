/*
 * Callbacks for a pairing: start, result code, timeout, failure text, finished Peer.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.Peer;

public interface PairingListener {
	public void onResult(Pairing pairing, int result);
	public void onTimeout();
	public void onFail(String log);
	public void onDone(Peer peer);
	public void onStartPairing();
}
