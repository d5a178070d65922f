package com.garbevan.ui;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.api.networklmpl.bluetooth.BlueToothController;
import com.garbevan.api.networklmpl.tcp.TCPBackChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import example.MatchExampleActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * One device of the nearby-match tests, and the second device as a process of its own
 * (NearbyMatchHost) that meets this one through device.BluetoothAir.
 */
final class NearbyDevice {

	static final long TIMEOUT_MS = 180000;
	static final String ROOM = "Room A";

	interface Condition {
		boolean holds();
	}

	/**
	 * The example game on this device, logged in, and from its dashboard the network-battle menu,
	 * the nearby lobby and the nearby match screen.
	 */
	static NearbyMatchActivity open(String imei) {
		server.Servers.start();
		// Every test is a fresh device: the SDK keeps its controller, back channel and adapter in
		// statics. The old back channel closes unheard, as it would with its process.
		TCPBackChannel.removeAllObservers();
		TCPBackChannel.disconnect();
		ReflectionHelpers.setStaticField(GarbevanController.class, "instance", null);
		ReflectionHelpers.setStaticField(BlueToothController.class, "adapter", null);
		ReflectionHelpers.setStaticField(BlueToothController.class, "defaultName", null);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_ADVERTISE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

		MatchExampleActivity game = Robolectric.buildActivity(MatchExampleActivity.class).setup().get();
		waitFor("login", new Condition() {
			public boolean holds() {
				return GarbevanController.getInstance().isLogin();
			}
		});
		game.launchDashboard();
		Activity dashboard = next(DashboardActivity.class);
		click(dashboard, NetworkBattleActivity.class);
		Activity battle = next(NetworkBattleActivity.class);
		click(battle, LobbyActivity.class);
		next(LobbyActivity.class);
		return (NearbyMatchActivity) next(NearbyMatchActivity.class);
	}

	/** Finds the room another device created, joins it and waits until both members show. */
	static void joinRoom(final NearbyMatchActivity nearby) {
		final long[] lastFind = { 0 };
		waitFor("room " + ROOM, new Condition() {
			public boolean holds() {
				ListView rooms = (ListView) nearby.findViewById(R.id.ListView01);
				if (rooms.getAdapter().getCount() > 0) {
					return true;
				}
				// another discovery once the last one has ended
				if (!BlueToothController.getBluetoothAdapter().isDiscovering()
						&& System.currentTimeMillis() - lastFind[0] > 2000) {
					lastFind[0] = System.currentTimeMillis();
					nearby.findViewById(R.id.Button01).performClick();
				}
				return false;
			}
		});
		ListView rooms = (ListView) nearby.findViewById(R.id.ListView01);
		View cell = rooms.getAdapter().getView(0, null, rooms);
		assertEquals(ROOM, ((TextView) cell.findViewById(R.id.TextView01)).getText().toString());
		rooms.performItemClick(cell, 0, 0);
		waitForMembers(nearby, 2);
		assertEquals(ROOM, title(nearby));
	}

	static void waitForMembers(final Activity activity, final int count) {
		waitFor(count + " members", new Condition() {
			public boolean holds() {
				ListView members = (ListView) activity.findViewById(R.id.ListView01);
				return members.getAdapter() != null && members.getAdapter().getCount() == count
						&& members.getAdapter().getView(0, null, members) instanceof com.garbevan.ui.cell.NearbyMatchJoinedRoomUserCell;
			}
		});
	}

	static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.PNTitleTextView)).getText().toString();
	}

	/** Runs the main looper, its clock kept at real time, until the condition holds. */
	static void waitFor(String what, Condition condition) {
		long start = System.currentTimeMillis();
		long last = start;
		while (!condition.holds()) {
			long now = System.currentTimeMillis();
			if (now - start > TIMEOUT_MS) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Opens the next screen of this kind asked for; others asked for before it (the guest's intro) are passed by. */
	private static Activity next(Class<? extends Activity> type) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull("no " + type.getSimpleName() + " started", intent);
		} while (!type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the menu button whose Intent opens the screen; a lobby button must be the nearby one. */
	private static void click(Activity menu, Class<? extends Activity> target) {
		List<View> views = new ArrayList<View>();
		views.add(menu.getWindow().getDecorView());
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			if (v.getTag() instanceof Intent) {
				Intent intent = (Intent) v.getTag();
				if (intent.getComponent().getClassName().equals(target.getName())
						&& !intent.getBooleanExtra("isInternet", target == LobbyActivity.class)) {
					v.performClick();
					return;
				}
			}
			if (v instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
					views.add(((ViewGroup) v).getChildAt(j));
				}
			}
		}
		fail("no button to " + target.getSimpleName());
	}

	/** Starts the other device, which creates ROOM and then starts the match or leaves. */
	static Process startHost(String mode, File air) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		// this JVM's options, then the settings of the stand-in servers it started, which both share
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("garbevan.") || key.startsWith("suumojump.") || key.startsWith("server.")) {
				command.add("-D" + key + "=" + System.getProperty(key));
			}
		}
		command.add("-D" + device.BluetoothAir.FOLDER + "=" + air);
		command.add("-Dnearby.host=" + mode);
		command.add("org.junit.runner.JUnitCore");
		command.add(NearbyMatchHost.class.getName());
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.redirectErrorStream(true);
		builder.redirectOutput(new File(air, "host.log"));
		return builder.start();
	}

	/** Waits for the other device to end; its log is in the failure message. */
	static void assertHostPassed(Process host, File air) throws Exception {
		long start = System.currentTimeMillis();
		while (host.isAlive() && System.currentTimeMillis() - start < TIMEOUT_MS) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		if (host.isAlive()) {
			host.destroyForcibly();
		}
		String log = new String(Files.readAllBytes(new File(air, "host.log").toPath()));
		assertTrue(log.substring(Math.max(0, log.length() - 6000)), !host.isAlive() && host.exitValue() == 0);
	}
}
