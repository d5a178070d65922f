package com.garbevan.api.networklmpl.udp.lib;

import java.io.IOException;

/**
 * Told by the reader and sender threads of a socket when its I/O fails.
 */
public interface PacketEventListener {

	void handleIOException(IOException e);

}
