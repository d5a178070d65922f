package com.garbevan.api.networklmpl.bluetooth;

import java.io.IOException;

/**
 * Told by the reader and sender threads of a socket when its I/O fails.
 */
public interface PacketEventListener {

	void handleIOException(IOException e);

}
