/*
 * Holds two static DatagramListener slots; open and close do nothing.
 */
package com.garbevan.api.networklmpl.udp;

public class UDPBackchannel {
	public static DatagramListener fromServer,fromPeer;
	
	public static void open(){
		
	}
	
	public static void close(){
		
	}
}
