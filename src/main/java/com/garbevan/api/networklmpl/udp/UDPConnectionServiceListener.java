package com.garbevan.api.networklmpl.udp;

import com.garbevan.api.networklmpl.udp.lib.UDPPacket;

/**
 * Registered on UDPConnectionService: told when the socket can be used, and handed every packet,
 * split into those from the server and those from peers.
 */
public interface UDPConnectionServiceListener {

	void onAvailable(UDPConnection connection);

	void onReceiveFromPeer(UDPPacket packet, UDPConnection connection);

	void onReceiveFromServer(UDPPacket packet, UDPConnection connection);

	void onError(Exception e);

}
