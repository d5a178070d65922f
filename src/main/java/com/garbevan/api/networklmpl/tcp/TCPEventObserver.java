/*
 * Acts as a backchannel listener that passes every connect, disconnect, error and received line on
 * to the listeners registered under keys in subsets. On connect it sends "observe" with the
 * session, then starts a heartbeat on the calling thread's looper that sends "touch" every 20
 * seconds. Each received line refreshes timestamp; if more than 60 seconds pass without one, the
 * heartbeat closes the connection and reports an error. annul, or a later onConnect, stops the
 * running heartbeat.
 */
package com.garbevan.api.networklmpl.tcp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class for TCP Backchannel Observation
 * 
 *
 */

public class TCPEventObserver implements TCPBackChannelListener {
	
	
	private static final String _PN_TCPSERVICE_COMMAND_TOUCH = "touch";
	private static final String _PN_TCPSERVICE_COMMAND_OBSERVE = "observe";
	
	private long timestamp;
	private boolean isAvailable;
	private Hashtable<String,TCPBackChannelListener> subsets;
	private String session;
	private TCPConnection connection;
	/**
	 * Each onConnect increments this, so a heartbeat started by an earlier connect sees a
	 * different value and stops rescheduling itself.
	 */
	private int heartbeatGeneration = 0;
	
	private static int Counter = 0;
	private int transactionID = 0;
	
	public TCPEventObserver(String session) {
		this.subsets = new Hashtable<String,TCPBackChannelListener>();
		this.session = session;
		// Each instance takes the next value of the static counter, so the first gets 0; it only
		// tags log lines.
		this.transactionID = Counter++;
	}
	

	
	/**
	 * Register the event listener.
	 * @param key
	 * @param listener
	 */
	public void registerListener(String key, TCPBackChannelListener listener) {
		subsets.put(key, listener);
	}
	
	/**
	 * Remove all of a registered listener.
	 */
	public void removeAllListeners() {
		subsets.clear();
	}
	
	/**
	 * Remove registered listener.
	 * @param key
	 */
	public void removeListener(String key) {
		subsets.remove(key);
	}
	
	/**
	 * Check if it is now connecting.
	 * @return
	 */
	public boolean isConnecting() {
		return connection != null;
	}
	
	/**
	 * Observe
	 */
	public void onConnect(final TCPConnection connection) {

		this.connection = connection;
		final int generation = ++heartbeatGeneration;
		
		this.isAvailable = true;
		this.timestamp = System.currentTimeMillis();
		
		connection.sendMessage(_PN_TCPSERVICE_COMMAND_OBSERVE + " " + session);
		Log.i("TCP Send("+this.transactionID+"):", _PN_TCPSERVICE_COMMAND_OBSERVE + " " + session);
		
		// Needs a looper on the calling thread; the heartbeat runs there.
		final Handler handler = new Handler(Looper.myLooper());
		
		Runnable heartbeat = new Runnable() {
			
			public void run() {
				
				try {
					// A cleared connection field, after onDisconnect or onError, also ends the
					// loop without sending.
					if(isAvailable && generation == heartbeatGeneration) {
						if (TCPEventObserver.this.connection == null) {
							return;
						}
						
						connection.sendMessage(_PN_TCPSERVICE_COMMAND_TOUCH);
						Log.i("TCP Send("+transactionID+"):", _PN_TCPSERVICE_COMMAND_TOUCH);
						
						// The touch is sent before this check. Example: with the last line
						// received at 0 s, ticks at 20, 40 and 60 s pass, since 60000 is not
						// greater than 60000, and the tick at 80 s times out.
						if (((System.currentTimeMillis() -timestamp) > 60000) || (connection == null)) {
							if (connection != null) {
								connection.close();
							}
							// Returning without reposting ends this loop.
							TCPEventObserver.this.onError("TCP heart beat timeout.");
							return;
						}
						handler.postDelayed(this, 20000);
					}
				} catch (Throwable tw) {
					PNLog.e(LogFilter.TCPHeartBeat, tw);
				}
			}
		};
		
		handler.postDelayed(heartbeat, 20000);
		
		Enumeration<TCPBackChannelListener> es = subsets.elements();
		while(es.hasMoreElements()) {
			TCPBackChannelListener bcl = es.nextElement();
			bcl.onConnect(connection);
		}
		
	}
	
	/**
	 * Stop sending of touch message.
	 */
	public void annul() {
		// The heartbeat stops at its next tick; connection stays set.
		this.isAvailable = false;
	}

	public void onDisconnect() {
		Log.e("TCPEventObserver","Disconnected");
		connection = null;
		Enumeration<TCPBackChannelListener> es = subsets.elements();
		while(es.hasMoreElements()) {
			TCPBackChannelListener bcl = es.nextElement();
			bcl.onDisconnect();
		}
	}

	public void onError(String e) {
		Log.e("TCPEventObserver",e);
		connection = null;
		Enumeration<TCPBackChannelListener> es = subsets.elements();
		while(es.hasMoreElements()) {
			TCPBackChannelListener bcl = es.nextElement();
			bcl.onError(e);
		}
	}

	public void onReceive(String message, TCPConnection connection) {
		
		// This refresh is what keeps the heartbeat from timing out.
		this.timestamp = System.currentTimeMillis();
		
		Log.i("TCPEventObserver", message);
		
		Enumeration<TCPBackChannelListener> es = subsets.elements();
		while(es.hasMoreElements()) {
			TCPBackChannelListener bcl = es.nextElement();
			bcl.onReceive(message, connection);
		}
		
	}

}
