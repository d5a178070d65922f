/*
 * Runs an internet quick match: it searches for rooms, then either joins a random one or creates
 * its own room when none is usable. onResume starts the search, and onRoomFindResponse picks the
 * path. A guest fetches the room members, UDP-pairs with them, records each pairing result and
 * calls join once every member has reported done. A host creates the room, registers its game
 * session with the UDP service and waits for players. Both paths end in onMatchStarted and then
 * onGameStart, which hands off to the game. The shared room lives in GarbevanController, so
 * joinRoom or onRoomCreated must set it before the member and pairing callbacks read it.
 */
package com.garbevan.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.garbevan.Membership;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanNetError;
import com.garbevan.Peer;
import com.garbevan.R;
import com.garbevan.Room;
import com.garbevan.api.networklmpl.udp.Pairing;
import com.garbevan.api.networklmpl.udp.PairingListener;
import com.garbevan.api.networklmpl.udp.UDPConnectionService;
import com.garbevan.api.util.NetworkUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.parts.GarbevanAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class QuickMatchActivity extends BaseActivity implements
		InternetMatchFindRoomActivityListener,
		InternetMatchJoinedRoomListener,
		PairingListener,
		RoomUpdateListener,
		InternetMatchCreateRoomActivityListener {
	
	private static final String TAG = "QuickMatchActivity";
	
	/**
	 * Set in onRoomFindResponse before the room is created or joined; onGetRoomMembers reads it to
	 * decide between waiting as host and starting pairing as guest.
	 */
	private boolean mIsHost;
	private Room mRoomToJoin;
	/**
	 * Room ids that failed to join in this activity; entries are only added, so decideRoomToJoin
	 * skips these rooms on every later search.
	 */
	private List<String> mFailedRoomIds = new ArrayList<String>();
	private boolean mIsJoined = false;
	/**
	 * Once true, canceling the progress dialog no longer leaves the room, so a cancel during the
	 * hand-off to the game does not tear down the match.
	 */
	private boolean mIsGameStarted = false;
	private boolean mIsSearchStarted = false;
	GarbevanAlertDialog alert = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setGarbevanTitle(R.string.PN_UI_MENU_Quick_Match);
    	
    	mIsJoined = false;
    	mIsGameStarted = false;
    	mIsHost = false;
    	
    	GarbevanController controller = GarbevanController.getInstance();
    	controller.setRoomListener(this);
    	controller.setRoomUpdateListener(this);
    	
        try {
			// Canceling the progress dialog before the game starts asks the controller to leave;
			// onLeaveEnd then closes the progress views and finishes the activity.
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (!mIsGameStarted) {
						leave(true);
					}
				}
			});
        } catch (Exception e) {
            Log.i(TAG, "Error: " + e.getMessage());
            finish();
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// A search starts on the first resume only.
    	if (!mIsSearchStarted) {
    		mIsSearchStarted = true;
    		startFindRooms(this);
    	}
    }
    
    private void startFindRooms(InternetMatchFindRoomActivityListener aListener) {
    	final InternetMatchFindRoomActivityListener listener = aListener;
    	showProgress(R.string.PN_MATCH_FINDING_ROOMS);
		GarbevanController.getInstance().internetMatchFindRoom(null, 10, listener);
    }
    
    private Room decideRoomToJoin(List<Room> rooms) {
        // Do not choose any rooms in the "known bad" list.
        Random rand = new Random();
        // Each room is compared by id against every failed id, so the cost is rooms times
        // failures; an empty failed list keeps all rooms.
        List<Room> roomsToJoin = new ArrayList<Room>();
        for (Room room : rooms) {
            boolean isAlreadyFailed = false;
            for (String failedRoomId : mFailedRoomIds) {
                if (room.getRoomId().equals(failedRoomId)) {
                    isAlreadyFailed = true;
                    break;
                }
            }
            if (!isAlreadyFailed) {
                roomsToJoin.add(room);
            }
        }
        
        // group the rooms by their maximum number of members
        Map<Integer, ArrayList<Room>> roomWithMemberNumbers = new HashMap<Integer, ArrayList<Room>>();
        
        for (Room room : roomsToJoin) {
            final int maxMemberNum = room.getMaxMemberNum();
            if (!roomWithMemberNumbers.containsKey(maxMemberNum)) {
                roomWithMemberNumbers.put(maxMemberNum, new ArrayList<Room>());
            }
            roomWithMemberNumbers.get(maxMemberNum).add(room);
        }
		// HashMap key order is unspecified, so the group that gets picked is not necessarily the
		// smallest or largest room size.
		Set<Integer> memberNumKeySet = roomWithMemberNumbers.keySet();
		
		// pick a random room from the first group only
		Room room = null;
		for (Integer num : memberNumKeySet) {
			ArrayList<Room> numRooms = roomWithMemberNumbers.get(num);
			// A group list is only created when a room is added to it, so size is at least 1 and
			// nextInt never gets 0; with three rooms in the group, one of indexes 0 to 2 is drawn.
			room = numRooms.get(rand.nextInt(numRooms.size()));
			
			break;
		}

		// Stays null when the input is empty or every room has failed before, which makes
		// onRoomFindResponse create a room instead.
		return room;
    }
    
    private void createRoom() {
        showProgress(R.string.PN_MATCH_Creating_a_room);
        GarbevanController controller = GarbevanController.getInstance();
        String roomname = controller.getCurrentUser().getUsername() + "'s room";
		controller.internetMatchCreateRoom(roomname, 2, "all", true, this);
    }
    
    private void joinRoom(Room toJoin) {
        String msg = getString(R.string.PN_MATCH_Join_Local_Room);
        msg = String.format(msg, toJoin.getRoomName());
        showProgress(msg, false);
        
        GarbevanController controller = GarbevanController.getInstance();
        // The controller must hold the room before the member query, because onDone and onResult
        // later read it through getCurrentRoom.
        controller.setCurrentRoom(toJoin);
		controller.internetMatchRoomMembers(toJoin.getRoomId(), this);
    }
    
    private void joinError(GarbevanNetError error) {
        Log.e(TAG, "joinError()");
        // This error type triggers a fresh search without adding the room to the failed list, so
        // the same room may be picked again.
        if (error.type == 65544) {
            showProgress(R.string.PN_MATCH_FINDING_ROOMS);
            startFindRooms(this);
            return;
        }
        
        getString(R.string.PN_ERROR_failed_remove_room);
		if (error.type != 8277 && error.type != 8273 && error.type != 65541) {
		}

		// Recording the id keeps decideRoomToJoin from choosing this room on the search that
		// follows.
		mFailedRoomIds.add(mRoomToJoin.getRoomId());
		mRoomToJoin = null;
		
		startFindRooms(this);
    }
    
    private void showAlert(GarbevanAlertDialog alert) {
    	// Pressing OK on any alert shown here finishes the whole activity instead of returning to
    	// the search.
    	Button okBtn = alert.getOkButton();
    	okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
    	
    	alert.show();	
    }
    
    private void showAlertRemoveRoom() {
    	alert = new GarbevanAlertDialog(this, getString(R.string.PN_UI_Internet_Match), getString(R.string.PN_ERROR_failed_remove_room),
    			0);
    	showAlert(alert);    	
    }
    
    private void showAlertUHPFailure() {
    	alert = new GarbevanAlertDialog(this, getString(R.string.PN_UI_Internet_Match), getString(R.string.PN_INTERNET_MATCH_ERROR_UHP_error),
    			0);
    	showAlert(alert);    	
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	// Only the most recently created alert is held, so an earlier alert replaced in this field
    	// is not dismissed here.
    	if (alert != null) {
    		alert.dismiss();
    	}    	
    }
        
    private void showAlertSynchronousFailure() {
    	// No dialog is shown here; a synchronous-processing timeout simply restarts the room
    	// search.
    	startFindRooms(this);
    }
    
    private void join() {
    	// Guards against a second join request after onJoined has already set the flag.
    	if (!mIsJoined) {
            GarbevanController controller = GarbevanController.getInstance();
    		controller.joinRoom(this);
    	}
    }

    private void leave(boolean showProgress) {
        if (showProgress) {
        	showProgress();
        }
        GarbevanController controller = GarbevanController.getInstance();
		controller.leave(this);
    }

    // Room lookup event

    public void onRoomFindResponse(List<Room> rooms) {
        Log.i(TAG, "onRoomFindResponse");
        closeProgress();
        mRoomToJoin = decideRoomToJoin(rooms);
        if (mRoomToJoin == null) {
            Log.i(TAG, "No rooms available, create a room");
            // No rooms available, create a room
            mIsHost = true;
            createRoom();
        } else {
            Log.i(TAG, "About to join room " + mRoomToJoin.getRoomName());
            // Joining a room
            mIsHost = false;
            joinRoom(mRoomToJoin);
        }
    }

    // Room creation event.
    // Note that this takes place only on the host.

    public void onRoomCreated(Room room) {
        GarbevanController controller = GarbevanController.getInstance();
		
        // register the game session for UDP before requesting the room members
        UDPConnectionService udpService = UDPConnectionService.getInstance();
        udpService.registerListener(room.gameSession.getClass().getName(), room.gameSession);
        
        controller.setCurrentRoom(room);
        controller.internetMatchRoomMembers(room.getRoomId(), this);
    }

    // Room join events

    public void onGetRoomMembers(List<Membership> memberships) {
        Log.i(TAG, "onGetRoomMembers()");
        
    	// The host already owns the room, so its member list is not checked; it just shows a
    	// cancelable wait message.
    	if (mIsHost) {
            closeProgress();
            showProgress(R.string.PN_MATCH_WAITING_FOR_OTHER_PLAYERS, true);
    	} else {
    		// A null or empty member list on the guest side means the room is gone, and the
    		// alert's OK closes the activity.
    		if (memberships == null || memberships.size() == 0) {
    			// room is not available
    			showAlertRemoveRoom();
    		} else {
    	        // begin pairing process
    	        PNLog.i(LogFilter.UDPPairing, "pairingStart");
    	        
    	        GarbevanController controller = GarbevanController.getInstance();
    	        controller.startPairing(this);
    		}
    	} 	
    }
    
    public void onJoined() {
        Log.i(TAG, "onJoined()");

        PNLog.i(LogFilter.UDPPairing, "onJoined");

        mIsJoined = true;
    }

    // Leave room event

    public void onLeaveEnd() {
        closeAllProgress();
        finish();
    }
    
    // UDP pairing events

    public void onStartPairing() {
        Log.i(TAG, "onStartPairing()");
        PNLog.i(LogFilter.UDPPairing, "onPairingStart");
        
        // Resets the count of finished pairings, because onDone compares it with the room's member
        // count.
        endPairngNum = 0;

        closeProgress();
        showProgress(R.string.PN_MATCH_WAITING_FOR_OTHER_PLAYERS, true);
    }
    
    private int endPairngNum = 0;

    public void onDone(Peer peer) { 
        PNLog.i(LogFilter.UDPPairing, "*********************** " + getClass().toString() + " onDone");

        GarbevanController controller = GarbevanController.getInstance();
        Room currentRoom = controller.getCurrentRoom();
        
        // join only once pairing has finished with every room member
        endPairngNum++;
        
        // Joining waits until the count equals the member list size; with 2 members, the first
        // onDone does nothing and the second calls join.
        if (endPairngNum == currentRoom.getRoomMembers().size()) {
        	join();
        }
    }

    public void onFail(String message) {
        Log.i(TAG, "onFail() " + message);
        PNLog.i(LogFilter.UDPPairing, "onFail message = " + message);

        closeAllProgress();

        // Only this exact message raises the pairing alert; any other failure text just closes the
        // progress views.
        if (!mIsJoined && message.equals("Pairing failed.")) {
        	showAlertUHPFailure();
        }
    }

    public void onResult(Pairing pairing, int rtt) {
        Log.i(TAG, "onResult()");
        PNLog.i(LogFilter.UDPPairing, "onResult");
        
        Room currentRoom = GarbevanController.getInstance().getCurrentRoom();
 
        // The pairing table is keyed by the opponent's public session, as in the core; the peer
        // table by address and port. A repeated result for a peer overwrites the old entry.
        currentRoom.pairingTable.
        	put(pairing.peer.user.publicSessionId,
                pairing);
        currentRoom.peers.
        	put(NetworkUtil.inetToLongLong(pairing.peer.address, pairing.peer.udpPort),
                pairing.peer);
    }
    
    /**
     * A pairing timeout closes the progress view but starts no new search and shows no alert.
     */
    public void onTimeout() {
        PNLog.i(LogFilter.UDPPairing, "onTimeout");
        closeProgress();
    }

    public void onUpdateRoomMembers() {
        // Not doing anything with this event right now.
    }

    // Match event

    public void onMatchStarted() {
        PNLog.i(LogFilter.TCPEvent, "onMatchStarted");

        closeProgress();
        showProgress(R.string.PN_MATCH_Match_will_start_soon);
        
        GarbevanController controller = GarbevanController.getInstance();
        Room currentRoom = controller.getCurrentRoom();
        // The session started here is the one the host registered with UDPConnectionService in
        // onRoomCreated.
        currentRoom.gameSession.startGameSession();
    }

    public void onSynchronousProcessingTimeout() {
    	closeProgress();
    	
    	showAlertSynchronousFailure();
    }
    
    public void onShowRematchDialog() {}
    public void onRematchOk() {}
    public void onRematchCancel() {}
    
    public void onGameStart() {
    	closeProgress();
    	// Set before finishToGame so that a dialog cancel arriving during the hand-off does not
    	// call leave.
    	mIsGameStarted = true;
    	finishToGame();
    }
    
    // Network error events

    public void onFailure(GarbevanNetError error) {
        Log.i(TAG, "onFailure");
        // Routes by request URI and checks the paths in order, so the first matching substring
        // wins: a failed create restarts the search, a failed join goes to joinError, and a failed
        // leave finishes the activity.
        if (error.uri == null) {
            openErrorView();
        } else if (error.uri.toString().contains("/room/create")) {
            startFindRooms(this);
        } else if (error.uri.toString().contains("/room/find")) {
            // find failures show the generic error view
            openErrorView();
        } else if (error.uri.toString().contains("/room/join")) {
            joinError(error);
        } else if (error.uri.toString().contains("/room/leave")) {
            finish();
        } else {
            openErrorView();
        }
    }
    
    public void onException(Exception exn) {
        openErrorView();
    }
}
