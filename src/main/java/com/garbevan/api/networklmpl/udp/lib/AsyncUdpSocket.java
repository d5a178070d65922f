/*
 * Wraps a native datagram socket behind three tasks started on an executor. The constructor opens
 * the socket, then starts three tasks: a Reader, a Callback and a Sender. The Reader loops on
 * recvfrom and queues each datagram to the Callback. The Callback passes queued packets to the
 * delegate's onReceive. The Sender drains packets queued by send and writes each with its own ttl.
 * An IOException in the Reader or the Sender goes to handleIOException, which tries to stop all
 * the tasks and reports to the delegate through onFaild.
 */
package com.garbevan.api.networklmpl.udp.lib;

import android.util.Log;

import com.garbevan.api.jni.socket.NativeSocket;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Socket interface for UDP messages
 */
public class AsyncUdpSocket implements PacketEventListener {

    // ------------------------------------------------------------
    //  Variable
    // ------------------------------------------------------------

    public final int PACKET_SIZE = 9216;
    
    private Callback  callback;  // Interface to notify arrival of UDP
    /**
     * Receives every inbound packet and every failure report; the constructor rejects null.
     */
    private AsyncUdpSocketListener delegate = null;
    
    private Reader socketReader; // Reader of socket w/ callback to packet queue

    private Sender sender; // Runnable sender
    
    private ExecutorService exec;
    
	private NativeSocket socket; // Socket
    
    // ------------------------------------------------------------
    //  Constructor
    // ------------------------------------------------------------
    
    // Create socket
    public AsyncUdpSocket(AsyncUdpSocketListener delegate) throws NullPointerException {
    	
        // Checked before the socket is opened, so a null delegate leaves no socket or running
        // tasks behind.
        if (delegate == null) {
            throw new NullPointerException("DatagramSocket or DatagramDelegate is null in AsyncUdpSocket().");
        }
        
        try {
        	socket = new NativeSocket();
        	boolean result = socket.openDatagramSocket();
        	// A failed open, or an exception while opening, is only logged; construction goes on
        	// and the tasks still start.
        	if (result) {
        		PNLog.i(LogFilter.Native, "Opened.");
        	} else {
        		PNLog.e(LogFilter.Native, "Can't open socket.");
        	}
        } catch (Exception e) {
        	PNLog.e(LogFilter.Native, e);
        }
        
        this.delegate = delegate;
        callback = new Callback(this);
        socketReader = new Reader(this);
        sender = new Sender(this);        

        // shutdown right after the three execute calls refuses new submissions but leaves the
        // three running tasks alive. Only shutdownNow in handleIOException tries to stop them, by
        // interruption.
        exec = Executors.newCachedThreadPool(new DaemonThreadFactory());
        
        exec.execute(callback);
        exec.execute(socketReader);
        exec.execute(sender);
        exec.shutdown();
        
    }

    /**
     * Sends the two-byte body "{}" straight through the native socket with ttl 1 on the caller's
     * thread, bypassing the Sender queue. Any failure, including an unknown host, is only logged.
     */
    public void sendDummy(String ipv4, int port) {
		try {
			DatagramPacket p = new DatagramPacket("{}".getBytes(), 2, InetAddress.getByName(ipv4), port);
			socket.sendto(p, 1);
		} catch (Exception e) {
			PNLog.e(LogFilter.Native, e);
		}
    }
    
    // ------------------------------------------------------------
    //  Method
    // ------------------------------------------------------------
    
    /*
     * Get host name of socket.
     */
    public String getHost() {
    	return socket.getBoundIP();
    }

    /*
     * Get port number of socket.
     */
    public int getPort() {
    	return socket.getBoundPort();
    }

    public void send(DatagramPacket data) {}
    
    // Send byte[] to address.
    public void send(byte[] data, String addr, int port) {
        // Default ttl of 64, the same as UDPPacket's default.
        this.send(data, addr, port, 64);
    }

    public void send(String data, String addr, int port) {
        this.send(data.getBytes(), addr, port, 64);
    }
    
