/*
 * Sync message record serialized as three ints (command, state, counter) followed by five doubles
 * (ts, tr, Ts, Tr, startTime). pack and unpack use the same field order, so they must change
 * together.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.api.util.PNDataInputStream;
import com.garbevan.api.util.PNDataOutputStream;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.IOException;

class SyncData {
	
	static final int kSyncStart = 0x0001;
	static final int kSyncSend = 0x0002;
	static final int kSyncResponse = 0x0003;
	static final int kSyncAck = 0x0004;
	static final int kSyncEnd = 0x0005;
	static final int kSyncDone = 0x0006;
	static final int kSyncTimeoutCheck = 0x0007;
	
	static final int kReliableProtocolCommandSync = 0x0101;
	
	int command, state, counter;
	double ts, tr, Ts, Tr, startTime;

	/**
	 * Combines 0x00010000 and 0x00020000 into byte 2 = 0x03 and sets byte 0 to 0x02, giving
	 * 0x00030002.
	 */
	static int getSyncDataFlag() {
		int flag = 0;
		flag |= 0x00010000;
		flag |= 0x0002;
		flag |= 0x00020000;
		flag |= 0x0002;
		return flag;
	}

	byte[] pack() {
		PNDataOutputStream out = new PNDataOutputStream();
		try {
			out.writeInt(command);
			out.writeInt(state);
			out.writeInt(counter);
			out.writeDouble(ts);
			out.writeDouble(tr);
			out.writeDouble(Ts);
			out.writeDouble(Tr);
			out.writeDouble(startTime);
			out.close();
		} catch (IOException e) {
			PNLog.e(LogFilter.RawNetwork, e);
		}
		return out.toByteArray();
	}

	void unpack(byte[] data) {
		PNDataInputStream in = new PNDataInputStream(data);
		try {
			command = in.readInt();
			state = in.readInt();
			counter = in.readInt();
			ts = in.readDouble();
			tr = in.readDouble();
			Ts = in.readDouble();
			Tr = in.readDouble();
			startTime = in.readDouble();
			PNLog.i(LogFilter.Synchronous, "CM:"+command+" ST:"+state+" CO:"+counter);
			in.close();
		} catch (IOException e) { 
			PNLog.e(LogFilter.RawNetwork, e);
		}
	}
}
