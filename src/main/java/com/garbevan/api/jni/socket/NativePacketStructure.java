package com.garbevan.api.jni.socket;

/**
 * One UDP packet as native code reads it (SendTo) and fills it (RecvFrom).
 * The native library reads and writes these fields by name.
 */
public class NativePacketStructure {
	
	public byte[] data;
	public int length;
	public String address;
	public int port;
	public int ttl;
	
	public NativePacketStructure() {}
}
