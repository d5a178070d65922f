package com.garbevan.api.jni.socket;

import com.garbevan.api.jni.Native;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * NativeSocket sends and receives UDP packets through native code.
 * Packet data is passed between java and native code in a NativePacketStructure.
 */
public class NativeSocket {
	
	/**
	 * 0 means no open socket. openDatagramSocket reports failure when the native call returns 0.
	 */
	int socketfd = 0 ;
	
	public NativeSocket() {}
	
	public boolean openDatagramSocket() {
		socketfd = Native.OpenDatagramSocket();
		if( socketfd != 0 )
			return true;
		return false ;
	}
	
	public String getBoundIP() {
		return Native.GetLocalAddress( socketfd );
	}

	public int getBoundPort() {
		return Native.GetLocalPort( socketfd );
	}
	
	public void bind( String ipaddress, int port ) throws UnknownHostException {
		String host = InetAddress.getByName(ipaddress).getHostAddress();
		byte[] bytes = host.getBytes();
		Native.Bind( bytes , port, socketfd );
	}
	
	public void sendto(DatagramPacket packet, int ttl) throws IOException {
		NativePacketStructure nativePacket = new NativePacketStructure();
		// The whole backing array is passed, and length limits how much of it is sent.
		nativePacket.data = packet.getData();
		nativePacket.length = packet.getLength();
		nativePacket.address = packet.getAddress().getHostAddress();
		nativePacket.port = packet.getPort();
		nativePacket.ttl = ttl;
		
		Native.SendTo( nativePacket, socketfd );
	}
	
	public void recvfrom(DatagramPacket packet) throws IOException {
		// Any failure, including a missing address from native code, is logged and reported
		// to the caller as an IOException.
		try{
			NativePacketStructure nativePacket = new NativePacketStructure();
			// Recv UDP Packet
			Native.RecvFrom(nativePacket, socketfd);

			InetSocketAddress address = new InetSocketAddress(nativePacket.address, nativePacket.port);
			
			packet.setSocketAddress(address);
			packet.setAddress(address.getAddress());
			packet.setPort(address.getPort());
			// The packet's buffer is replaced by the array filled in native code.
			packet.setData(nativePacket.data);
			packet.setLength(nativePacket.length);
		} catch(Throwable t){
			PNLog.e(LogFilter.Native, t);
			throw new IOException(t);
		}
	}
	
	public void close() {
		Native.Close( socketfd );
	}
}
