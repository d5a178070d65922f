/*
 * Shows the current room's members and drives joining it over the internet. The header button
 * first fetches the members, then starts UDP pairing with them, and only after the number of
 * pairing-done callbacks reaches the member count does join() ask the controller to enter the
 * room. onCreate registers the activity as room and room-update listener, so failure,
 * member-change, match, game and rematch callbacks arrive here. mIsJoined is the shared state that
 * decides the header label, what the back key does and whether onPause leaves the room. A launch
 * with the "rematch" extra counts as already joined and either shows the rematch dialog or a
 * waiting progress.
 */
package com.garbevan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.garbevan.Membership;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanNetError;
import com.garbevan.Peer;
import com.garbevan.R;
import com.garbevan.Room;
import com.garbevan.User;
import com.garbevan.api.networklmpl.NetworkDefined;
import com.garbevan.api.networklmpl.udp.Pairing;
import com.garbevan.api.networklmpl.udp.PairingListener;
import com.garbevan.api.util.NetworkUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.cell.InternetMatchJoinedRoomHeaderCell;
import com.garbevan.ui.cell.InternetMatchRoomMemberCell;
import com.garbevan.ui.parts.GarbevanAlertDialog;
import com.garbevan.ui.parts.GarbevanRematchDialog;
import com.garbevan.ui.util.ICMPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as PairingListener, because onGetRoomMembers hands this to startPairing, so pairing
 * progress and results come back to the same instance.
 */
public class InternetMatchJoinedRoomActivity extends BaseActivity implements InternetMatchJoinedRoomListener, RoomUpdateListener, PairingListener {

	private ListView mMembersListView;
	private Handler mHandler;
	/**
	 * True once inside the room: set by onJoined or by a rematch launch, cleared by onFail; it
	 * picks Join or Leave in the header and whether back asks for confirmation.
	 */
	private boolean mIsJoined;
	private boolean mIsWaitingForRematch;

	/**
	 * Set when onCreate has already shown the rematch dialog, so onShowRematchDialog does not open
	 * a second one.
	 */
	private boolean didShowRematchDialog = false;
	
	private boolean mRoomMemberLoaded;

	private boolean mBackToRoomViewAfterLeaving;

	private boolean mIsReload;

	/**
	 * Set only in onGameStart; it keeps onPause from leaving the room while the screen hands over
	 * to the game.
	 */
	private boolean mIsGameStarted;

	/** 入室時にエラーがあったか */
	private boolean mHasSomeErrorForJoining;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setGarbevanContent(R.layout.pn_internet_match_joined_room);
		GarbevanController con= GarbevanController.getInstance();
		con.setRoomListener(this);
		con.setRoomUpdateListener(this);
		Room r = con.getCurrentRoom();
		setGarbevanTitle(r.getRoomName());

		mMembersListView = (ListView)findViewById(R.id.ListView01);

		mHandler = new Handler();

		//リマッチから呼ばれた場合に、もう一度入室を呼び出さない

		boolean isRematch = getIntent().getBooleanExtra("rematch", false);
		PNLog.i(LogFilter.WaitForRematch, "Activity onCreate InternetMatchJoinedRoomActivity. rematch = " + String.valueOf(isRematch));
		// A rematch launch skips join; the controller flag chooses between the dialog now and a
		// progress until onShowRematchDialog arrives.
		if(isRematch){
			mIsJoined = true;
			if (GarbevanController.getInstance().isShowRematchDialog()) {
				didShowRematchDialog = true;
				showRematchDialog(this);
			} else {
				showProgress(R.string.PN_UI_Rematch_Waiting_for_other_players);
			}
		}else{
			mIsJoined = false;
		}
		mIsGameStarted =false;

		makeView();

