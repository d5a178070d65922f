/*
 * Carries a datagram payload, a textual IPv4 address, a port and a ttl, and converts to and from
 * java.net.DatagramPacket. pack resolves ipv4 and returns null when that fails. unpack copies the
 * received bytes into a new array.
 */
package com.garbevan.api.networklmpl.udp.lib;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class UDPPacket {

    public byte[] data;
    public String ipv4;
    public int port;
    
    public int ttl = 64;
    
    public DatagramPacket pack() {
    	byte[] _data = data;
    	int dataLength = data.length;
    	
        DatagramPacket packet = null;
        try {
            packet = new DatagramPacket(_data, dataLength, InetAddress.getByName(ipv4), port);
        } catch (UnknownHostException e) {
        	Log.e("UDPPacket", e.toString());
        }
        return packet;
    }

    
    public void unpack(DatagramPacket packet) {
    	int packetLength = packet.getLength();
    	byte[] packetData = packet.getData();
    	
    	data = new byte[packetLength];
    	
    	// The copy keeps data from sharing the packet's buffer, so reusing that buffer later
    	// cannot change it.
    	System.arraycopy(packetData, 0, data, 0, packetLength);
    	
        ipv4 = packet.getAddress().getHostAddress();
        port = packet.getPort();
    }
}
