package com.garbevan.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.R;
import com.garbevan.User;
import com.garbevan.api.networklmpl.bluetooth.BlueToothController;
import com.garbevan.api.networklmpl.nearby.NearbyManager;
import com.garbevan.api.networklmpl.nearby.NearbyMatchFindRoomManager;
import com.garbevan.api.networklmpl.nearby.NearbyMatchFindRoomManagerListener;
import com.garbevan.ui.cell.NearbyMatchFindRoomUserCell;
import com.garbevan.ui.cell.NearbyMatchJoinedRoomUserCell;
import com.garbevan.ui.parts.GarbevanAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Nearby match activity. One screen with three pages: the nearby rooms of the current lobby, room
 * creation, and the room the user created or joined. Bluetooth must be on.
 *
 * @hide
 */
public class NearbyMatchActivity extends BaseActivity implements NearbyMatchJoinedRoomActivityListener,
NearbyMatchFindRoomManagerListener, RoomUpdateListener {

	/**
	 * Request code of the system's discoverable dialog. Its result code is the granted duration, or
	 * RESULT_CANCELED.
	 */
	private static final int REQUEST_BT_DISCOVERABLE = BlueToothController.REQUEST_BT_ENABLE + 1;

	private static final int PAGE_FIND = 0;
	private static final int PAGE_CREATE = 1;
	private static final int PAGE_JOINED = 2;

	private NearbyManager mNearbyManager;
	private NearbyMatchFindRoomManager mFindRoomManager;

	private int mPage;
	private List<String> mRoomNames = new ArrayList<String>();
	private String mRoomName;
	private boolean mIsJoining;
	private boolean mIsJoined;
	private boolean mIsStarting;
	private boolean mIsGameStarted;

	GarbevanAlertDialog alert = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GarbevanController con = GarbevanController.getInstance();
		mNearbyManager = con.getNearbyManager();
		mFindRoomManager = con.getNearbyMatchFindRoomManager();
		// joinedUsers and the socket table exist only after init.
		mNearbyManager.init();
		mNearbyManager.setNearbyMatchJoinedRoomActivityListener(this);
		mFindRoomManager.setNearbyMatchFindRoomManagerListener(this);
		// Also hands the listener on to the NearbyManager.
		con.setRoomUpdateListener(this);

		mIsJoining = false;
		mIsJoined = false;
		mIsStarting = false;
		mIsGameStarted = false;

		BluetoothAdapter adapter = BlueToothController.getBluetoothAdapter();
		if (adapter == null) {
			alert = new GarbevanAlertDialog(this,
					getString(R.string.PN_UI_Nearby_Match),
					getString(R.string.PN_LOCALMATCH_connection_error),
					0);
			showAlert(alert);
		} else if (!adapter.isEnabled()) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
					BlueToothController.REQUEST_BT_ENABLE);
		} else {
			showFindRoom();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BlueToothController.REQUEST_BT_ENABLE) {
			if (resultCode == Activity.RESULT_OK) {
				showFindRoom();
			} else {
				finish();
			}
		} else if (requestCode == REQUEST_BT_DISCOVERABLE) {
			if (resultCode == Activity.RESULT_CANCELED) {
				BlueToothController.recoverBluetoothName();
			} else {
				createRoom();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// ホーム画面や前画面に戻る場合は退出
		if (mIsJoined && !mIsGameStarted) {
			leave();
		}
		if (!mIsGameStarted) {
			mNearbyManager.setNearbyMatchJoinedRoomActivityListener(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPage == PAGE_CREATE) {
				showFindRoom();
				return false;
			} else if (mPage == PAGE_JOINED) {
				// 確認ダイアログ
				alert = new GarbevanAlertDialog(this,
						getString(R.string.PN_BUTTON_Leave),
						getString(R.string.PN_UI_leave_info),
						1);
				alert.getOkButton().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alert.dismiss();
						leave();
						showFindRoom();
					}
				});
				alert.show();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	//****************************************************************
	// Find room page

	private void showFindRoom() {
		mPage = PAGE_FIND;
		setGarbevanContent(R.layout.pn_nearby_match_find_room);
		setGarbevanTitle(R.string.PN_UI_Find_Nearby_Rooms);

		ListView listView = (ListView) findViewById(R.id.ListView01);
		listView.setAdapter(new RoomListAdapter(this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				join(mRoomNames.get(position));
			}
		});

		Button reload = (Button) findViewById(R.id.Button01);
		reload.setText(R.string.PN_BUTTON_Reload);
		reload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				find();
			}
		});
		Button create = (Button) findViewById(R.id.Button02);
		create.setText(R.string.PN_BUTTON_Create_Room);
		create.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCreateRoom();
			}
		});

		find();
	}

	private void find() {
		mRoomNames = new ArrayList<String>();
		updateRoomList();
		showProgress(R.string.PN_MATCH_FINDING_ROOMS);
		mFindRoomManager.findRoom(this);
	}

	private void updateRoomList() {
		if (mPage != PAGE_FIND) {
			return;
		}
		ListView listView = (ListView) findViewById(R.id.ListView01);
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	private void join(String roomName) {
		BluetoothDevice device = mFindRoomManager.getDevice(roomName);
		if (device == null) {
			return;
		}
		mRoomName = roomName;
		mIsJoining = true;
		String msg = String.format(getString(R.string.PN_MATCH_Join_Local_Room), roomName);
		showProgress(msg, false);
		mNearbyManager.join(device);
	}

	class RoomListAdapter extends BaseAdapter {
		private Context mContext;

		public RoomListAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return mRoomNames.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null || !(convertView instanceof NearbyMatchFindRoomUserCell)) {
				convertView = new NearbyMatchFindRoomUserCell(mContext);
			}
			return ((NearbyMatchFindRoomUserCell) convertView).setup(mRoomNames.get(position));
		}
	}

	//****************************************************************
	// NearbyMatchFindRoomManagerListener interface

	public void onUpdateFindRooms(List<String> roomNames) {
		mRoomNames = new ArrayList<String>(roomNames);
		updateRoomList();
	}

	public void onEndFindRoom() {
		closeProgress();
		if (mPage == PAGE_FIND) {
			// 部屋がない場合はメッセージを表示
			TextView none = (TextView) findViewById(R.id.TextView01);
			none.setText(R.string.PN_UI_room_none_message);
			none.setVisibility(mRoomNames.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	//****************************************************************
	// Create room page

	private void showCreateRoom() {
		mPage = PAGE_CREATE;
		setGarbevanContent(R.layout.pn_nearby_match_create_room);
		setGarbevanTitle(R.string.PN_UI_Create_Local_Room);

		((TextView) findViewById(R.id.TextView01)).setText(R.string.PN_UI_Create_local_room_information);
		EditText roomname = (EditText) findViewById(R.id.RoomName);
		roomname.setText(GarbevanController.getInstance().getCurrentUser().getUsername() + "'s room");

		Button create = (Button) findViewById(R.id.Button01);
		create.setText(R.string.PN_BUTTON_Create_Room);
		create.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkValidation()) {
					requestDiscoverable();
				}
			}
		});
	}

	private boolean checkValidation() {
		EditText roomname = (EditText) findViewById(R.id.RoomName);
		if (roomname.getText() == null || roomname.getText().toString().equals("")) {
			alert = new GarbevanAlertDialog(this,
					getString(R.string.PN_UI_Create_Local_Room),
					getString(R.string.PN_UI_Validation_check_Empty),
					0);
			alert.show();
			return false;
		}
		return true;
	}

	/**
	 * Rooms are found by the device name, so the name carries the lobby and the room name while
	 * the device is discoverable. createRoom follows once the user allows discovery.
	 */
	private void requestDiscoverable() {
		mRoomName = ((EditText) findViewById(R.id.RoomName)).getText().toString();
		BlueToothController.getBluetoothAdapter().setName(NearbyManager.getGarbevanDeviceName() + mRoomName);

		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, BlueToothController.DURATION);
		startActivityForResult(intent, REQUEST_BT_DISCOVERABLE);
	}

	private void createRoom() {
		// createRoom counts the host as member 1, and addSelf numbers the host from that count.
		mNearbyManager.createRoom(this, mRoomName);
		mNearbyManager.addSelf(GarbevanController.getInstance().getCurrentUser());
		mIsJoined = true;
		showJoinedRoom();

		alert = new GarbevanAlertDialog(this,
				getString(R.string.PN_UI_Create_Local_Room),
				getString(R.string.PN_UI_Create_local_room_completion),
				0);
		alert.show();
	}

	//****************************************************************
	// Joined room page

	private void showJoinedRoom() {
		mPage = PAGE_JOINED;
		setGarbevanContent(R.layout.pn_nearby_match_joined_room);
		setGarbevanTitle(mRoomName);

		Button start = (Button) findViewById(R.id.Button01);
		if (mNearbyManager.isHost) {
			start.setText(R.string.PN_BUTTON_Start);
			start.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Button start = (Button) v;
					start.setText(R.string.PN_BUTTON_Started);
					start.setEnabled(false);
					mIsStarting = true;
					showProgress(R.string.PN_MATCH_Match_will_start_soon);
					mNearbyManager.announcePairReport();
				}
			});
		} else {
			start.setVisibility(View.GONE);
		}

		Button leave = (Button) findViewById(R.id.Button02);
		leave.setText(R.string.PN_BUTTON_Leave);
		leave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				leave();
				showFindRoom();
			}
		});

		makeMemberView();
	}

	private void makeMemberView() {
		List<User> members = new ArrayList<User>();
		for (Peer peer : mNearbyManager.joinedUsers.values()) {
			members.add(peer.user);
		}
		ListView listView = (ListView) findViewById(R.id.ListView01);
		listView.setAdapter(new MemberListAdapter(this, members));

		// The host can start once someone has joined.
		Button start = (Button) findViewById(R.id.Button01);
		if (mNearbyManager.isHost && !mIsStarting) {
			start.setEnabled(members.size() > 1);
		}
	}

	private void leave() {
		mIsJoined = false;
		mIsStarting = false;
		mNearbyManager.leave();
	}

	class MemberListAdapter extends BaseAdapter {
		private Context mContext;
		private List<User> mMembers;

		public MemberListAdapter(Context context, List<User> members) {
			mContext = context;
			mMembers = members;
		}

		public int getCount() {
			return mMembers.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null || !(convertView instanceof NearbyMatchJoinedRoomUserCell)) {
				convertView = new NearbyMatchJoinedRoomUserCell(mContext);
			}
			return ((NearbyMatchJoinedRoomUserCell) convertView).setup(mMembers.get(position));
		}
	}

	//****************************************************************
	// RoomUpdateListener interface

	/**
	 * The first member list from the host tells a joining member that it is in the room.
	 */
	public void onUpdateRoomMembers() {
		if (mIsJoining) {
			mIsJoining = false;
			mIsJoined = true;
			closeProgress();
			showJoinedRoom();
		} else if (mPage == PAGE_JOINED) {
			makeMemberView();
		}
	}

	public void onMatchStarted() {
	}

	public void onGameStart() {
		closeAllProgress();
		mIsGameStarted = true;
		finishToGame();
	}

	//　マッチング時の同期処理タイムアウト
	public void onSynchronousProcessingTimeout() {
		closeAllProgress();
		alert = new GarbevanAlertDialog(this,
				getString(R.string.PN_UI_Nearby_Match),
				getString(R.string.PN_MATCH_Synchronous_fail),
				0);
		alert.getOkButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
				leave();
				showFindRoom();
			}
		});
		alert.show();
	}

	/**
	 * Rematch runs over the internet game session only.
	 */
	public void onShowRematchDialog() {
	}

	public void onRematchOk() {
	}

	public void onRematchCancel() {
	}

	//****************************************************************
	// NearbyMatchJoinedRoomActivityListener interface

	public void onHostLeave() {
		mIsJoined = false;
		mNearbyManager.onHostLeave();
		showConnectionError();
	}

	public void onPairingFailed(String username) {
		closeAllProgress();
		showConnectionError();
	}

	public void onJoinFailed() {
		mIsJoining = false;
		closeAllProgress();
		showConnectionError();
	}

	//****************************************************************
	// private methods

	/**
	 * OK goes back to the room list.
	 */
	private void showConnectionError() {
		alert = new GarbevanAlertDialog(this,
				getString(R.string.PN_UI_Nearby_Match),
				getString(R.string.PN_LOCALMATCH_connection_error),
				0);
		alert.getOkButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
				if (mIsJoined) {
					leave();
				}
				showFindRoom();
			}
		});
		alert.show();
	}

	/**
	 * The alert closes the screen when OK is pressed.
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
}