		hiddenDismissButton();
	}

	/**
	 * Installs a fresh adapter, which takes a new snapshot of the room members and their
	 * connection levels; called again after joining and on every member update.
	 */
	private void makeView(){
		MyListViewAdapter adapter = new MyListViewAdapter(this);
		mMembersListView.setAdapter(adapter);
	}

	/**
	 * The mIsJoined guard means a rematch launch or an extra call after joining never enters the
	 * room twice; the outcome arrives in onJoined or onFailure.
	 */
	private void join(){
		if(!mIsJoined){
			GarbevanController con = GarbevanController.getInstance();
			con.joinRoom(this);
		}
	}

	/**
	 * With progress true a spinner is shown that onLeaveEnd closes; the pause, rematch-cancel and
	 * sync-failure paths pass false.
	 */
	private void leave(boolean progress){
		if (progress) showProgress();
		GarbevanController con = GarbevanController.getInstance();
		con.leave(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Outside the room back behaves normally; inside, the key is consumed and a confirmation
		// dialog is shown whose OK leaves with progress.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!mIsJoined){
				return super.onKeyDown(keyCode, event);
			}
			else{
				// 確認ダイアログ
				alert = new GarbevanAlertDialog(this,
						getString(R.string.PN_BUTTON_Leave),
						getString(R.string.PN_UI_leave_info),
						1);
				alert.getOkButton().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						leave(true);
					}
				});
				alert.show();
				return false;
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Row 0 is the header and rows 1..n map to mPeers at position-1; with 3 members getCount is 4
	 * and row 2 shows mPeers.get(1).
	 */
	class MyListViewAdapter extends BaseAdapter{
		private List<Peer> mPeers;
		private User mCurrentUser;//自分のユーザー情報
		private int mMaxNum;
		private Context mContext;

		public MyListViewAdapter(Context context){
			super();
			mContext = context;
			GarbevanController con = GarbevanController.getInstance();
			// Copies the member list into a new list, so the rows stay as they were until makeView
			// builds another adapter.
			mPeers = new ArrayList<Peer>(con.getCurrentRoom().getRoomMembers());

			for (Peer peer : mPeers) {
				// Writes the ICMP-based connection level onto each Peer object itself, turning the
				// level into an int with ConnectionLevel.getInt.
				peer.speedLevel = NetworkDefined.ConnectionLevel.getInt(ICMPUtil.getICMPConnectionLevel(peer));
			}

			mMaxNum = con.getCurrentRoom().getMaxMemberNum();

			mCurrentUser = con.getCurrentUser();
		}

		public int getCount() {
			return mPeers.size()+1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// The header is always built new rather than reused from convertView, so its button
			// label and handler always match the current mIsJoined.
			if(position==0){
				InternetMatchJoinedRoomHeaderCell cell = new InternetMatchJoinedRoomHeaderCell(mContext);
				cell.setup(mPeers.size(), mMaxNum);

				//joinボタンの設定
				Button joinButton = cell.getJoinButton();
				if(mIsJoined){
					joinButton.setText(R.string.PN_BUTTON_Leave);
				}
				else{
					joinButton.setText(R.string.PN_BUTTON_Join);
				}
				joinButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(mIsJoined){
							// Leave
							leave(true);
						}
						else{
							// UDP Pairing
							pairingStart();
						}
					}
				});
				v = cell;
			}else{
				// A recycled view is reused only if it is a member cell, since the header cell
				// could come back as convertView.
				if (v == null || !(v instanceof InternetMatchRoomMemberCell)) {
					InternetMatchRoomMemberCell cell = new InternetMatchRoomMemberCell(mContext);
					v = cell;
				}
				Peer peer = (Peer)mPeers.get(position-1);
				int defaultIconResourcesId = R.drawable.pn_default_user_icon;
				String myName = mCurrentUser.getUsername();
				// A row whose username equals the current user's gets the self icon instead of the
				// default user icon.
				if (myName.equals(peer.user.getUsername())) {
					defaultIconResourcesId = R.drawable.pn_default_self_icon;
				}
				((InternetMatchRoomMemberCell)v).setup(peer, defaultIconResourcesId);
			}
			return v;
		}
	}

	/**
	 * Disables the header button while pairing runs; only onFail with the pairing-failed message
	 * restores the Join label and enables it again.
	 */
	private void pairingStart() {
		//Internet Match Joined Room Header cell
		Button joinBtn = (Button)findViewById(R.id.Button01);
		joinBtn.setText(R.string.PN_BUTTON_Joining);
		joinBtn.setEnabled(false);

		//UDPのマッチング プログレスも表示
		showProgress(R.string.PN_MATCH_CONNECTING_PHASE_Connecting_to_room_members);
		GarbevanController con = GarbevanController.getInstance();
		// First step of joining: fetch the room's members, answered in onGetRoomMembers.
		con.internetMatchRoomMembers(con.getCurrentRoom().getRoomId(), this);

	}

	//****************************************************************
	//InternetMatchJoinedRoomListener interface

	public void onLeaveEnd() {
		// Returns to the room finder and finishes this screen so it is not kept underneath.
		closeProgress();
		Intent intent = new Intent(this, InternetMatchFindRoomActivity.class);
		startActivityForGarbevan(intent);
		this.finish();
	}

	/**
	 * Rebuilding the list flips the header to Leave; closeAllProgress also removes the pairing
	 * progress.
	 */
	public void onJoined() {
		PNLog.i(LogFilter.UDPPairing, "onJoined");
		mIsJoined = true;
		makeView();
		closeAllProgress();
	}

	/**
	 * A null or empty list is treated as a removed room; otherwise the second step, UDP pairing,
	 * starts with this activity as listener.
	 */
	public void onGetRoomMembers(List<Membership> members){
		if (members == null || members.size() == 0) {
			//ルームのメンバーがいない(ルームが既にremoveされている場合ここに来る)
			showAlertRemoveRoom();
		} else {
			//UDPPairingを開始
			PNLog.i(LogFilter.UDPPairing, "pairingStart");
			GarbevanController con = GarbevanController.getInstance();
			con.startPairing(this);
		}
	}

	/**
	 * Alerts are shown only before joining; once joined a failure just closes the progress. The
	 * branch is chosen by request URI, then subcode: for example "/room/join" with "locked" shows
	 * the locked-or-full alert, whose OK finishes the screen. A subcode matching no branch shows
	 * nothing.
	 */
	public void onFailure(GarbevanNetError error) {
		Log.i("********************* JoinedRoom"," onFailer error subcode = "+error.subcode);

		closeProgress();

		if (!mIsJoined) {
			// No dialog is opened on an activity that is already finishing.
			if (isFinishing()) {
				return;
			}
			if (error.uri == null) {
				openErrorView();
				return;
			}
			if (error.uri.toString().contains("/room/memberships")) {
				//入室中のルームがロックされた場合
				if (error.subcode.equals("locked")) {
					showAlertLockedOrMaxNum();
				} else if (error.subcode.equals("room")) {//ルーム自体が消えていた場合
					showAlertRemoveRoom();
				}
			} else if (error.uri.toString().contains("/room/join")) {
				//ルームへの参加で失敗した場合
				if (error.subcode.equals("pairing")) {
					//ルーム参加途中でエラーが出た場合
					showAlertUHPFailure();
				} else if (error.subcode.equals("locked")) {
					//入室中のルームがロックされた場合
					showAlertLockedOrMaxNum();
				} else if (error.subcode.equals("room")) { //ルーム自体が消えていた場合
					showAlertRemoveRoom();
				}
			} else if (error.uri.toString().contains("/room/leave")) {
				// A failed leave simply closes the screen.
				finish();
			} else {
				openErrorView();
			}
		}
	}

	public void onException(Exception error) {
		closeProgress();
		openErrorView();
	}

	//****************************************************************
	//PairingListener interface

	private int endPairngNum = 0;
	/**
	 * Resets the done counter at the start of each pairing run, so counts from an earlier attempt
	 * do not carry over.
	 */
	public void onStartPairing() {
		PNLog.i(LogFilter.UDPPairing, "onPairingStart");
		endPairngNum = 0;
	}

	public void onDone(Peer peer) {
		PNLog.i(LogFilter.UDPPairing,"*********************** "+getClass().toString()+" onDone");

		GarbevanController con = GarbevanController.getInstance();
		Room room = con.getCurrentRoom();
		endPairngNum++;
		// Compares against the room's live member count: with 3 members the third onDone calls
		// join().
		if (endPairngNum == room.getRoomMembers().size()) {
			join();
		}
	}

	/**
	 * Only the exact message "Pairing failed." shows the alert and restores the Join button; every
	 * call clears mIsJoined.
	 */
	public void onFail(String message) {
		PNLog.i(LogFilter.UDPPairing, "onFail message = "+message);
		closeProgress();
		if(!mIsJoined){
			if (message.equals("Pairing failed.")) {
				//ルーム参加途中でエラーが出た場合
				showAlertUHPFailure();
				PNLog.i(LogFilter.UDPPairing, "onJoined");
				Button joinBtn = (Button)findViewById(R.id.Button01);
				joinBtn.setText(R.string.PN_BUTTON_Join);
				joinBtn.setEnabled(true);
			}
		}
		mIsJoined = false;
	}

	public void onResult(Pairing pairing, int rtt) {
		PNLog.i(LogFilter.UDPPairing, "onResult");
		GarbevanController con = GarbevanController.getInstance();
		Room room = con.getCurrentRoom();
		// The pairing table is keyed by the opponent's public session, as in the core; the peer
		// table by address and port.
		room.pairingTable.put(pairing.peer.user.publicSessionId, pairing);
		room.peers.put(NetworkUtil.inetToLongLong(pairing.peer.address, pairing.peer.udpPort), pairing.peer);
	}

	/**
	 * Only closes the progress; no alert is shown here.
	 */
	public void onTimeout() {
		PNLog.i(LogFilter.UDPPairing, "onTimeout");
		closeProgress();
	}

	//****************************************************************
	//RoomUpdateListener interface

	public void onUpdateRoomMembers() {
		// Rebuilds the list from the room's current members.
		makeView();
	}

	/**
	 * Shows the start-soon progress, which onGameStart later closes, and starts the room's game
	 * session.
	 */
	public void onMatchStarted() {
		PNLog.i(LogFilter.TCPEvent, "onMatchStarted");
		showProgress(R.string.PN_MATCH_Match_will_start_soon);
		GarbevanController con = GarbevanController.getInstance();
		Room room = con.getCurrentRoom();
		room.gameSession.startGameSession();
	}

	public void onGameStart() {
		closeProgress();
		// Set before finishToGame so the onPause that follows does not leave the room.
		mIsGameStarted = true;
		finishToGame();
	}


	//　マッチング時の同期処理タイムアウト
	public void onSynchronousProcessingTimeout() {
		closeProgress();
		// The OK button of this alert leaves the room, rather than just finishing.
		showAlertSynchronousFailure();
	}

	/**
	 * Posts through mHandler, created in onCreate on the UI thread, so the dialog is built there;
	 * skipped if onCreate already showed it.
	 */
	public void onShowRematchDialog() {
		PNLog.i(LogFilter.WaitForRematch, "Internet match joined view. onShowRematchDialog() ! class = "+getClass().toString());
		closeProgress();
		if (!didShowRematchDialog) {
			final Context activity = this;
			mHandler.post(new Runnable() {
				public void run() {
					showRematchDialog(activity);
				}
			});
		}
	}

	public void onRematchOk() {
		GarbevanController con = GarbevanController.getInstance();
		Room room = con.getCurrentRoom();
		// Sends a positive rematch answer; the screen stays open.
		room.gameSession.sendRematchRequest(true);
	}

	public void onRematchCancel() {
		GarbevanController con = GarbevanController.getInstance();
		Room room = con.getCurrentRoom();
		// Sends a negative answer, then leaves without progress, which ends in onLeaveEnd opening
		// the room finder.
		room.gameSession.sendRematchRequest(false);
		leave(false);
	}

	//****************************************************************
	//private methods

	GarbevanAlertDialog alert = null;

	/**
	 * Each alert helper stores its dialog in alert so onPause can dismiss it.
	 */
	private void showAlertLockedOrMaxNum() {
			alert = new GarbevanAlertDialog(this,
					getString(R.string.PN_UI_Internet_Match),
					getString(R.string.PN_INTERNET_MATCH_over_room_num),
					0);
			showAlert(alert);
	}

	private void showAlertUHPFailure() {
		alert = new GarbevanAlertDialog(this,
				getString(R.string.PN_UI_Internet_Match),
				getString(R.string.PN_INTERNET_MATCH_ERROR_UHP_error),
				0);
		showAlert(alert);
	}

	/**
	 * Used both when the member list comes back empty and when the server reports the room gone.
	 */
	private void showAlertRemoveRoom() {
		alert = new GarbevanAlertDialog(this,
				getString(R.string.PN_UI_Internet_Match),
				getString(R.string.PN_ERROR_failed_remove_room), 0);
		showAlert(alert);
	}

	private void showAlertSynchronousFailure() {
		alert = new GarbevanAlertDialog(this,
				getString(R.string.PN_UI_Internet_Match),
				getString(R.string.PN_MATCH_Synchronous_fail),
				0);
		Button okBtn = alert.getOkButton();
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				leave(false);
			}
		});
		alert.show();
	}

	private void showAlertRttOverRange() {
		alert = new GarbevanAlertDialog(this,
				getString(R.string.PN_UI_Internet_Match),
				getString(R.string.PN_UDP_FAIL_p2p_speed_is_late),
				0);
		showAlert(alert);
	}

	/**
	 * OK finishes the activity, so any alert shown through here ends the screen.
	 */
	private void showAlert(GarbevanAlertDialog alert) {
		Button okBtn = alert.getOkButton();
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		alert.show();
	}

	/**
	 * Does nothing while finishing; each button sends its answer before dismissing the dialog.
	 */
	private void showRematchDialog(Context context) {
		if (!isFinishing()) {
			final GarbevanRematchDialog dialog = new GarbevanRematchDialog(context);
			Button okBtn = dialog.getOkButton();
			okBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onRematchOk();
					dialog.dismiss();
				}
			});
			Button cancelBtn = dialog.getCancelButton();
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onRematchCancel();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Any pause ends this screen: the stored alert is dismissed, a joined member whose game has
	 * not started leaves without progress, and the activity finishes unless it is already
	 * finishing.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (alert != null) {
			alert.dismiss();
		}

		// ホーム画面、前画面、ポップアップに移る場合は退出
		if (mIsJoined && mIsGameStarted == false) {
			leave(false);
		}

		showDismissButton();

		if (!isFinishing()) {
			finish();
		}
	}

}
