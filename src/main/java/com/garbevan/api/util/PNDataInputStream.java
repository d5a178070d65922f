/*
 * Reads little-endian values from a byte array by reading them big-endian with DataInputStream and
 * then reinterpreting the same bytes in the opposite order.
 */
package com.garbevan.api.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Java byte array input stream wrapper class for little endian network communication.
 */
public class PNDataInputStream {
	private ByteArrayInputStream bais;
	private DataInputStream dis;
	
	public PNDataInputStream(byte[] b) {
		bais = new ByteArrayInputStream(b);
		dis = new DataInputStream(bais);
	}
	
	public int readInt() throws IOException {
		// Bytes 01 00 00 00 are read as 0x01000000 and put back in big-endian order, and the
		// little-endian getInt then yields 1.
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.putInt(dis.readInt());
		bb.order(ByteOrder.LITTLE_ENDIAN);
		return bb.getInt(0);
	}
	
	/**
	 * Delegates directly, so it may fill fewer bytes than b holds and returns -1 at the end of the
	 * array.
	 */
	public int read(byte[] b) throws IOException {
		return dis.read(b);
	}
	
	public double readDouble() throws IOException {
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.putDouble(dis.readDouble());
		bb.order(ByteOrder.LITTLE_ENDIAN);
		return bb.getDouble(0);
	}
	
	public void close() throws IOException {
		bais.close();
		dis.close();
	}
}
