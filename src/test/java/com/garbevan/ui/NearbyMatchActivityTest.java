package com.garbevan.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.garbevan.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import device.BluetoothAir;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two devices meet over the Bluetooth stand-in: this one, and NearbyMatchHost in a process of its
 * own, which creates the room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { BluetoothAir.ShadowAirBluetoothAdapter.class, BluetoothAir.ShadowAirBluetoothDevice.class,
		BluetoothAir.ShadowAirBluetoothSocket.class, BluetoothAir.ShadowAirBluetoothServerSocket.class })
public class NearbyMatchActivityTest {

	@Rule
	public TemporaryFolder air = new TemporaryFolder();

	@Test
	public void joinsTheRoomAnotherDeviceCreatedAndTheHostsStartReachesBoth() throws Exception {
		System.setProperty(BluetoothAir.FOLDER, air.getRoot().getPath());
		Process host = NearbyDevice.startHost("start", air.getRoot());
		try {
			final NearbyMatchActivity nearby = NearbyDevice.open("358240051111110");
			NearbyDevice.joinRoom(nearby);

			NearbyDevice.waitFor("onGameStart", new NearbyDevice.Condition() {
				public boolean holds() {
					return nearby.isFinishing();
				}
			});
			assertEquals(Activity.RESULT_FIRST_USER, shadowOf(nearby).getResultCode());
			NearbyDevice.assertHostPassed(host, air.getRoot());
		} finally {
			host.destroyForcibly();
		}
	}

	@Test
	public void theMemberIsToldWhenTheHostLeaves() throws Exception {
		System.setProperty(BluetoothAir.FOLDER, air.getRoot().getPath());
		Process host = NearbyDevice.startHost("leave", air.getRoot());
		try {
			final NearbyMatchActivity nearby = NearbyDevice.open("358240051111110");
			NearbyDevice.joinRoom(nearby);

			NearbyDevice.waitFor("the alert", new NearbyDevice.Condition() {
				public boolean holds() {
					return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
				}
			});
			Dialog alert = ShadowDialog.getLatestDialog();
			assertEquals(nearby.getString(R.string.PN_LOCALMATCH_connection_error),
					((TextView) alert.findViewById(R.id.TextView01)).getText().toString());
			alert.findViewById(R.id.PositiveButton).performClick();
			assertEquals(nearby.getString(R.string.PN_UI_Find_Nearby_Rooms), NearbyDevice.title(nearby));
			NearbyDevice.assertHostPassed(host, air.getRoot());
		} finally {
			host.destroyForcibly();
		}
	}
}
