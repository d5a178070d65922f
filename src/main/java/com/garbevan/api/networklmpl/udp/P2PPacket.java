/*
 * Wire unit of the reliable UDP layer: a sequence number, a flag word and a payload, written as
 * three ints followed by the bytes. blockPack concatenates several packets into one datagram, and
 * blockUnpack splits such a datagram back into packets. The flag constants sit at byte 3 (kRaw and
 * its siblings), byte 2 (commands), byte 1 (methods) and byte 0 (kData to kHeartBeat).
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.api.util.PNDataInputStream;
import com.garbevan.api.util.PNDataOutputStream;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.IOException;
import java.util.ArrayList;

class P2PPacket {

	static final int kRaw = 0x03000000;
	static final int kReliable = 0x01000000;
	static final int kUnreliable = 0x02000000;

	static final int kCommandSystem = 0x00010000;
	static final int kCommandUser = 0x00020000;
	static final int kData = 0x0001;
	static final int kAck = 0x0002;
	static final int kSyc = 0x0003;
	static final int kFin = 0x0004;
	static final int kHeartBeat = 0x0005;

	static final int kMethodUser = 0x0100;
	static final int kMethodSync = 0x0200;
	static final int kMethodRematch = 0x0300;
	static final int kMethodPing = 0x0400;
	static final int kMethodPong = 0x0500;
	static final int kMethodPairing = 0x0600;
	static final int kMethodFin = 0x0700;


	/**
	 * Stays -1 until ReliableConnector.send assigns a sequence to a kData packet; acks copy the
	 * sequence of the packet they answer.
	 */
	int sequence = -1;
	int theFlag = 0;
	byte[] data;

	/**
	 * Times are in seconds as doubles: rto is this packet's resend timeout, and timestamp is when
	 * it was created or last passed to send.
	 */
	double rto = 0.2;
	public int resendCount;
	double timestamp = (double) System.currentTimeMillis() / 1000;

	String address;
	int port;

	P2PPacket() {
		sequence = -1;
		theFlag = 0;
	}

	/**
	 * Returns the selected byte still in place, not shifted down: getFlag(0x01020002, 2) gives
	 * 0x00020000.
	 */
	static int getFlag(int srcflag, int byteposition) {
		return srcflag&(0xff<<byteposition*8);
	}

	/**
	 * Clears the byte at byteposition, then ORs flag without shifting it, so flag must already be
	 * positioned. setFlag(0x01020001, 0x0002, 0) gives 0x01020000 | 0x0002 = 0x01020002.
	 */
	static int setFlag(int srcflag, int flag, int byteposition) {
		int mask = ~(0xff<<byteposition*8);
		srcflag = srcflag&mask;
		return srcflag|flag;
	}

	byte[] pack() {
		try {
			PNDataOutputStream buffer = new PNDataOutputStream();
			buffer.writeInt(sequence);
			buffer.writeInt(theFlag);
			buffer.writeInt(data.length);
			buffer.write(data);
			byte[] resultData = buffer.toByteArray();
			buffer.close();
			return resultData;
		} catch (Exception e) {
			PNLog.e(LogFilter.TCPonUDP, e);
		}
		return null;
	}

	/**
	 * Any exception while packing is logged and turns the whole result into null.
	 */
	static byte[] blockPack(P2PPacket[] packets) {
		try {
			byte[] output;
			PNDataOutputStream buffer = new PNDataOutputStream();
			for (P2PPacket p : packets) {
				buffer.write(p.pack());
			}
			output = buffer.toByteArray();
			buffer.close();
			return output;
		} catch (Exception e) {
			PNLog.e(LogFilter.TCPonUDP, e);
		}
		return null;
	}

	/**
	 * Any failure, including a bad length, returns null for the whole datagram rather than the
	 * packets read so far.
	 */
	static P2PPacket[] blockUnpack(byte[] data) {
		try {
			PNDataInputStream buffer = new PNDataInputStream(data);
			int datalength = data.length;
			ArrayList<P2PPacket> packets = new ArrayList<P2PPacket>();
			// Each packet: sequence, flag and length header (3 ints) followed by the payload
			for (int offset = 0,packetsize = 0; offset < datalength; offset += packetsize + 4 * 3) {
				P2PPacket p = new P2PPacket();
				p.sequence = buffer.readInt();
				p.theFlag = buffer.readInt();
				packetsize = buffer.readInt();
				// The payload must fit in the bytes left after its 12-byte header. In a 20-byte
				// datagram, a first length of 8 is accepted and ends the loop at offset 20, while
				// 9 exceeds 20 - 0 - 12 = 8 and fails.
				if (packetsize < 0 || packetsize > datalength - offset - 4 * 3) {
					throw new IOException("Invalid packet length: " + packetsize);
				}
				p.data = new byte[packetsize];
				buffer.read(p.data);
				packets.add(p);
			}
			buffer.close();
			P2PPacket[] list = new P2PPacket[packets.size()];
			int i = 0;
			for (P2PPacket p : packets) {
				list[i++] = p;
			}
			return list;
		} catch (Exception e) {
			PNLog.e(LogFilter.TCPonUDP, e);
			return null;
		}
	}
}
