package com.garbevan.api.networklmpl.bluetooth;

import com.garbevan.api.networklmpl.udp.lib.PacketEventListener;

/**
 * The Bluetooth socket's packet thread: the UDP socket's queue, for BluetoothPackets.
 */
public abstract class PacketHandler extends com.garbevan.api.networklmpl.udp.lib.PacketHandler<BluetoothPacket> {

	public PacketHandler(PacketEventListener listener) {
		super(listener);
	}

}
