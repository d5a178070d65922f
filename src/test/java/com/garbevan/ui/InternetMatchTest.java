package com.garbevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.GameSession;
import com.garbevan.GameSessionListener;
import com.garbevan.GameSet;
import com.garbevan.GarbevanController;
import com.garbevan.Lobby;
import com.garbevan.Peer;
import com.garbevan.R;
import com.garbevan.Session;
import com.garbevan.api.networklmpl.tcp.TCPBackChannel;
import com.garbevan.api.networklmpl.tcp.TCPBackChannelListener;
import com.garbevan.api.networklmpl.tcp.TCPConnection;
import com.garbevan.api.networklmpl.udp.UDPController;
import com.garbevan.ui.cell.InternetMatchFindRoomHeaderCell;
import com.garbevan.ui.cell.InternetMatchFindRoomUserCell;
import com.garbevan.ui.parts.GarbevanRematchDialog;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import example.MatchExampleActivity;
import server.Servers;

/**
 * Internet matches between devices: each device is a run of the program in a JVM of its own
 * (Device below, under Robolectric), all of them on the stand-in servers this JVM starts.
 */
public class InternetMatchTest {

	@BeforeClass
	public static void startServers() {
		Servers.start();
	}

	/**
	 * One device creates a room, the other finds and joins it; they pair, play and the owner
	 * finishes the match, whose end both hear of from the back channel.
	 */
	@Test
	public void roomToMatch() throws Exception {
		playTogether("create", "join");
	}

	@Test
	public void quickMatchPairsTwoDevices() throws Exception {
		playTogether("quick", "quick-second");
	}

	/** After a match both players agree to a rematch: the match starts again with one host. */
	@Test
	public void rematchWhenBothAgree() throws Exception {
		playTogether("create-rematch", "join-rematch");
	}

	/**
	 * The owner cancels the rematch: only the other device hears of it, and its match does not
	 * start again; the owner's voting time-out passes without a callback.
	 */
	@Test
	public void rematchCancelledByTheOwner() throws Exception {
		playTogether("create-cancel", "join-declined");
	}

	/** Two devices in these roles, each in a JVM of its own, until both have passed. */
	private static void playTogether(String first, String second) throws Exception {
		Process one = launch(first);
		Process two = launch(second);
		try {
			passes(one, first);
			passes(two, second);
		} finally {
			two.destroyForcibly();
		}
	}

	/** A room found open but full by the time the device asks to join is refused. */
	@Test
	public void joinOfAFullRoomIsRefused() throws Exception {
		String host = post("/session/create", "game_key", "game-key", "udid", "host-udid", "verifier", "-").getJSONObject("session").getString("id");
		String room = post("/room/create", "session", host, "is_public", "true", "max_members", "2", "name", "full", "lobby_id", "1").getJSONObject("room").getString("id");
		Process device = launch("refused");
		try {
			File log = new File("target/match-refused.log");
			long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(300);
			while (!new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("MATCH found")) {
				assertTrue("device did not find the room", System.nanoTime() < end && device.isAlive());
				Thread.sleep(100);
			}
			String other = post("/session/create", "game_key", "game-key", "udid", "other-udid", "verifier", "-").getJSONObject("session").getString("id");
			post("/room/join", "session", other, "room", room);
			device.getOutputStream().write("go\n".getBytes());
			device.getOutputStream().flush();
			passes(device, "refused");
		} finally {
			device.destroyForcibly();
		}
	}

	private static JSONObject post(String path, String... form) throws Exception {
		JSONObject result = OtherPlayers.post(path, form);
		assertEquals(result.toString(), "ok", result.getString("status"));
		return result;
	}

