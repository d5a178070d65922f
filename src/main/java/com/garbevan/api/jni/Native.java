/*
 * Loads the native library once, from the static initializer, and exposes its UDP socket functions
 * as static native methods. isAvailable becomes true only after a successful load. A failure is
 * caught and logged, and calling a native method afterwards raises UnsatisfiedLinkError.
 */
package com.garbevan.api.jni;

import com.garbevan.api.jni.socket.NativePacketStructure;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

/**
 * Native is a JNI interface.
 *
 */
public class Native {
	
	/**
	 * Name of the native library passed to System.loadLibrary.
	 */
	private static final String NATIVELIBRARY = "plugins";
	public static boolean isAvailable = false;
	
	static {
		initialize();
	}
	
	public synchronized static void initialize() {
		if(!isAvailable){
			String arch = System.getProperty("os.arch");
			PNLog.i(LogFilter.Native, "CPU Architecture is " + arch);
				try {
					System.loadLibrary(NATIVELIBRARY);
					isAvailable = true;
				} catch(Throwable t) {
					PNLog.e(LogFilter.Native, t.toString());
					PNLog.e(LogFilter.Native, "Could not load library. Invalid CPU architecture.");
				}
			PNLog.i(LogFilter.Native, "Load native library : " + NATIVELIBRARY);
		}
	}

	public native static String UDPSendAndRecvTest();
	public native static String GetMacAddress();
	public native static int RecvFrom( NativePacketStructure nativePacket, int sockid );
	public native static int SendTo( NativePacketStructure nativePacket, int sockid );
	public native static int OpenDatagramSocket();
	public native static String GetLocalAddress( int sockid );
	public native static int GetLocalPort( int sockid );
	public native static int Bind( byte[] ipaddressesV4, int port, int sockid );
	public native static int Close( int sockid );
}
