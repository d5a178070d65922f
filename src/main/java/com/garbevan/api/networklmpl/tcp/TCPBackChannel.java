package com.garbevan.api.networklmpl.tcp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.garbevan.api.networklmpl.tcp.lib.SocketManager;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Singleton
 * Use getInstance() to get the object.
 * 
 * This communicates with the TCP backchannel using socket connection.
 * 
 *
 */

public class TCPBackChannel implements TCPConnection {
	
	private static final String THREADNAME = "backchannel";
	private static TCPBackChannel backchannel;
	/**
	 * Each open and each disconnect increments this counter. Only the TCPSocket whose number equals
	 * the current value forwards events, so a socket that is stopped or replaced stays silent.
	 */
	private static volatile int SocketCounter = 0;
	
	private Hashtable<String, BackChannelStructure> observers = new Hashtable<String, BackChannelStructure>();
	private String host;
	private int port;
	private Handler handler;
	private Looper workerthread;
	private SocketManager socket;
	
	private TCPBackChannel(){};
	
	public static synchronized TCPBackChannel getInstance() {
		if(backchannel == null) {
			backchannel = new TCPBackChannel();
		}
		return backchannel;
	}
	
	/**
	 * The handler is bound to the calling thread's Looper, so that thread needs one, and its
	 * callbacks run there. Registering again under the same key replaces the earlier entry.
	 */
	public static synchronized void registerObserver(String registerKey, TCPBackChannelListener listener) {
		
		// To run the function called in the onReceive method in UI-Thread, put the listener with handler.
		BackChannelStructure bcs = new BackChannelStructure();
		bcs.listener = listener;
		bcs.handler = new Handler(Looper.myLooper());
		
		getInstance().observers.put(registerKey, bcs);
	}
	
	public static synchronized TCPBackChannelListener getObserver(String key) {
		BackChannelStructure bcs = getInstance().observers.get(key);
		return bcs == null ? null : bcs.listener;
	}
	
	public static synchronized void removeAllObservers(){
		getInstance().observers.clear();
	}
	
	public static synchronized void removeObserver(String key) {
		getInstance().observers.remove(key);
	}
	 	
    /**
     * A new worker thread is started and an item is added to its queue
     * to open the backchannel socket.
     */
	public static synchronized void open(final String host, final int port) {
		
		final TCPBackChannel backchannel = getInstance(); 
		
		// Each open starts a new worker thread (priority 5), so socket I/O and every queued send
		// run off the caller's thread.
		HandlerThread thread = new HandlerThread(THREADNAME,5);

		thread.start();
		
		// A socket from an earlier open that was not disconnected is stopped as disconnect does.
		if (backchannel.handler != null && ((TCPSocket) backchannel.socket).availableSocketNumber == SocketCounter) {
			disconnect();
		}
		
		// The counter is incremented before the socket is built, so the new socket matches it and
		// older sockets stop matching.
		backchannel.socket = new TCPSocket(++SocketCounter);
		backchannel.workerthread = thread.getLooper();
		backchannel.handler = new Handler(backchannel.workerthread);
		
		backchannel.host = host;
		backchannel.port = port;
		
		backchannel.handler.post(new Runnable() {
			public void run() {
				try {
					backchannel.socket.start(backchannel.workerthread, THREADNAME, host, port, "UTF8");
				} catch (Exception ex) {
					PNLog.i(LogFilter.RawNetwork, "Socket error.");
					PNLog.i(LogFilter.RawNetwork, ex.toString());
				}
			}
		});
	}
	
	public static synchronized void disconnect() {
		Log.i("TCPBackChannel","-Disconnect");
		final TCPBackChannel backchannel = getInstance(); 

		
    	// If open was never called there is no handler and this does nothing. Stop is queued
    	// behind any pending sends.
    	if (backchannel.handler != null) {
    		// The socket open at this call is the one stopped, not one a later open puts in its place.
    		// It goes silent now, so its queued stop cannot reach the observers of a later open.
    		final SocketManager socket = backchannel.socket;
    		SocketCounter++;
    		backchannel.handler.post(new Runnable() {
    			public void run() {
    				try {
    					Log.i("TCPBackChannel","-Stop");
    					socket.stop("Called disconnect method.");
    				} catch (Throwable tw) {
       					PNLog.i(LogFilter.RawNetwork, tw.toString());
    				}
    			}
    		});
    	}
	}
	