	/** Starts a device in its own JVM, on this JVM's class path and stand-in servers. */
	private static Process launch(String role) throws IOException {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-cp");
		cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		cmd.add("-Drobolectric.usePreinstrumentedJars=false");
		cmd.add("-Djava.library.path=" + System.getProperty("java.library.path"));
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("garbevan.") || key.startsWith("suumojump.") || key.startsWith("server.")) {
				cmd.add("-D" + key + "=" + System.getProperty(key));
			}
		}
		cmd.add("-Dmatch.role=" + role);
		cmd.add("org.junit.runner.JUnitCore");
		cmd.add(Device.class.getName());
		File log = new File("target/match-" + role + ".log");
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
	}

	private static void passes(Process device, String role) throws Exception {
		boolean ended = device.waitFor(420, TimeUnit.SECONDS);
		if (!ended) {
			device.destroyForcibly();
		}
		if (!ended || device.exitValue() != 0) {
			RandomAccessFile log = new RandomAccessFile("target/match-" + role + ".log", "r");
			byte[] tail = new byte[(int) Math.min(6000, log.length())];
			log.seek(log.length() - tail.length);
			log.readFully(tail);
			log.close();
			fail("device " + role + (ended ? " failed" : " timed out") + ":\n" + new String(tail, "UTF-8"));
		}
	}

	/** A device: the README's example of the SDK with matches on, driven through the SDK's screens. */
	@RunWith(RobolectricTestRunner.class)
	public static class Device {

		/** What the game hears from its game session. */
		static class Game implements GameSessionListener {
			volatile boolean started;
			final List<Peer> disconnected = new ArrayList<Peer>();
			final List<String> received = new ArrayList<String>();
			public void onAvailable(Session session) {}
			public synchronized void onDisconnect(Session session, Peer peer) {
				disconnected.add(peer);
			}
			public void onFail(Session session, Peer peer, String message) {
				System.out.println("MATCH game session failed: " + message);
			}
			public synchronized void onReceive(Session session, byte[] data, Peer from) {
				received.add(new String(data));
			}
			public void onRestart(Session session) {
				started = true;
			}
			public void onStart(Session session) {
				started = true;
			}
			public void onFinishGameSession(GameSet gameset) {}
			synchronized boolean got(String text) {
				return received.contains(text);
			}
		}

		interface Condition {
			boolean holds();
		}

		/** Runs the main looper, its clock keeping up with the real one, until c holds. */
		static void waitFor(String what, long seconds, Condition c) throws InterruptedException {
			long last = System.nanoTime();
			long end = last + TimeUnit.SECONDS.toNanos(seconds);
			while (!c.holds()) {
				assertTrue("timed out waiting for " + what, System.nanoTime() < end);
				Thread.sleep(10);
				long now = System.nanoTime();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
				last = now;
			}
		}

		final Game game = new Game();
		final List<String> events = new ArrayList<String>();
		GarbevanController con;
		MatchExampleActivity example;

		@Test
		public void run() throws Exception {
			ShadowLog.stream = System.out;
			String role = System.getProperty("match.role");
			boot(role);
			if (role.startsWith("create")) {
				Activity create = Robolectric.buildActivity(InternetMatchCreateRoomActivity.class).setup().get();
				create.findViewById(R.id.Button09).performClick();
				play(next(create, InternetMatchMyRoomActivity.class), true);
			} else if (role.startsWith("join")) {
				Activity joined = next(findAndPick(true), InternetMatchJoinedRoomActivity.class);
				joined.findViewById(R.id.Button01).performClick();
				play(joined, false);
			} else if (role.startsWith("quick")) {
				if (role.equals("quick-second")) {
					// the first device's room is there before this one looks
					findAndPick(false);
				}
				play(Robolectric.buildActivity(QuickMatchActivity.class).setup().get(), role.equals("quick"));
			} else if (role.equals("refused")) {
				Activity find = findAndPick(true);
				System.out.println("MATCH found");
				waitFor("the test's go", 60, new Condition() {
					public boolean holds() {
						try {
							return System.in.available() > 0;
						} catch (IOException e) {
							throw new IllegalStateException(e);
						}
					}
				});
				final Activity joined = next(find, InternetMatchJoinedRoomActivity.class);
				joined.findViewById(R.id.Button01).performClick();
				waitFor("the refusal", 30, new Condition() {
					public boolean holds() {
						Dialog d = ShadowDialog.getLatestDialog();
						return d != null && d.isShowing() && d.findViewById(R.id.TextView01) != null
								&& ((TextView) d.findViewById(R.id.TextView01)).getText().toString().equals(joined.getString(R.string.PN_INTERNET_MATCH_over_room_num));
					}
				});
				assertTrue(con.getCurrentRoom().pairingTable.isEmpty());
			}
			if (role.endsWith("-rematch")) {
				rematch(role.startsWith("create"));
			} else if (role.endsWith("-cancel")) {
				askRematch().getCancelButton().performClick();
				// past the voting time-out of 20 s
				final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(25);
				waitFor("the voting time-out", 30, new Condition() {
					public boolean holds() {
						return System.nanoTime() > end;
					}
				});
				assertEquals("[]", game.disconnected.toString());
				assertTrue(!game.started);
			} else if (role.endsWith("-declined")) {
				askRematch().getOkButton().performClick();
				waitFor("the other device's leave", 40, new Condition() {
					public boolean holds() {
						synchronized (game) {
							return game.disconnected.size() == 1 && game.disconnected.get(0) != UDPController.getSelfPeer();
						}
					}
				});
				assertTrue(!game.started);
				// the player leaves too, so a later quick match finds no room of this match
				con.leave((InternetMatchJoinedRoomActivity) rematchRoom);
				waitFor("the leave", 30, new Condition() {
					public boolean holds() {
						return rematchRoom.isFinishing();
					}
				});
			}
		}

		void boot(String role) throws InterruptedException {
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("udid-" + role);
			example = Robolectric.buildActivity(MatchExampleActivity.class).setup().get();
			con = GarbevanController.getInstance();
			waitFor("login and NAT check", 120, new Condition() {
				public boolean holds() {
					return con.isLogin() && UDPController.getSelfPeer() != null && con.getNatCheck().isChecked();
				}
			});
			Lobby lobby = new Lobby();
			lobby.setId(1);
			lobby.setName("Lobby");
			con.setCurrentLobby(lobby);
			con.setGameSessionListener(game);
			TCPBackChannel.registerObserver("test", new TCPBackChannelListener() {
				public void onConnect(TCPConnection connection) {}
				public void onDisconnect() {}
				public void onError(String errorMessage) {}
				public void onReceive(String message, TCPConnection connection) {
					synchronized (events) {
						events.add(message);
					}
				}
			});
		}

		/** Opens the room search and, once it lists a room, picks the first if asked to. */
		Activity findAndPick(boolean pick) throws InterruptedException {
			final Activity find = Robolectric.buildActivity(InternetMatchFindRoomActivity.class).setup().get();
			final ListView list = (ListView) find.findViewById(R.id.ListView01);
			final long[] last = {System.nanoTime()};
			waitFor("a room", 120, new Condition() {
				public boolean holds() {
					if (list.getAdapter() == null) {
						return false;
					}
					if (list.getAdapter().getView(1, null, list) instanceof InternetMatchFindRoomUserCell) {
						return true;
					}
					if (System.nanoTime() - last[0] > 1000000000L) {
						last[0] = System.nanoTime();
						((InternetMatchFindRoomHeaderCell) list.getAdapter().getView(0, null, list)).getButton().performClick();
					}
					return false;
				}
			});
			if (pick) {
				list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
			}
			return find;
		}

		/** Builds the screen that from starts next; other starts (the SDK's own intro) are passed over. */
		static Activity next(Activity from, final Class<? extends Activity> screen) throws InterruptedException {
			final Activity a = from;
			final Intent[] intent = new Intent[1];
			waitFor(screen.getSimpleName(), 30, new Condition() {
				public boolean holds() {
					Intent i = shadowOf(a).getNextStartedActivity();
					if (i != null && i.getComponent().getClassName().equals(screen.getName())) {
						intent[0] = i;
					}
					return intent[0] != null;
				}
			});
			return Robolectric.buildActivity(screen, intent[0]).setup().get();
		}

		/** The game asks for a rematch after the match; the player agrees and the match is played again. */
		void rematch(boolean owner) throws InterruptedException {
			askRematch().getOkButton().performClick();
			play(rematchRoom, owner);
			assertEquals(owner, con.getCurrentRoom().isOwner());
		}

		Activity rematchRoom;

		/** The game asks for a rematch after the match; the room screen shows the rematch dialog. */
		GarbevanRematchDialog askRematch() throws InterruptedException {
			game.started = false;
			synchronized (game) {
				game.received.clear();
			}
			synchronized (events) {
				events.clear();
			}
			example.launchDashboardRematch();
			rematchRoom = next(next(example, DashboardActivity.class), InternetMatchJoinedRoomActivity.class);
			waitFor("the rematch dialog", 30, new Condition() {
				public boolean holds() {
					Dialog d = ShadowDialog.getLatestDialog();
					return d instanceof GarbevanRematchDialog && d.isShowing();
				}
			});
			return (GarbevanRematchDialog) ShadowDialog.getLatestDialog();
		}

		/** Waits for the match to start, swaps messages with the other device and finishes. */
		void play(final Activity room, boolean owner) throws InterruptedException {
			waitFor("the game start", 120, new Condition() {
				public boolean holds() {
					return game.started && room.isFinishing();
				}
			});
			System.out.println("MATCH started");
			Session session = con.getGameSession();
			final String mine = owner ? "from owner" : "from guest";
			final String theirs = owner ? "from guest" : "from owner";
			assertTrue(session.send(mine.getBytes(), GameSession.Reliable));
			waitFor("the other device's data", 30, new Condition() {
				public boolean holds() {
					return game.got(theirs);
				}
			});
			System.out.println("MATCH received " + theirs);
			if (owner) {
				// the owner's data may still be on its way: the match ends once the guest has it
				waitFor("the guest's reply", 30, new Condition() {
					public boolean holds() {
						return game.got("guest has it");
					}
				});
				session.endGameSession();
			} else {
				assertTrue(session.send("guest has it".getBytes(), GameSession.Reliable));
			}
			waitFor("the match finish event", 30, new Condition() {
				public boolean holds() {
					synchronized (events) {
						for (String e : events) {
							if (e.contains("/match_finish")) {
								return true;
							}
						}
					}
					return false;
				}
			});
		}
	}
}
