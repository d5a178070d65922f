/*
 * Builds an in-memory byte array from ints, doubles and raw bytes, storing each number in
 * little-endian byte order by swapping it before the big-endian DataOutputStream writes it.
 */
package com.garbevan.api.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PNDataOutputStream {
	private ByteArrayOutputStream baos; 
	private DataOutputStream dos; 
	
	public PNDataOutputStream() {
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
	}
	
	/**
	 * Example: v = 1 fills the buffer as 00 00 00 01, the little-endian read gives 0x01000000, and
	 * writeInt emits 01 00 00 00.
	 */
	public void writeInt(int v) throws IOException {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.putInt(v);
		bb.order(ByteOrder.LITTLE_ENDIAN);

		dos.writeInt(bb.getInt(0));
	}

	public void write(byte[] b) throws IOException {
		dos.write(b);
	}
	

	public void writeDouble(double v) throws IOException {
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.putDouble(v);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		
		dos.writeLong(bb.getLong(0));
	}

	
	public void close() throws IOException {
		baos.close();
		dos.close();
	}
	
	public byte[] toByteArray() {
		return baos.toByteArray();
	}
	
}
