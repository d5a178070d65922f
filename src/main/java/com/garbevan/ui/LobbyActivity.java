/*
 * Lists match lobbies for an internet or a nearby match, chosen by the "isInternet" intent extra.
 * onCreate clears the controller's current lobby and asks for lobbies. didGetLobbys either lists
 * them under a header row or, when none came back, sets a new empty Lobby as current and opens the
 * match screen at once. Tapping a lobby row sets it as current and opens InternetMatchActivity or
 * NearbyMatchActivity by the same flag. The match screen then reads its lobby from the controller.
 */
package com.garbevan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garbevan.Lobby;
import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.ui.cell.LobbyCell;
import com.garbevan.ui.cell.LobbyHeaderCell;

import java.util.List;

public class LobbyActivity extends BaseActivity implements LobbyActivityListener{

	private boolean mIsInternetMatchLobby;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setGarbevanContent(R.layout.pn_lobby);
		GarbevanController controller = GarbevanController.getInstance();
		// Clears any earlier choice, so the match screens see no lobby until one is picked or
		// created.
		controller.setCurrentLobby(null);
		
		// ロビーを取得
		showProgress();
	
		mIsInternetMatchLobby = getIntent().getBooleanExtra("isInternet",false);
		
		if (mIsInternetMatchLobby) {
			setGarbevanTitle(R.string.PN_UI_Internet_Match);
			controller.getLobbys(this, true);
		} else {
			setGarbevanTitle(R.string.PN_UI_Nearby_Match);
			controller.getLobbys(this, false);
		}
	}
	private void openInternetMatchActivity(Lobby lobby) {
		garbevanController.setCurrentLobby(lobby);
		Intent intent = null;
		if (mIsInternetMatchLobby) {
			intent = new Intent(this, InternetMatchActivity.class);
		} else {
			intent = new Intent(this, NearbyMatchActivity.class);
		}
		startActivityForGarbevan(intent);
	}
	
	/*
	 * LobbyActivityListener Methods
	 */
	@Override
	public void didGetLobbys(final List<Lobby> fetchedLobbies) {
		final List<Lobby> lobbies = fetchedLobbies;
		
		if (lobbies.size() > 0) {
			//　ロビーが取れてきたから表示する
			ListView lobbiesView = (ListView)findViewById(R.id.ListView01);
			
			MyListAdapter adapter = new MyListAdapter(this, lobbies);	
			lobbiesView.setAdapter(adapter);
			lobbiesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Row 0 is the header, so row n shows lobby n-1; for example, row 3 opens
					// lobbies.get(2).
					if (position == 0) return;
					Lobby lobby = lobbies.get(position-1);
					openInternetMatchActivity(lobby);
				}
			});
		} else {
			// ロビーがないから自分でロビーを作る
			GarbevanController controller = GarbevanController.getInstance();
			controller.setCurrentLobby(new Lobby());
			Intent intent = null;
			if (mIsInternetMatchLobby) {
				intent = new Intent(this, InternetMatchActivity.class);
			} else {
				intent = new Intent(this, NearbyMatchActivity.class);
			}
			startActivityForGarbevan(intent);
		}
		closeProgress();

	}


	/**
	 * リストアダプター
	 */
	class MyListAdapter extends BaseAdapter {
		private final List<Lobby> mLobbies; 
	
		private final Context mContext;
		
		public MyListAdapter(Context context, List<Lobby> lobbies) {
			mContext = context;
			mLobbies = lobbies;
		}
		@Override
		public int getCount() {
			// One extra row for the header at position 0.
			return mLobbies.size()+1;
		}
		@Override
		public Object getItem(int position) {
			// Returns null; the click handler reads from the lobby list directly instead.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = null;
			if (position == 0) {
				// The header is built fresh on each call with the lobby count and is not recycled.
				view = new LobbyHeaderCell(mContext);
				((LobbyHeaderCell)view).setUpCell(mLobbies.size());
			} else {
				LobbyCell lobbyCell = null; 
				// A recycled view may be the header cell, so only a LobbyCell is reused.
				if (convertView == null || !(convertView instanceof LobbyCell)) {
					lobbyCell = new LobbyCell(mContext);
				} else {
					lobbyCell = (LobbyCell)convertView;
				}
				 
				lobbyCell .setUpCell(mLobbies.get(position-1), mIsInternetMatchLobby);
				view = lobbyCell;
			}
			return view;
		}
	}
}