	public synchronized String getAddress() {
		return host;
	}
	
	public synchronized int getPort() {
		return port;
	}
	
	public synchronized void sendMessage(final String message) {
		// The handler exists only after open, so calling this earlier fails. Posting keeps
		// messages in send order on the worker thread.
		handler.post(new Runnable() {
			public void run() {
				socket.sendLine(true, message);
			}
		});
	}
	
	public synchronized void close() {
		Log.i("TCPBackChannel", "-Close");
		disconnect();
	}
	
	// Internal class
	
	static class TCPSocket extends SocketManager {

		// Used to identify if the event occurred in the same backchannel
		// Otherwise, returned messages from previous channel will call observers
		int availableSocketNumber;	
		
		TCPSocket(int num) {
			availableSocketNumber = num;
		}
		
		@Override
		protected synchronized void onError(final Throwable e) {
			if(SocketCounter == availableSocketNumber) {
				try {
					Log.e("Socket",e.toString());
				} catch (Throwable tw) {
					PNLog.i(LogFilter.RawNetwork, tw.toString());
				}
				try {
					// getMessage() can be null, and Log.e rejects a null message; the try keeps
					// that from skipping the observer notification below.
					Log.e("Socket",e.getMessage());
				} catch (Throwable tw) {
					PNLog.i(LogFilter.RawNetwork, tw.toString());
				}

				// Each observer is notified on its own handler's thread. A throwing listener is
				// logged and does not stop the others.
				Enumeration<BackChannelStructure> es = getInstance().observers.elements();
				while(es.hasMoreElements()) {
					BackChannelStructure bcl = es.nextElement();
					final TCPBackChannelListener cache = bcl.listener;
					bcl.handler.post(new Runnable() {
						public void run() {
							try {
								// Error should have some parameters, but now we have no data
								cache.onError("Error");
							} catch (Throwable tw) {
								PNLog.i(LogFilter.RawNetwork, tw.toString());
							}
						}
					});
				}
			}
		}
		
		@Override
		protected synchronized void onConnect() {
			if(SocketCounter == availableSocketNumber) {
				Enumeration<BackChannelStructure> es = getInstance().observers.elements();
				while(es.hasMoreElements()) {
					BackChannelStructure bcl = es.nextElement();
					final TCPBackChannelListener cache = bcl.listener;
					bcl.handler.post(new Runnable() {
						public void run() {
							try {
								cache.onConnect(((TCPBackChannel)getInstance()));
							} catch (Throwable tw) {
								PNLog.i(LogFilter.RawNetwork, tw.toString());
							}
						}
					});
				}
			}
		}

		@Override
		protected synchronized void onDisconnect(String msg) {
			if(SocketCounter == availableSocketNumber) {
				Log.i("TCPBackChannel","-onDisconnect");
				Enumeration<BackChannelStructure> es = getInstance().observers.elements();
				while(es.hasMoreElements()) {
					BackChannelStructure bcl = es.nextElement();
					final TCPBackChannelListener cache = bcl.listener;

					bcl.handler.post(new Runnable() {
						public void run() {
							try {
								cache.onDisconnect();
							} catch (Throwable tw) {
								PNLog.i(LogFilter.RawNetwork, tw.toString());
							}
						}
					});
				}
			}
		}

		@Override
		protected synchronized void onRecvLine(final String line) {
			if(SocketCounter == availableSocketNumber) {
				Log.i("TCPBackChannel","-RecvLine");

    			Enumeration<BackChannelStructure> es = getInstance().observers.elements();
    			while(es.hasMoreElements()) {
    				BackChannelStructure bcl = es.nextElement();
    				final TCPBackChannelListener cache = bcl.listener;
    				bcl.handler.post(new Runnable() {
    					public void run() {
    						try {
    							cache.onReceive(line, ((TCPBackChannel)getInstance()));
    						} catch (Throwable tw) {
    							PNLog.i(LogFilter.RawNetwork, tw.toString());
    						}
    					}
    				});
    			}			
			}				
		}
	}
	
	/**
	 * Pairs a listener with a handler on the thread that registered it.
	 */
	static class BackChannelStructure {
		public TCPBackChannelListener listener;
		public Handler handler;
	}
	

}
