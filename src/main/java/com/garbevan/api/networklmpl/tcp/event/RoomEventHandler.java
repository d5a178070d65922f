/*
 * Implements the TCP back-channel callbacks and holds an optional RoomEventListener set through
 * setListener. The connect, disconnect and error callbacks do nothing. onReceive ignores the
 * incoming message and connection, and it never calls the stored listener.
 */
package com.garbevan.api.networklmpl.tcp.event;

import com.garbevan.api.networklmpl.tcp.TCPBackChannelListener;
import com.garbevan.api.networklmpl.tcp.TCPConnection;

public class RoomEventHandler implements TCPBackChannelListener {

	private RoomEventListener listener;
	
	public void setListener(RoomEventListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onConnect(TCPConnection connection) {
		
	}

	@Override
	public void onReceive(String message, TCPConnection connection) {
        String apiClass = "match";
        String apiMethod = "start";
        
        if (listener != null && apiClass.equals("match")) {
        	apiMethod.equals("start");
        }		
	}

	@Override
	public void onDisconnect() {
	}

	@Override
	public void onError(String e) {


	}

}
