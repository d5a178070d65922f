/*
 * Shows the members of the current room and waits for the match to start; its header only shows
 * counts and offers no join button. onStart registers the activity as room and room-update
 * listener, so controller callbacks land here each time the screen becomes visible. mIsGameStarted
 * separates the waiting state, where back asks to leave and pausing leaves the room, from the
 * handover to the game, where back is ignored. The join, member-list and rematch answer callbacks
 * are empty here.
 */
package com.garbevan.ui;

import android.content.Context;
import android.os.Bundle;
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
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.cell.InternetMatchMyRoomHeaderCell;
import com.garbevan.ui.cell.InternetMatchRoomMemberCell;
import com.garbevan.ui.parts.GarbevanAlertDialog;
import com.garbevan.ui.parts.GarbevanRematchDialog;
import com.garbevan.ui.util.ICMPUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InternetMatchMyRoomActivity extends BaseActivity implements InternetMatchJoinedRoomListener, RoomUpdateListener {

	private ListView mMembersView;

	/**
	 * Set in onGameStart; it stops a second onMatchStarted from restarting the session, makes back
	 * do nothing and keeps onPause from leaving.
	 */
	private boolean mIsGameStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setGarbevanContent(R.layout.pn_internet_match_my_room);
		disableMenu();
		GarbevanController con = GarbevanController.getInstance();
		String title = con.getCurrentRoom().getRoomName() +" / " + con.getCurrentLobby().getName();
		setGarbevanTitle(title);
		mIsGameStarted = false;
		mMembersView = (ListView)findViewById(R.id.ListView01);
		makeView();

		hiddenDismissButton();
	}
	
	/**
	 * Listeners are registered on every start rather than once in onCreate.
	 */
	@Override
	public void onStart() {
		super.onStart();
		GarbevanController con= GarbevanController.getInstance();
		con.setRoomListener(this);
		con.setRoomUpdateListener(this);
	}

	private void makeView(){
		MyListViewAdapter adapter = new MyListViewAdapter(this);
		mMembersView.setAdapter(adapter);
	}


	private void leave(boolean progress){
		if (progress) showProgress();
		GarbevanController con = GarbevanController.getInstance();
		con.leave(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before the game, back is consumed and a leave confirmation is shown; after it, back is
		// consumed with no action.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mIsGameStarted == false){

				// ダイアルログ表示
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
			}else{
				return false;
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Row 0 is the header with member count and maximum; rows 1..n map to mPeers at position-1.
	 */
	class MyListViewAdapter extends BaseAdapter{
		private ArrayList<Peer> mPeers;
		private User mCurrentUser;//自分のユーザー情報
		private int maxNum;
		private final Context mContext;

		public MyListViewAdapter(Context context){
			super();
			mContext = context;
			GarbevanController con = GarbevanController.getInstance();
			// Rows come from the values of the room's peers map, copied into a new list, so their
			// order follows that collection.
			Collection<Peer> peers = con.getCurrentRoom().getPeers().values();
			mPeers = new ArrayList<Peer>(peers);

			for (Peer peer : mPeers) {
				// Stores the ICMP-based connection level on each Peer object itself.
				peer.speedLevel = NetworkDefined.ConnectionLevel.getInt(ICMPUtil.getICMPConnectionLevel(peer));
			}

			maxNum = con.getCurrentRoom().getMaxMemberNum();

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
			if(position==0){
				InternetMatchMyRoomHeaderCell cell = new InternetMatchMyRoomHeaderCell(mContext);
				cell.setup(mPeers.size(), maxNum);
				v = cell;
			}else{
				// Reuses a recycled view only when it is a member cell.
				if (v == null || !(v instanceof InternetMatchRoomMemberCell)) {
					InternetMatchRoomMemberCell cell = new InternetMatchRoomMemberCell(mContext);
					v = cell;
				}
				Peer peer = (Peer)mPeers.get(position-1);
				int defaultIconResourcesId = R.drawable.pn_default_user_icon;
				String myName = mCurrentUser.getUsername();
				if (myName.equals(peer.user.getUsername())) {
					defaultIconResourcesId = R.drawable.pn_default_self_icon;
				}
				((InternetMatchRoomMemberCell)v).setup(peer, defaultIconResourcesId);
			}
			return v;
		}
	}

	//****************************************************************
	//InternetMatchJoinedRoomListener interface

	public void onLeaveEnd() {
		// Simply finishes, without opening the room finder.
		closeProgress();
		finish();
	}

	public void onJoined() {
	}

	public void onGetRoomMembers(List<Membership> members){
	}

	/**
	 * A failed leave closes the screen; every other failure, or one with no URI, opens the error
	 * view.
	 */
	public void onFailure(GarbevanNetError error) {
		if (error.uri == null) {
			openErrorView();
			return;
		}
		if (error.uri.toString().contains("/room/leave")) {
			finish();
		} else {
			openErrorView();
		}
	}

	public void onException(Exception error) {
		openErrorView();
	}

	//****************************************************************
	//RoomUpdateListener interface

	public void onUpdateRoomMembers() {
		makeView();
	}

	public void onMatchStarted() {
		// The guard keeps a repeated start notice from restarting the game session after the game
		// has begun.
		if (!mIsGameStarted) {
			PNLog.i(LogFilter.TCPEvent, "onMatchStarted");
			showProgress(R.string.PN_MATCH_Match_will_start_soon);
			GarbevanController con = GarbevanController.getInstance();
			Room room = con.getCurrentRoom();
			room.gameSession.startGameSession();
		}
	}

	public void onGameStart() {
		PNLog.i(LogFilter.TCPEvent, "onGameStart");
		mIsGameStarted = true;

		// closeAllProgress also clears the start-soon progress before handing over to the game.
		closeAllProgress();
		finishToGame();
	}

	//　マッチング時の同期処理タイムアウト
	public void onSynchronousProcessingTimeout() {
		closeProgress();
		// The OK button of this alert leaves the room without progress.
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

	public void onShowRematchDialog() {
		closeProgress();
		// Left for the game: the rematch is answered on the joined-room screen.
		if (isFinishing()) return;
		GarbevanRematchDialog dialog = new GarbevanRematchDialog(this);
		dialog.show();
	}

	public void onRematchOk() {
	}

	public void onRematchCancel() {
	}

	GarbevanAlertDialog alert = null;

	/**
	 * Pausing before the game always leaves the room; then the activity finishes unless it already
	 * is finishing.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (alert != null) {
			alert.dismiss();
		}

		if (mIsGameStarted == false) {
			leave(false);
		}

		showDismissButton();

		if (!isFinishing()) {
			finish();
		}
	}
}
