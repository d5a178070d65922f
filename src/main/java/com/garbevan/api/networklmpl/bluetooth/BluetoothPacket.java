/*
 * Packet exchanged over the Bluetooth socket: a type code, a sender address string and an optional
 * payload. unpack turns a packet into bytes and pack reads them back. The layout is one type byte,
 * one address-length byte, the address bytes, then the payload.
 */
package com.garbevan.api.networklmpl.bluetooth;

public class BluetoothPacket {
	
	public static final int TYPE_DATA        = 0;
	public static final int TYPE_SYNC        = 1;
	public static final int TYPE_SYNC_ACK    = 2;
	public static final int TYPE_JOIN        = 3;
	public static final int TYPE_JOIN_ACK    = 4;
	public static final int TYPE_LEAVE       = 5;
	public static final int TYPE_HOST_LEAVE  = 6;
	public static final int TYPE_UPDATE_LIST = 7;
	public static final int TYPE_PAIR        = 8;
	public static final int TYPE_PAIR_ACK    = 9;
	
	private int type;
	private String address;
	private byte[] data;
	
	/**
	 * len is treated as the end index, not a count from offset; the reader always passes offset 0,
	 * where the two agree. A type-3 packet with address "AB" and no payload is the four bytes 3,
	 * 2, 'A', 'B'.
	 */
	public static BluetoothPacket pack(byte[] rawData, int offset, int len) {
		
		BluetoothPacket packet = new BluetoothPacket();
		int index = offset;
		
		// Set Type
		packet.setType(rawData[index++]);
		
		// Set Address
		int lenAddr = rawData[index++];
		packet.setAddress(new String(rawData, index, lenAddr));
		index += lenAddr;
		
		// Set data
		int lenData = len - index;
		byte[] buff = new byte[lenData];
		// An empty payload leaves data null, which unpack also reads as no payload.
		if (lenData != 0) {
			System.arraycopy(rawData, index, buff, 0, lenData);
			packet.setData(buff);
		}
		
		return packet;
	}
	
	/**
	 * Copies the fields into a new object; the data array itself is shared, not copied.
	 */
	public static BluetoothPacket duplicate(BluetoothPacket packet) {
		BluetoothPacket p = new BluetoothPacket();
		p.setAddress(packet.getAddress());
		p.setType(packet.getType());
		p.setData(packet.getData());
		return p;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int t) {
		type = t;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String addr) {
		address = addr;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] d) {
		this.data = d;
	}
	
	public byte[] unpack() {
		// store type and length of address
		byte typeByte = (byte) type;
		// Both directions use the platform default charset, so the address length counts encoded
		// bytes, not characters.
		byte[] addrByte = address.getBytes();
		int lenAddr = addrByte.length;
		byte lenAddrByte = (byte) lenAddr;
		
		// store data if exist
		int lenData = 0;
		if (data != null) {
			lenData = data.length;
		}
		
		// unpack
		int index = 0;
		// Two header bytes plus the address and the payload: a 17-byte address with 5 data bytes
		// gives 24.
		byte[] unpackedData = new byte[lenAddr+2+lenData];
		unpackedData[index++] = typeByte;
		unpackedData[index++] = lenAddrByte;
		System.arraycopy(addrByte, 0, unpackedData, index, lenAddr);
		index = lenAddr + 2;
		if (data != null) {
			System.arraycopy(data, 0, unpackedData, index, lenData);
		}
		
		return unpackedData;
	}
	
}
