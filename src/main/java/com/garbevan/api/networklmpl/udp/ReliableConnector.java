/*
 * Gives ordered, reliable delivery to one peer over UDP. Outgoing kData packets receive increasing
 * sequence numbers and stay in sentPackets until acked. Every 70 ms a shared worker thread packs
 * the send queue into one datagram, then requeues unacked packets whose timeout has passed.
 * Incoming data is acked, deduplicated, buffered by sequence and handed to the listener without
 * gaps. Acks feed a smoothed round-trip estimate that sets the resend timeout. The listener must
 * be set before data arrives, and startLoop must supply the connection.
 */
package com.garbevan.api.networklmpl.udp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.garbevan.Peer;
import com.garbevan.api.networklmpl.udp.lib.UDPPacket;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ReliableConnector {

	/**
	 * Created once in the static block, so every connector's send loop runs on this single
	 * background thread, at priority -1.
	 */
	static Handler workerThreadHandler;
	static{
		HandlerThread thread = new HandlerThread(ReliableConnector.class.getName(),-1);
		thread.start();
		Looper workerThreadLooper = thread.getLooper(); 
		workerThreadHandler = new Handler(workerThreadLooper);
	}
	/**
	 * Milliseconds between send-loop runs: 70.
	 */
	static final int SENDLOOPDELAY = 10*7;
	Handler mainHandler = new Handler(Looper.getMainLooper());
	ReliableConnectorListener listener;
	Peer peer;
	
	UDPConnection connection;
	
	/**
	 * All in seconds. srtt and rttvar start at 0, while rto starts at 0.2 and is recomputed on
	 * each matched ack.
	 */
	double srtt, packetTimeStamp, rttvar, rto = 0.2, rtt = 0.2, icmpRtt;
	boolean alive;
	boolean isConnecting;
	/**
	 * sendSequenceCounter is the next sequence to assign; readSequenceCounter is the next sequence
	 * the listener expects.
	 */
	int sendSequenceCounter, readSequenceCounter;

	/**
	 * sendQueue holds packets waiting for the next flush. readQueue is not touched by the code
	 * here.
	 */
	List<P2PPacket> sendQueue,readQueue;
	/**
	 * sentPackets holds kData packets awaiting an ack. readPackets holds received packets ahead of
	 * readSequenceCounter, kept in ascending sequence order.
	 */
	List<P2PPacket> sentPackets, readPackets;

	public ReliableConnector(Peer peerval) {
		peer = peerval;
		sendQueue = Collections.synchronizedList(new LinkedList<P2PPacket>());
		readQueue = Collections.synchronizedList(new LinkedList<P2PPacket>());
		sentPackets = Collections.synchronizedList(new LinkedList<P2PPacket>());
		readPackets = Collections.synchronizedList(new LinkedList<P2PPacket>());
	}

	void startLoop(UDPConnection c) {
		alive = true;
		connection = c;
		// A delay of 0 runs the first flush as soon as the worker thread is free; each run then
		// reposts itself.
		workerThreadHandler.postDelayed(sender, 0);
	}

	@Override
	protected void finalize() {
		stopLoop();
	}

	Runnable sender = new Runnable() {

		@Override
		public void run() {
			// Flush all queued packets to the peer as one datagram
			synchronized(sendQueue) {
					int size;
					// The copy, send and clear all happen under the sendQueue lock, which send and
					// resend also take when adding. A packet added mid-flush therefore cannot be
					// cleared without being sent.
					if( (size=sendQueue.size())!=0 ) {
						int i = 0;
						P2PPacket[] packets;
						packets = new P2PPacket[size];
						for( P2PPacket p : sendQueue ) {
							packets[i++] = p;
						}
						byte[] packedData = P2PPacket.blockPack(packets);
						UDPPacket packet = new UDPPacket();
						packet.ipv4 = peer.address;
						packet.port = peer.udpPort;
						packet.data = packedData;
						PNLog.i(LogFilter.TCPonUDP, "Send to "+peer.address+":"+peer.udpPort);
						PNLog.i(LogFilter.TCPonUDP, "Connection instance is "+connection);
						synchronized(connection) {
							connection.sendDataToPeer(packet);
							Log.i("ReliableConnector","to "+peer.address+":"+peer.udpPort);
						}
						sendQueue.clear();
					}
				}
				// Packets requeued here go out on the next run, 70 ms later.
				resend();
			// After stopLoop the current run finishes, but no further run is scheduled.
			if( alive ) {
				workerThreadHandler.postDelayed(this, SENDLOOPDELAY);
			}
			
		}
		
	};

	void stopLoop() {
		alive = false;
	}

	void send(P2PPacket pk) {
		int type;
		// kData falls through on purpose: it is numbered, timestamped and tracked for resend, then
		// queued like kAck and kHeartBeat. Any other byte-0 type is dropped.
		switch (type = P2PPacket.getFlag(pk.theFlag, 0)) {
		case P2PPacket.kData:
			pk.sequence = sendSequenceCounter++;
			pk.timestamp = System.currentTimeMillis()/1000.0;
			sentPackets.add(pk);
		case P2PPacket.kAck:
		case P2PPacket.kHeartBeat:
			sendQueue.add(pk);
			break;
		}
	}

	/**
	 * packetseq selects the handling: kData or kAck; other values do nothing.
	 */
	void recv(int packetseq, P2PPacket datapacket, final Peer peer) {
		PNLog.i(LogFilter.GameSession, "ReliableConnector recv");
		switch (packetseq) {
		case P2PPacket.kData:
			PNLog.i(LogFilter.GameSession, "ReliableConnector recv P2PPacket.kData:");
			P2PPacket ed = new P2PPacket();
			ed.sequence = datapacket.sequence;
			// The ack keeps the data packet's sequence and flag, with byte 0 swapped to kAck and
			// an empty payload.
			ed.theFlag = P2PPacket.setFlag(datapacket.theFlag, P2PPacket.kAck, 0);
			ed.data = new byte[0];
			send(ed);

			// The ack is sent before this check, so a duplicate still gets acked in case the first
			// ack was lost.
			if (datapacket.sequence < readSequenceCounter) {
				PNLog.i(LogFilter.TCPonUDP, "Already received packet SEQ(" + datapacket.sequence + ")");
			} else {
				// p counts buffered packets with a lower sequence, which is the insertion index
				// that keeps readPackets ascending.
				int p = 0;
				for (P2PPacket pa : readPackets) {
					if (pa.sequence == datapacket.sequence) {
						PNLog.i(LogFilter.TCPonUDP, "Already included in readPackets SEQ(" + pa.sequence + ")");
						return;
					}
					if (pa.sequence < datapacket.sequence) {
						p++;
					}
				}
				PNLog.i(LogFilter.TCPonUDP, "Add packet to readPackets SEQ(" + p + ")");
				readPackets.add(p, datapacket);

				// Deliver packets in sequence order until the first gap
				ArrayList<P2PPacket> deleteReadPackets;
				deleteReadPackets = new ArrayList<P2PPacket>();
				// Example: readSequenceCounter 4, with 5 and 6 buffered. When 4 arrives it is
				// inserted first, then 4, 5 and 6 are delivered and the counter ends at 7. Had 6
				// been missing, delivery would stop after 5.
				for (P2PPacket pa : readPackets) {
					if (pa.sequence == readSequenceCounter) {
						PNLog.i(LogFilter.TCPonUDP, "Notify received packet SEQ(" + pa.sequence + ")");
						deleteReadPackets.add(pa);
						Log.e("**********************************","ReliableConnector listener ="+listener+"  peer = "+peer+"  p = "+pa);
						listener.onReceiveData(peer, pa);
						readSequenceCounter++;
					} else {
						PNLog.i(LogFilter.TCPonUDP, "break.");
						break;
					}
				}
				readPackets.removeAll(deleteReadPackets);
			}
			break;
		case P2PPacket.kAck:
			PNLog.i(LogFilter.GameSession, "ReliableConnector recv P2PPacket.kAck:");
			P2PPacket ack = null;
			PNLog.i(LogFilter.GameSession, "sentPackets size = "+sentPackets.size());
			synchronized (sentPackets) {
				for (P2PPacket pa : sentPackets) {
					PNLog.i(LogFilter.GameSession, "ReliableConnector p.sequence = " + pa.sequence + "  packet.sequence = " + datapacket.sequence);
					if (pa.sequence == datapacket.sequence) {
						ack = pa;
						break;
					}
				}
			}
			if (ack != null) {
				PNLog.i(LogFilter.TCPonUDP, "Received Ack.(" + ack.sequence + ")");
				double now, rtt;
				now = (double) System.currentTimeMillis() / 1000;
				rtt = now - ack.timestamp;
				// delta must use srtt before it is updated. With srtt 0, rttvar 0 and an rtt of
				// 0.1: srtt becomes 0.025, rttvar 0.0125, and rto 0.025 + 4 * 0.0125 = 0.075.
				double delta = srtt - rtt;
				srtt = 0.75 * srtt + 0.25 * rtt;
				rttvar = rttvar + 0.125 * (Math.abs(delta) - rttvar);
				rto = srtt + 4 * rttvar;
				// Removing the acked packet stops resend from requeueing it.
				sentPackets.remove(ack);
			} else {
				PNLog.i(LogFilter.TCPonUDP, "Already received Ack.(" + datapacket.sequence + ")");
			}
		}
	}

	void resend() {
		synchronized (sentPackets) {
			for (P2PPacket p : sentPackets) {
				double now = (double) System.currentTimeMillis() / 1000, duration;
				duration = now - p.timestamp;
				// duration runs from the timestamp set in send, which resend leaves unchanged.
				// With rto 0.075, the first resend sets p.rto to max(0.075, 0.2) = 0.2; at
				// resendCount 2 it is 0.075 * 4 = 0.3.
				if (p.rto < duration) {
					// Exponential backoff on each resend
					p.rto = Math.max(rto * (1 << p.resendCount), 0.2);
					p.resendCount = p.resendCount + 1;
					sendQueue.add(p);
					PNLog.i(LogFilter.TCPonUDP, "Resend packet.(" + p.sequence + ")");
				}
			}
		}
	}

	void setListener(ReliableConnectorListener listenerval) {
		listener = listenerval;
	}

	void setConnector(UDPConnection channel) {
		connection = channel;
	}

}
