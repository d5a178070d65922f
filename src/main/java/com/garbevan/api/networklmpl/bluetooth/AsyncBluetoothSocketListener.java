/*
 * Callbacks the Bluetooth socket makes on each received packet and on failure.
 */
package com.garbevan.api.networklmpl.bluetooth;

public interface AsyncBluetoothSocketListener {
	abstract void onReceive(BluetoothPacket packet);
	abstract void onFail(Exception e, AsyncBluetoothSocket socket);
}
