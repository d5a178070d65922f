package com.garbevan.ui;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.widget.TextView;

import com.garbevan.R;
import com.garbevan.api.networklmpl.bluetooth.AsyncBluetoothSocket;
import com.garbevan.api.networklmpl.bluetooth.AsyncBluetoothSocketListener;
import com.garbevan.api.networklmpl.bluetooth.BluetoothPacket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import device.BluetoothAir;

import static org.junit.Assert.assertArrayEquals;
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

	// A new folder for each test, so no test sees another's devices; startHost also writes the
	// host's log into it.
	@Rule
	public TemporaryFolder air = new TemporaryFolder();

	@Test
	public void joinsTheRoomAnotherDeviceCreatedAndTheHostsStartReachesBoth() throws Exception {
		// Set before the host starts, so this process uses the same folder that startHost passes
		// to the child.
		System.setProperty(BluetoothAir.FOLDER, air.getRoot().getPath());
		// In "start" mode the host starts the match once both members show.
		Process host = NearbyDevice.startHost("start", air.getRoot());
		try {
			// This id differs from the one NearbyMatchHost opens with, so the two devices log in
			// as different players.
			final NearbyMatchActivity nearby = NearbyDevice.open("358240051111110");
			NearbyDevice.joinRoom(nearby);

			// Starting the match finishes the nearby screen, so isFinishing is the sign that the
			// host's start arrived here.
			NearbyDevice.waitFor("onGameStart", new NearbyDevice.Condition() {
				public boolean holds() {
					return nearby.isFinishing();
				}
			});
			assertEquals(Activity.RESULT_FIRST_USER, shadowOf(nearby).getResultCode());
			// This checks the host's own assertions through its exit code, and keeps this main
			// looper idling while it waits.
			NearbyDevice.assertHostPassed(host, air.getRoot());
		} finally {
			// Kills the host if open or join failed here first.
			host.destroyForcibly();
		}
	}

	@Test
	public void theMemberIsToldWhenTheHostLeaves() throws Exception {
		System.setProperty(BluetoothAir.FOLDER, air.getRoot().getPath());
		// In "leave" mode the host presses Button02 once two members show, then waits 3 s before
		// ending.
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
			// After OK the member is back on the room search, shown by the title.
			alert.findViewById(R.id.PositiveButton).performClick();
			assertEquals(nearby.getString(R.string.PN_UI_Find_Nearby_Rooms), NearbyDevice.title(nearby));
			NearbyDevice.assertHostPassed(host, air.getRoot());
		} finally {
			host.destroyForcibly();
		}
	}

	private static BluetoothPacket packet(int type, String data) {
		BluetoothPacket packet = new BluetoothPacket();
		packet.setType(type);
		// This adapter's own address, as in the loopback connection below.
		packet.setAddress(BluetoothAdapter.getDefaultAdapter().getAddress());
		packet.setData(data.getBytes());
		return packet;
	}

	@Test
	public void packetsThatArriveTogetherAreReadOneByOne() throws Exception {
		System.setProperty(BluetoothAir.FOLDER, air.getRoot().getPath());
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothServerSocket server = adapter.listenUsingRfcommWithServiceRecord("room", UUID.randomUUID());
		// The client connects to its own adapter's address, so the server above accepts it within
		// 5000 ms.
		BluetoothSocket client = adapter.getRemoteDevice(adapter.getAddress()).createRfcommSocketToServiceRecord(UUID.randomUUID());
		client.connect();
		BluetoothSocket accepted = server.accept(5000);
		// A concurrent list, because the test thread polls it while the listener adds to it.
		final List<BluetoothPacket> received = new CopyOnWriteArrayList<BluetoothPacket>();
		AsyncBluetoothSocketListener listener = new AsyncBluetoothSocketListener() {
			public void onReceive(BluetoothPacket packet) {
				received.add(packet);
			}

			public void onFail(Exception e, AsyncBluetoothSocket socket) {
			}
		};
		AsyncBluetoothSocket sender = new AsyncBluetoothSocket(client, listener);
		sender.send(packet(BluetoothPacket.TYPE_JOIN, "first"));
		sender.send(packet(BluetoothPacket.TYPE_DATA, "second"));
		// both are on their way before the other side reads
		Thread.sleep(500);
		// The reading socket is created only now, so both packets may be waiting in one read; each
		// must still arrive alone and in order.
		new AsyncBluetoothSocket(accepted, listener);
		NearbyDevice.waitFor("a packet", new NearbyDevice.Condition() {
			public boolean holds() {
				return received.size() >= 1;
			}
		});
		assertEquals(BluetoothPacket.TYPE_JOIN, received.get(0).getType());
		assertArrayEquals("first".getBytes(), received.get(0).getData());
		NearbyDevice.waitFor("the second packet", new NearbyDevice.Condition() {
			public boolean holds() {
				return received.size() == 2;
			}
		});
		assertEquals(BluetoothPacket.TYPE_DATA, received.get(1).getType());
		assertArrayEquals("second".getBytes(), received.get(1).getData());
	}
}
