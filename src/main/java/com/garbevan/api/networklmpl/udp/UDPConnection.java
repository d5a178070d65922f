/*
 * Sends text to the server or packets to peers, and reports the local IPv4 address and port.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.api.networklmpl.udp.lib.UDPPacket;

public interface UDPConnection {
	void sendMessageToServer(String command);
	void sendDataToPeer(UDPPacket packet);
	String getLocalIPv4();
	int getLocalPort();
}
