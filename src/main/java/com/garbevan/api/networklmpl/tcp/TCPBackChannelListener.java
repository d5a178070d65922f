package com.garbevan.api.networklmpl.tcp;

/**
 * Listener for TCP connection.
 * 
 *
 */
 
 public interface TCPBackChannelListener {
	
	/**
	 * Called when connection opened.
	 * @param connection
	 */
	public void onConnect(TCPConnection connection);
	
	/**
	 * Called when connection closed.
	 */
	public void onDisconnect();
	
	/**
	 * Called when there is some error.
	 * @param errorMessage
	 */
	public void onError(String errorMessage);
	
	/**
	 * Called when receive new message.
	 * @param message
	 */
	public void onReceive(String message, TCPConnection connection);
}