    public void send(byte[] data, String ipv4, int port, int ttl) {
        try {
            // Name resolution runs on the caller's thread. An unknown host reaches the delegate
            // through onFaild; any other exception is only printed, and the packet is not queued.
            InetAddress adr = InetAddress.getByName(ipv4);
            DatagramPacket p = new DatagramPacket(data, data.length, adr, port);

            int packetLength = p.getLength();
            // Copies exactly the packet's bytes into a fresh array, so later changes to the
            // caller's array cannot alter what the Sender writes.
            byte[] packetData = new byte[packetLength];
            System.arraycopy(p.getData(), p.getOffset(), packetData,
                             0, packetLength);
            DatagramPacket packetDataCopy = new DatagramPacket(packetData, packetLength );
            
            packetDataCopy.setAddress(p.getAddress());
            packetDataCopy.setPort(p.getPort());
            packetDataCopy.setSocketAddress(p.getSocketAddress());
            
            UDPPacket packet = new UDPPacket();
            packet.unpack(packetDataCopy);
            // Set after unpack, which fills only the bytes, host address and port.
            packet.ttl = ttl;
            sender.addToQueue(packet);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            delegate.onFaild(e, this);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    @Override
    public void handleIOException(IOException e) {
        // Reached from both the Reader and the Sender threads. Each call tries to interrupt the
        // remaining tasks and then notifies the delegate once.
        exec.shutdownNow();
    	Log.e("E", "AsyncUdpSocket shut down due to I/O excpetions." + e.getLocalizedMessage());
        delegate.onFaild(e, this);
    }
    
    /*
     * Thread for handling incoming UDP messages.
     */
    class Callback extends PacketHandler<UDPPacket> {
        public Callback(PacketEventListener listener) {
            super(listener);
        }
        
        @Override
        public void handlePacket(UDPPacket packet) {
            // Runs on the Callback task's thread rather than the caller's, so delegate code must
            // cope with being called from a background thread.
            delegate.onReceive(packet, AsyncUdpSocket.this);
        }
    }
    
    /*
     * Thread for reading from socket and add the UDP messages to queue.
     */
    class Reader implements Runnable {
        private PacketEventListener listener;
        public Reader(PacketEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            DatagramPacket packet;

            // One PACKET_SIZE buffer is reused for every receive, which is why each datagram is
            // copied out before it is queued.
            byte[] buf = new byte[PACKET_SIZE];
            packet = new DatagramPacket(buf, PACKET_SIZE);
            while (true) {
                try {
                    // Blocks until a datagram arrives. The loop exits only through the IOException
                    // branch, which reports the error and returns.
                    socket.recvfrom(packet);
                    
                    int packetLength = packet.getLength();
                    byte[] packetData = new byte[packetLength];
                    // Copies just getLength bytes from the buffer's offset, so the next recvfrom
                    // cannot overwrite a packet still waiting in the Callback queue.
                    System.arraycopy(packet.getData(), packet.getOffset(),
                                     packetData, 0, packetLength);
                    DatagramPacket packetDataCopy = new DatagramPacket(packetData, packetLength );
                    
                    packetDataCopy.setAddress(packet.getAddress());
                    packetDataCopy.setPort(packet.getPort());
                    packetDataCopy.setSocketAddress(packet.getSocketAddress());
                    
                    UDPPacket PKt = new UDPPacket();
                    PKt.unpack(packetDataCopy);
                    callback.addToQueue(PKt);
                } catch (IOException e) {
                    listener.handleIOException(e);
                    return;
                }
            }
        }
    } // Reader
    
    /*
     * Thread for sending messages to socket.
     */
    class Sender extends PacketHandler<UDPPacket> {
        public Sender(PacketEventListener listener) {
            super(listener);
        }
        @Override
        public void handlePacket(UDPPacket p) {
            try {

                // Writes with the packet's own ttl. A failure calls handleIOException, which tears
                // down every task, not just this send.
                socket.sendto(p.pack(), p.ttl);
            } catch (IOException e) {
                listener.handleIOException(e);
            }
        }
    } // Sender

} // AsyncUdpSocket
