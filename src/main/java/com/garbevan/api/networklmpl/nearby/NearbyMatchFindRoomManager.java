package com.garbevan.api.networklmpl.nearby;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.garbevan.api.networklmpl.bluetooth.BlueToothController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Scans with Bluetooth discovery for devices whose name starts with the name from
 * NearbyManager.getGarbevanDeviceName(); the rest of that name is offered as a room name.
 */
public class NearbyMatchFindRoomManager {
    private NearbyMatchFindRoomManagerListener mListener;
    private Activity activity;
    private boolean discoveryStarted;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.i("NearByManager", "Device found: " + device.getName());
                addDeviceName(device);
                // The listener is used without a null check, so it must be set before findRoom is
                // called.
                mListener.onUpdateFindRooms(deviceNames);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                discoveryStarted = true;
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (!discoveryStarted) return;
                Log.i("NearByManager", "Discovery finished");
                // findRoom registers this receiver once per filter, and this single unregister
                // removes it for all its actions, so no found events arrive after discovery ends.
                activity.unregisterReceiver(receiver);
                btAdapter.cancelDiscovery();
                mListener.onUpdateFindRooms(deviceNames);
                mListener.onEndFindRoom();
            }
        }
    };


    /**
     * Both collections are keyed by room name; a repeated name appears twice in the list, while
     * the map keeps only the last device.
     */
    private List<String> deviceNames = new ArrayList<String>();
    private Hashtable<String, BluetoothDevice> devices = new Hashtable<String, BluetoothDevice>();
    private BluetoothAdapter btAdapter;

    public NearbyMatchFindRoomManager() {
        btAdapter = BlueToothController.getBluetoothAdapter();
    }

    public void setNearbyMatchFindRoomManagerListener(NearbyMatchFindRoomManagerListener listener) {
        this.mListener = listener;
    }

    /**
     * Each call drops earlier results. The activity is kept so the receiver is unregistered from
     * the same context it was registered on.
     */
    public void findRoom(Activity activity) {
        Log.i("NearByManager", "findRoom");

        this.activity = activity;
        discoveryStarted = false;
        deviceNames.clear();
        devices.clear();

        // If we're already discovering, stop it
        if (btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        activity.registerReceiver(receiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        activity.registerReceiver(receiver, filter);

        // Request discover from BluetoothAdapter
        btAdapter.startDiscovery();
    }

    public BluetoothDevice getDevice(String roomname) {
        return devices.get(roomname);
    }

    private void addDeviceName(final BluetoothDevice device) {
        String garbevanDeviceName = NearbyManager.getGarbevanDeviceName();
        if (device == null || garbevanDeviceName == null || device.getName() == null) return;

        if (device.getName().startsWith(garbevanDeviceName)) {
            // The room name is cut at the prefix length. For example, a 2-character prefix and a
            // 7-character device name leave the last 5 characters.
            String roomName = device.getName().substring(garbevanDeviceName.length());
            deviceNames.add(roomName);
            devices.put(roomName, device);
        }
    }
}
