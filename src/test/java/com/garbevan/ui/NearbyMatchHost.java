package com.garbevan.ui;

import android.app.Activity;
import android.widget.EditText;

import com.garbevan.R;
import com.garbevan.api.networklmpl.bluetooth.BlueToothController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import device.BluetoothAir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The device that creates the room, run by NearbyMatchActivityTest as a process of its own
 * (JUnitCore, so that the build does not run it alone). "nearby.host" says what it does once the
 * other device has joined: "start" the match, or "leave".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { BluetoothAir.ShadowAirBluetoothAdapter.class, BluetoothAir.ShadowAirBluetoothDevice.class,
		BluetoothAir.ShadowAirBluetoothSocket.class, BluetoothAir.ShadowAirBluetoothServerSocket.class })
public class NearbyMatchHost {

	@Test
	public void host() throws Exception {
		final NearbyMatchActivity nearby = NearbyDevice.open("358240051111112");
		nearby.findViewById(R.id.Button02).performClick();
		((EditText) nearby.findViewById(R.id.RoomName)).setText(NearbyDevice.ROOM);
		nearby.findViewById(R.id.Button01).performClick();
		assertTrue(BluetoothAir.allowDiscoverable(nearby));
		NearbyDevice.waitForMembers(nearby, 2);

		if ("leave".equals(System.getProperty("nearby.host"))) {
			nearby.findViewById(R.id.Button02).performClick();
			// the member is told before this process ends
			final long left = System.currentTimeMillis();
			NearbyDevice.waitFor("the leave to go out", new NearbyDevice.Condition() {
				public boolean holds() {
					return System.currentTimeMillis() - left > 3000;
				}
			});
		} else {
			nearby.findViewById(R.id.Button01).performClick();
			NearbyDevice.waitFor("onGameStart", new NearbyDevice.Condition() {
				public boolean holds() {
					return nearby.isFinishing();
				}
			});
			assertEquals(Activity.RESULT_FIRST_USER, org.robolectric.Shadows.shadowOf(nearby).getResultCode());
			// the room's name is gone from the adapter once the match starts
			assertFalse(BlueToothController.getBluetoothAdapter().getName().contains(NearbyDevice.ROOM));
		}
	}
}
