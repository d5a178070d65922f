/*
 * Caches the device's default Bluetooth adapter and the adapter name seen on first fetch, so the
 * name can later be put back.
 */
package com.garbevan.api.networklmpl.bluetooth;

import android.bluetooth.BluetoothAdapter;

public class BlueToothController {

	public static final int DURATION = 300;
	public static final int REQUEST_BT_ENABLE = 3721;
	
	/**
	 * Both stay null when the device has no adapter; getBluetoothAdapter then returns null on
	 * every call.
	 */
	private static BluetoothAdapter adapter = null;
	private static String defaultName = null;
	
	public static String getDeviceAddress() {
		return getBluetoothAdapter().getAddress();
	}
	
	public static BluetoothAdapter getBluetoothAdapter(){
		if(adapter == null){
			adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				if (defaultName == null) {
					defaultName = adapter.getName();
				}
			}
		}
		return adapter;
	}
	
	// Recover bluetooth as default name
	public static boolean recoverBluetoothName() {
		if (defaultName != null) {
			return getBluetoothAdapter().setName(defaultName);
		} else {
			return false;
		}
	}
	
}
