/*
 * Runs a Bluetooth RFCOMM room for a multiplayer game session and then carries its game data. A
 * host calls createRoom and listens on AcceptThread. A joining device runs JoinThread to reach the
 * host and sends a join packet; the host answers every connected socket with the full member list.
 * A new member then opens ConnectThreads to the members already listed, so that each pair of
 * devices ends up with a direct socket. Every received packet is stamped with its sender's address
 * by BluetoothListener and dispatched by type on `handler`'s thread. After the member mesh forms,
 * the host runs pairing report, start and sync rounds, and finally calls gameStart. init() must
 * run before any room method, because it creates the maps those methods use.
 */
package com.garbevan.api.networklmpl.nearby;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.Session;
import com.garbevan.User;
import com.garbevan.api.networklmpl.bluetooth.AsyncBluetoothSocket;
import com.garbevan.api.networklmpl.bluetooth.AsyncBluetoothSocketListener;
import com.garbevan.api.networklmpl.bluetooth.BlueToothController;
import com.garbevan.api.networklmpl.bluetooth.BluetoothPacket;
import com.garbevan.api.networklmpl.http.models.UserModel;
import com.garbevan.api.util.JSONUtil;
import com.garbevan.ui.NearbyMatchJoinedRoomActivityListener;
import com.garbevan.ui.RoomUpdateListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyManager implements Session {
	public static String roomName;

	/**
	 * Message codes on `handler`: BLUETOOTH carries a received BluetoothPacket, and
	 * CONNECTION_TO_MEMBER_FAILURE carries the username of a member that could not be reached.
	 */
	private static final int BLUETOOTH = 1;
	private static final int CONNECTION_TO_MEMBER_FAILURE = 2;

	/**
	 * Prefix of the service record name built by getGarbevanDeviceName.
	 */
	private static final String NAME = "GarbevanNet:";
	/**
	 * Shared service UUID used both for listening (AcceptThread, endGameSession) and for outgoing
	 * sockets (connectToPeer), so both ends must use the same value.
	 */
	public static final UUID MY_UUID = UUID
			.fromString("8fad6778-3925-459d-8122-1fe718a9f251");
	public static String EXTRA_DEVICE_ADDRESS = "garbevan_device_address";

	/**
	 * Address of the room host: addSelf sets it to this device on the host, and JoinThread sets it
	 * to the host device on a member. It separates host-relayed packets from direct ones and finds
	 * the host's socket.
	 */
	public String hostAddress;

	/**
	 * Member count including this device: createRoom sets 1 for the host, each join packet adds
	 * one, and a member resets it to the list size. The pairing wait in type 8 expects this minus
	 * one sockets.
	 */
	public int joinedUserNum = 0;


	private AcceptThread acceptThread;

	/**
	 * The accept loop only blocks in accept() while fewer than this many member sockets are
	 * stored.
	 */
	private final int MAX_PLAYER_NUM = 4;
	/**
	 * Attempts for the host join and for peer connects; RETRY_DELAY is the pause in ms between
	 * attempts and the poll interval of the pairing wait.
	 */
	private final int RETRY_TIMES = 3;
	private final int RETRY_DELAY = 300;

	private BluetoothAdapter btAdapter;
	private BluetoothListener btListener;

	/**
	 * Joined users keyed by Bluetooth address; getPeers and setPeers expose this map directly.
	 */
	public Hashtable<String, Peer> joinedUsers;
	public Hashtable<String, BluetoothDevice> joinedDevices;

	/**
	 * Open sockets keyed by remote address. Accept and connect threads write to it while the
	 * handler reads it. Hashtable locks each call, and the handler's broadcast loops also lock the
	 * table for the whole pass.
	 */
	private Hashtable<String, AsyncBluetoothSocket> memberSocks;

	private RoomUpdateListener roomUpdateListener;
	private NearbyMatchJoinedRoomActivityListener joinedActivityListener;

	public boolean isHost;
	/**
	 * True on a member until its first member list (type 4) arrives. The member then connects to
	 * the listed peers once and clears it; createRoom clears it for the host.
	 */
	private boolean isFish = true;
	/**
	 * Volatile because socket threads spin on it in onReceive before forwarding a type 2 packet;
	 * startSynchronization sets it.
	 */
	private volatile boolean syncStarted;
	/**
	 * Volatile because the handler sets it when a peer connect gives up, and the pairing-wait
	 * thread of type 8 reads it to stop waiting.
	 */
	private volatile boolean pairingFailed;

	private int state;
	/**
	 * Milliseconds the sync round waits before checking who answered.
	 */
	private static final int DELAY = 5000;
	/**
	 * Addresses that have not yet sent a type 2 reply; startSynchronization fills it and the
	 * replies empty it.
	 */
	private ArrayList<String> playersNotSynced;
	/**
	 * Host-side addresses that received the pairing report and have not yet acked with type 9;
	 * once it is empty the host calls announceStart.
	 */
	private ArrayList<String> pairingList;

	public void setRoomUpdateListener(RoomUpdateListener listener) {
		this.roomUpdateListener = listener;
	}

	/**
	 * Built without a Looper argument, so it runs on the Looper of the thread that constructs this
	 * manager. All packet handling and listener callbacks are therefore serialized on that one
	 * thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case BLUETOOTH:
					BluetoothPacket packet = (BluetoothPacket) msg.obj;
					int type = packet.getType();

					JSONObject json = null;
					JSONArray jsarray = null;
					switch (type) {
						case 0:
							// game data from a peer
							Peer src = joinedUsers.get(packet.getAddress());
							// The sender is looked up by the address onReceive stamped on the
							// packet.
							GarbevanController.getInstance().onReceive(NearbyManager.this, packet.getData(), src);
							break;

						// Host side of a join: the payload is the joiner's user JSON, and the
						// address comes from the accepted socket's listener.
						case 3:
							try {
								Peer user = new Peer();
								user.user = new User(new UserModel(new JSONObject(new String(packet.getData()))));
								user.address = packet.getAddress();
								user.isHost = (packet.getAddress() != null && packet.getAddress().equals(hostAddress));
								// Example: the host starts at 1, so the first joiner gets 2 and
								// the second gets 3.
								user.joinedNumber = ++joinedUserNum;
								user.udpPort = 0;
								joinedUsers.put(packet.getAddress(), user);
							} catch (JSONException e) {
								Log.i("NearByManager", "on receiving TYPE_JOIN: "
										+ e.getLocalizedMessage());
								// On bad JSON the join is dropped and no list is broadcast.
								break;
							}

							String memberList = "Current joined members:\n";
							json = new JSONObject();
							Set<Map.Entry<String, Peer>> usersEntries = joinedUsers.entrySet();
							for (Map.Entry<String, Peer> entry : usersEntries) {
								try {
									User usr = entry.getValue().user;
									String addr = entry.getKey();
									// accumulate stores a single value as a bare object and turns
									// "members" into an array from the second value on. With the
									// host entry from addSelf plus the joiner there are at least
									// two entries, giving the array that type 4 reads with
									// getJSONArray.
									json.accumulate("members", JSONUtil.getUserJson(usr, addr));

									memberList += addr + "\n";
								} catch (JSONException e1) {
									Log.i("NearByManager", "on organizing member list: "
											+ e1.getLocalizedMessage());
									// return rather than break leaves handleMessage, so a list
									// with a missing member is never sent.
									return;
								}
							}

							packet = new BluetoothPacket();
							packet.setAddress(BlueToothController.getDeviceAddress());
							// The member list goes to every connected socket, the new joiner
							// included, so existing members refresh too.
							packet.setType(4);
							byte[] data = json.toString().getBytes();
							packet.setData(data);

							Set<Map.Entry<String, AsyncBluetoothSocket>> members = memberSocks.entrySet();
							synchronized (memberSocks) {
								for (Map.Entry<String, AsyncBluetoothSocket> entry : members) {
									AsyncBluetoothSocket socket = entry.getValue();
									if (socket.connected()) {
										Log.i("NearbyManager", "Telling " + entry.getKey()
												+ " to update list \n" + memberList);
										socket.send(packet);
									}
								}
							}

							// Called without a null check, so setRoomUpdateListener must run
							// before packets arrive; the same holds for types 4, 5 and the sync
							// timeout.
							roomUpdateListener.onUpdateRoomMembers();
							break;
						// Member side: the host's list replaces joinedUsers wholesale.
						case 4:
							ArrayList<String> joinedAddrs = new ArrayList<String>();

							try {
								joinedUsers.clear();
								json = new JSONObject(new String(packet.getData()));
								jsarray = json.getJSONArray("members");
								for (int i = 0; i < jsarray.length(); i ++) {
									json = jsarray.getJSONObject(i);
									Peer user = new Peer();
                                    user.user = new User(new UserModel(json));
                                    // The address is read from the "extra" field that the host
                                    // wrote alongside each user.
                                    user.address = json.optString("extra");
									user.isHost = user.address.equals(hostAddress);
									joinedUsers.put(user.address, user);
									joinedAddrs.add(user.address);
								}
							} catch (JSONException e) {
								Log.i("NearByManager", "on receiving TYPE_JOIN_ACK: "
										+ e.getLocalizedMessage());
								break;
							}

							// The count now includes the host and this device.
							joinedUserNum = joinedUsers.size();
							roomUpdateListener.onUpdateRoomMembers();

							// Only the first list starts peer connects. A later joiner connects to
							// everyone on its own first list, and this device accepts that
							// connection instead.
							if (isFish) {
								connectToPeers(joinedAddrs);
								isFish = false;
							}
							break;
						// On the host this is a member leaving, and the host forwards it. On a
						// member it is the host's relay, whose address is kept by onReceive so the
						// named peer is dropped.
						case 5:
							String leavingAddr = packet.getAddress();

							dropConnection(leavingAddr);
							joinedUsers.remove(leavingAddr);

							if (isHost) {
								members = memberSocks.entrySet();
								synchronized (memberSocks) {
									for (Map.Entry<String, AsyncBluetoothSocket> entry : members) {
										AsyncBluetoothSocket socket = entry.getValue();
										if (socket.connected()) {
											// A fresh packet per socket carries the leaver's
											// address, not the host's.
											packet = new BluetoothPacket();
											packet.setAddress(leavingAddr);
											packet.setType(5);
											socket.send(packet);
										}
									}
								}
							}

							roomUpdateListener.onUpdateRoomMembers();
							break;
						// The host closed the room.
						case 6:
							if (joinedActivityListener != null) {
								joinedActivityListener.onHostLeave();
							}
							break;

						// The host announced the start; this member runs its own sync round
						// against its peers.
						case 1:
							startSynchronization();
							break;
						// Removes the first matching address only; onReceive held the packet until
						// syncStarted, so the list is already filled.
						case 2:
							String host = packet.getAddress();
							for (int i = 0; i < playersNotSynced.size(); i++) {
								if (playersNotSynced.get(i).equals(host)) {
									Log.i("NearByManager", "User <"
											+ playersNotSynced.get(i) + "> synced");
									playersNotSynced.remove(i);
									break;
								}
							}
							break;

						case 8:
							// wait until connected to every other member, then acknowledge to the host
							new Thread() {
								public void run() {
									// Excludes this device. Example: 4 joined means waiting for 3
									// sockets, the host plus two peers.
									int memberNum = joinedUserNum - 1;
									while (memberSocks.size() != memberNum && !pairingFailed) {
										try {
											Thread.sleep(RETRY_DELAY);
										} catch (InterruptedException e) {
											return;
										}
									}
									if (pairingFailed) {
										return;
									}

									BluetoothPacket packet = new BluetoothPacket();
									packet.setAddress(BlueToothController.getDeviceAddress());
									packet.setType(9);
									AsyncBluetoothSocket socket = memberSocks
											.get(hostAddress);
									// Acks to the host over the host's stored socket.
									socket.send(packet);
								}
							}.start();
							break;
						// Host side: each ack removes its sender from pairingList, and the last
						// one starts the game flow.
						case 9:
							Log.i("NearbyManager", "PAIR_ACK from " + packet.getAddress());
							for (int i = 0; i < pairingList.size(); i++) {
								if (pairingList.get(i).equals(packet.getAddress())) {
									pairingList.remove(i);
									break;
								}
							}
							if (pairingList == null || pairingList.size() == 0)
								announceStart();
							break;
					}

					break;
				case CONNECTION_TO_MEMBER_FAILURE:
					// Setting this ends the type 8 waiting thread without an ack.
					pairingFailed = true;
					if (joinedActivityListener != null)
						joinedActivityListener.onPairingFailed((String) msg.obj);
					break;
			}
		}
	};

	/**
	 * Example: with a lobby whose id is 7 this yields "GarbevanNet:LobbyID 7:RoomName ". Without a
	 * lobby, the lobby part is left out.
	 */
	public static String getGarbevanDeviceName() {
		GarbevanController controller = GarbevanController.getInstance();
		StringBuffer name = new StringBuffer();
		name.append( NAME );
		if ( controller.getCurrentLobby() != null )
		{
			name.append( "LobbyID " + controller.getCurrentLobby().getId() + ":");
		}
		name.append("RoomName " );
		return name.toString();
	}

	/**
	 * The host restores its Bluetooth name before handing this session to the controller.
	 */
	public void gameStart() {
		if (isHost) {
			BlueToothController.recoverBluetoothName();
		}

		GarbevanController controller = GarbevanController.getInstance();
		if ( controller != null ) {
			Log.i("NearByManager", "controller.onStart(Session)");
			controller.onStart(this);
		}
	}

	/**
	 * Starts at most one accept thread while acceptThread is set; stopAcception clears it so a new
	 * one can start.
	 */
	public void startAccepting() {
		if (acceptThread == null) {
			acceptThread = new AcceptThread();
			acceptThread.start();
		}
	}

	/**
	 * Daemon thread, so it does not keep the process alive. The server socket is opened in the
	 * constructor; if that throws, run returns at once.
	 */
	private class AcceptThread extends Thread {
		BluetoothServerSocket serverSocket;

		public AcceptThread() {
			setDaemon(true);
			try {
				serverSocket = btAdapter.listenUsingRfcommWithServiceRecord(
						getGarbevanDeviceName(), MY_UUID);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void run() {
			if (serverSocket == null) {
				return;
			}
			while (true) {
				// When the table is full the loop does not call accept and keeps re-checking the
				// size.
				if (memberSocks.size() < MAX_PLAYER_NUM) {
					BluetoothSocket socket = null;
					try {
						Log.i("NearbyManager", "listening ...");
						socket = serverSocket.accept();
					} catch (IOException e) {
						Log.i("NearByManager", "AcceptThread.run():"
								+ e.getLocalizedMessage());
						// accept throws once cancel closes the server socket, which ends the
						// thread.
						return;
					}

					// 接続が成功しているなら
					if (socket != null) {
						// The socket is keyed by the remote address, the same address its listener
						// stamps on packets.
						String u = socket.getRemoteDevice().getAddress();
						// The socket reads at once; its join packet (type 3) finds it stored.
						synchronized (memberSocks) {
							AsyncBluetoothSocket asyncSocket = new AsyncBluetoothSocket(socket, new BluetoothListener(u));
							memberSocks.put(u, asyncSocket);
						}
						Log.i("NearbyManager", "connection with " + u
                                + " stored. memberSocks.size()="
                                + memberSocks.size());
                    }
                }
            }
        }

        /**
         * Closing the server socket unblocks accept() in run.
         */
        public void cancel() {
            if (serverSocket == null) {
                return;
            }
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards each received packet to `handler`, so all packet logic runs on the handler's
     * thread.
     */
    private class BluetoothListener implements AsyncBluetoothSocketListener {
        private final String remoteAddress;

        /**
         * A null remoteAddress leaves packets with the address they carried.
         */
        public BluetoothListener() {
            this(null);
        }

        public BluetoothListener(String remoteAddress) {
            this.remoteAddress = remoteAddress;
        }

        @Override
        public void onFail(Exception e, AsyncBluetoothSocket socket) {
            Log.i("NearByManager", "BluetoothListener.onFail(): " + e.getLocalizedMessage());
            socket.close();
        }

        @Override
        public void onReceive(BluetoothPacket packet) {
            // packets relayed by the host may describe other members; all others describe their sender
            if (remoteAddress != null && (isHost || !remoteAddress.equals(hostAddress))) {
                packet.setAddress(remoteAddress);
            }
            int type = packet.getType();
            // A type 2 reply can arrive before this device's own startSynchronization has filled
            // playersNotSynced. Waiting for syncStarted keeps it from being checked against a
            // stale list.
            if (type == 2) {
                while (!syncStarted) {
                    Thread.yield();
                }
            }
            handler.obtainMessage(BLUETOOTH, packet).sendToTarget();
        }
    }

    public void setNearbyMatchJoinedRoomActivityListener(NearbyMatchJoinedRoomActivityListener lstnr) {
        this.joinedActivityListener = lstnr;
    }

    /**
     * Synchronized so that JoinThread and the ConnectThreads run one connect at a time. Discovery
     * is cancelled first because it slows connects, and any failure returns null.
     */
    private synchronized BluetoothSocket connectToPeer(BluetoothDevice device) {
        BluetoothSocket socket;
        try {
            socket = device.createRfcommSocketToServiceRecord(MY_UUID);
        } catch (IOException e1) {
            Log.i("NearByManager", "Failed to create RF common socket to host due to " + e1.getLocalizedMessage());
            return null;
        }

        if (btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }

        try {
            socket.connect();
        } catch (IOException connectException) {
            try {
                Log.i("NearByManager", "Failed to connect socket to host due to " + connectException.getLocalizedMessage());
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException closeException) {
                Log.i("NearByManager", "Failed to close due to " + connectException.getLocalizedMessage());
            }
            socket = null;
        }

        return socket;
    }

    /**
     * Skips this device, the host (already connected by JoinThread) and peers already in
     * memberSocks, for example those that connected here first.
     */
    private void connectToPeers(ArrayList<String> userAddrs) {
        Log.i("NearbyManager", "hostAddr=" + hostAddress);
        Log.i("NearbyManager", "myAddr=" + BlueToothController.getDeviceAddress());
        for (String userAddr : userAddrs) {
            Log.i("NearbyManager", "potential tarAddr=" + userAddr);
            if (!userAddr.equals(BlueToothController.getDeviceAddress()) && !userAddr.equals(hostAddress)
                    && !memberSocks.containsKey(userAddr)) {
                Thread connectThread = new Thread(new ConnectThread(userAddr, RETRY_TIMES));
                connectThread.start();
            }
        }
    }

    /**
     * On failure it reposts itself on mhandler, which is bound to the Looper of the thread that
     * built it. Example with times=3: failures take times to 2, 1, 0 with a retry each, and the
     * fourth failure makes it -1 and reports.
     */
    private class ConnectThread implements Runnable {
        private String addr;
        private int times;
        private Handler mhandler;

        public ConnectThread(String addr, int times) {
            this.addr = addr;
            this.times = times;
            this.mhandler = new Handler();
        }

        public void run() {
            Log.i("NearbyManager", "ConnectThread.run()");

            BluetoothDevice device = BlueToothController.getBluetoothAdapter().getRemoteDevice(addr);
            BluetoothSocket socket = connectToPeer(device);

            if (socket == null) {
                times--;
                if (times >= 0) {
                    mhandler.postDelayed(this, RETRY_DELAY);
                } else {
                    // The failure message names the member by username for the UI listener.
                    handler.obtainMessage(CONNECTION_TO_MEMBER_FAILURE, joinedUsers.get(addr).user.getUsername())
                            .sendToTarget();
                }
            } else {
                AsyncBluetoothSocket asyncSock = new AsyncBluetoothSocket(socket, new BluetoothListener(addr));
                // Storing the socket is what the type 8 wait counts.
                memberSocks.put(addr, asyncSock);
                Log.i("NearbyManager", "(ConnectThread) connection with " + addr
                        + " stored. memberSocks.size()="
                        + memberSocks.size());
            }
        }
    }

    /**
     * Only sets fields; init() must follow before any room call, since the maps are null until
     * then.
     */
    public NearbyManager() {
        this.btAdapter = BlueToothController.getBluetoothAdapter();
        btListener = new BluetoothListener();
        isHost = false;
        syncStarted = false;
    }

    public void init() {
        joinedUsers = new Hashtable<>();
        joinedDevices = new Hashtable<>();
        memberSocks = new Hashtable<>();
    }

    /**
     * Host-only: it makes this device the host address and takes the current joinedUserNum as its
     * number.
     */
    public void addSelf(User user) {
        Peer self = new Peer();
        self.user = user;
        hostAddress = BlueToothController.getDeviceAddress();

        self.address = hostAddress;
        self.isHost = true;
        self.joinedNumber = joinedUserNum;
        self.udpPort = -1;
        joinedUsers.put(btAdapter.getAddress(), self);
    }

    /**
     * Host mode: the count starts at 1 for itself, and isFish is false so the host never runs the
     * member connect step.
     */
    public void createRoom(Activity activity, String roomname) {
        joinedUserNum = 1;
        isFish = false;
        isHost = true;
        syncStarted = false;

        roomName = roomname;
        startAccepting();
    }

    /**
     * A member also accepts, so later joiners can connect to it directly, and then reaches the
     * host on a background thread.
     */
    public void join(BluetoothDevice device) {
        isFish = true;
        pairingFailed = false;
        isHost = false;
        syncStarted = false;

        startAccepting();
        startJoining(RETRY_TIMES, device);
    }

    /**
     * Run on its own thread, so the blocking connect stays off the main thread.
     * retryTimes=3 gives exactly three attempts (logged as 0, 1, 2), then onJoinFailed.
     */
    private class JoinThread implements Runnable {
        /**
         * Retries by calling run() again after a sleep, with each call using up one of retryTimes.
         */
        private int retryTimes;
        private BluetoothDevice device;

        public JoinThread(int times, BluetoothDevice device) {
            retryTimes = times;
            this.device = device;
        }

        public void run() {
            if (retryTimes > 0) {
                Log.i("NearByManager", "Try to connect to host ... ("
                        + (RETRY_TIMES - retryTimes) + ")");
                retryTimes--;
                BluetoothSocket socket = connectToPeer(device);

                if (socket == null) {
                    try {
                        Thread.sleep(RETRY_DELAY);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    run();
                } else {
                    // Set before the listener is built, so onReceive treats this socket as the
                    // host's and keeps relayed addresses.
                    hostAddress = device.getAddress();

                    // when your room is not the host
                    AsyncBluetoothSocket asyncBluetoothSocket = new AsyncBluetoothSocket(socket, new BluetoothListener(hostAddress));
                    User me = GarbevanController.getInstance().getCurrentUser();
                    JSONObject json = JSONUtil.getUserJson(me);
                    byte[] data = json.toString().getBytes();
                    BluetoothPacket packet = new BluetoothPacket();
                    packet.setType(3);
                    packet.setAddress(BlueToothController.getDeviceAddress());
                    packet.setData(data);

                    // Sends the join packet (type 3) with this user's JSON; the host answers with
                    // a type 4 member list.
                    asyncBluetoothSocket.send(packet);
                    memberSocks.put(hostAddress, asyncBluetoothSocket);
                }
            } else {
                // Posted to `handler`, so the failure callback runs on the handler's thread.
                handler.post(new Runnable() {
                    public void run() {
                        if (joinedActivityListener != null) {
                            joinedActivityListener.onJoinFailed();
                        }
                    }
                });
            }
        }
    }

    private void startJoining(int retrytimes, BluetoothDevice device) {
        new Thread(new JoinThread(retrytimes, device)).start();
    }

    /**
     * Closing the server socket ends the accept loop, and clearing the field lets startAccepting
     * start a new one.
     */
    public synchronized void stopAcception() {
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
    }

    /**
     * The host restores its name and sends type 6 to every connected member. A member sends type 5
     * to the host only. Both then close all sockets and clear the user maps.
     */
    public void leave() {
        stopAcception();

        if (isHost) {
            BlueToothController.recoverBluetoothName();

            Set<Map.Entry<String, AsyncBluetoothSocket>> members = memberSocks.entrySet();
            for (Map.Entry<String, AsyncBluetoothSocket> entry : members) {
                AsyncBluetoothSocket socket = entry.getValue();
                if (socket.connected()) {
                    BluetoothPacket packet = new BluetoothPacket();
                    packet.setAddress(hostAddress);
                    packet.setType(6);
                    Log.i("NearByManager", "Sending LEAVE to " + entry.getKey());
                    socket.send(packet);
                    Log.i("NearByManager", "LEAVE sent");
                }
            }

            isHost = false;
        } else {
            // A member that never stored a host socket sends nothing.
            AsyncBluetoothSocket socket = hostAddress != null ? memberSocks.get(hostAddress) : null;
            BluetoothPacket packet = new BluetoothPacket();
            packet.setAddress(BlueToothController.getDeviceAddress());
            packet.setType(5);
            if (socket != null) {
                socket.send(packet);
            }
        }

        dropConnections();

        joinedUsers.clear();
        joinedDevices.clear();
    }

    /**
     * Stops listening and closes sockets but keeps joinedUsers.
     */
    public void onHostLeave() {
        stopAcception();
        dropConnections();
    }

    /**
     * Closes only connected sockets, but clears every entry.
     */
    private void dropConnections() {
        Set<Map.Entry<String, AsyncBluetoothSocket>> members = memberSocks.entrySet();
        for (Map.Entry<String, AsyncBluetoothSocket> entry : members) {
            AsyncBluetoothSocket socket = entry.getValue();
            if (socket.connected()) {
                socket.close();
            }
        }
        memberSocks.clear();
    }

    /**
     * Removes the entry even when its socket was already closed.
     */
    private void dropConnection(String address) {
        AsyncBluetoothSocket socket = memberSocks.get(address);
        if (socket != null && socket.connected()) {
            socket.close();
        }
        memberSocks.remove(address);
    }

    /**
     * Host step before start: every stored member is put on pairingList and sent type 8, using the
     * same packet object. Each member acks with type 9 once it holds sockets to all others.
     */
    public void announcePairReport() {
        Log.i("NearbyManager", "announce pairing report");
        this.pairingList = new ArrayList<String>();

        BluetoothPacket packet = new BluetoothPacket();
        packet.setAddress(BlueToothController.getDeviceAddress());
        packet.setType(8);

        Set<Map.Entry<String, AsyncBluetoothSocket>> members = memberSocks.entrySet();
        for (Map.Entry<String, AsyncBluetoothSocket> entry : members) {
            String addr = entry.getKey();
            AsyncBluetoothSocket socket = entry.getValue();
            this.pairingList.add(addr);
            socket.send(packet);
        }
    }

    /**
     * Tells each member to start (type 1), then the host runs its own sync round.
     */
    public void announceStart() {
        Log.i("NearbyManager", "announce start");

        Set<Map.Entry<String, AsyncBluetoothSocket>> members = memberSocks.entrySet();
        for (Map.Entry<String, AsyncBluetoothSocket> entry : members) {
            BluetoothPacket packet = new BluetoothPacket();
            packet.setAddress(BlueToothController.getDeviceAddress());
            packet.setType(1);
            entry.getValue().send(packet);
        }
        startSynchronization();
    }

    /**
     * Runs on the host and on each member. Each side records every connected address and sends
     * each one type 2, then checks after DELAY. Example: 3 peers and 2 replies within 5000 ms
     * means 1 peer is dropped, joinedUserNum falls by 1, and the timeout callback fires.
     */
    private void startSynchronization() {
        Enumeration<String> keys = memberSocks.keys();
        String entries = "Before sync process with " + memberSocks.size() + " members: \n";
        while (keys.hasMoreElements()) {
            entries += "\n" + keys.nextElement();
        }
        Log.i("NearByManager", entries);

        if (playersNotSynced != null) {
            playersNotSynced.clear();
        } else {
            playersNotSynced = new ArrayList<String>();
        }

        Set<Map.Entry<String, AsyncBluetoothSocket>> members = memberSocks.entrySet();
        for (Map.Entry<String, AsyncBluetoothSocket> entry : members) {
            playersNotSynced.add(entry.getKey());
            Log.i("NearbyManager", "add member " + entry.getKey() + " to playerNotSynced list.");
        }
        // Set only after the list is filled, so the replies held in onReceive find their
        // addresses.
        syncStarted = true;

        for (Map.Entry<String, AsyncBluetoothSocket> entry : members) {
            BluetoothPacket pkt = new BluetoothPacket();
            pkt.setAddress(BlueToothController.getDeviceAddress());
            pkt.setType(2);
            entry.getValue().send(pkt);
        }

        handler.postDelayed(new Runnable() {
            public void run() {
                // No new connections are accepted once the sync window ends.
                stopAcception();

                if (playersNotSynced == null || playersNotSynced.size() == 0) {
                    Enumeration<String> keys = memberSocks.keys();
                    String entries = "About to start game with " + memberSocks.size() + " members: \n";
                    while (keys.hasMoreElements()) {
                        entries += "\n" + keys.nextElement();
                    }
                    Log.i("NearByManager", entries);
                    gameStart();
                } else {
                    for (int i = 0; i < playersNotSynced.size(); i++) {
                        // Loops by index without removing from playersNotSynced, so each lost
                        // address is handled once.
                        Log.i("NearByManager", "Member lost: " + joinedUsers.get(playersNotSynced.get(i)).address);
                        // The entry is removed from the map and its socket is closed.
                        AsyncBluetoothSocket lost = memberSocks.remove(playersNotSynced.get(i));
                        if (lost != null) {
                            lost.close();
                        }
                        joinedUsers.remove(playersNotSynced.get(i));
                        joinedDevices.remove(playersNotSynced.get(i));

                        joinedUserNum --;
                    }

                    if (isHost) {
                        BlueToothController.recoverBluetoothName();
                    }

                    roomUpdateListener.onSynchronousProcessingTimeout();
                }
            }
        }, DELAY);
    }

    /**
     * Returns to an empty, non-host state and closes all sockets.
     */
    private void gameInit() {
        isHost = false;
        syncStarted = false;

        joinedDevices.clear();
        joinedUsers.clear();
        joinedUserNum = 0;

        dropConnections();
    }

	@Override
	public void endGameSession()
	{
		// Opens a server socket under the shared UUID with the device name and closes it at once.
		// An IOException is only printed, and gameInit runs either way.
		try {
			btAdapter.listenUsingRfcommWithServiceRecord(Build.DEVICE, MY_UUID).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
		
		gameInit();
	}

	/**
	 * Array order follows Hashtable enumeration, not join order.
	 */
	@Override
	public Peer[] getPeers() {
		Enumeration<Peer> peers = joinedUsers.elements();

		Peer[] arrPeer = new Peer[joinedUsers.size()];
		int i = 0;
		while (peers.hasMoreElements()) {
			arrPeer[i++] = peers.nextElement();
		}
		
		return arrPeer;
	}

	@Override
	public boolean isInternetMatch() {
		return false;
	}

	@Override
	public void setPeers(Hashtable<String, Peer> peers) {
		// Replaces the map reference itself; later joins and leaves change the supplied table.
		joinedUsers = peers;
	}

	@Override
	public boolean send(byte[] data, int connectionType)
	{
		try {
			String address = BlueToothController.getDeviceAddress();

			BluetoothPacket packet = new BluetoothPacket();
			packet.setAddress(address);
			packet.setType(0);
			packet.setData(data);

			Set<Map.Entry<String, AsyncBluetoothSocket>> connections = memberSocks.entrySet();
			for (Map.Entry<String, AsyncBluetoothSocket> conn : connections)
			{
				AsyncBluetoothSocket socket = conn.getValue();
				socket.send(packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}


	@Override
	public boolean send(byte[] data, Peer[] targets,
			int connectionType) {
		try {
			String address = BlueToothController.getDeviceAddress();

			BluetoothPacket packet = new BluetoothPacket();
			packet.setAddress(address);
			packet.setType(0);
			packet.setData(data);

			for (int i = 0; i < targets.length; i++) {
				String addr = targets[i].address;

				if (memberSocks.containsKey(addr)) {
					AsyncBluetoothSocket socket = memberSocks.get(addr);
					socket.send(packet);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
