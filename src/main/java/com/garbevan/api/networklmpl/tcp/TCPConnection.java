package com.garbevan.api.networklmpl.tcp;

/**
 * An open back-channel connection as its listeners see it.
 */
public interface TCPConnection {

	/**
	 * Sends the message as one line.
	 */
	void sendMessage(String message);

	void close();

}
