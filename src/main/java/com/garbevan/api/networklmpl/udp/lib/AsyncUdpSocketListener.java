package com.garbevan.api.networklmpl.udp.lib;

/**
 * Delegate of AsyncUdpSocket: each received packet, on the socket's callback thread, and failures.
 */
public interface AsyncUdpSocketListener {

	void onReceive(UDPPacket packet, AsyncUdpSocket socket);

	void onFaild(Exception e, AsyncUdpSocket socket);

}
