package com.garbevan.api.networklmpl.udp;

import com.garbevan.Peer;

/**
 * Receives the reliable packets of a peer, in sequence order.
 */
interface ReliableConnectorListener {

	void onReceiveData(Peer peer, P2PPacket packet);

}
