/*
 * Lists internet match rooms and lets the player pick one to join. find asks the controller for up
 * to 200 rooms, and onRoomFindResponse rates each host's connection with ICMPUtil into
 * room.speedLevel before building the list. The adapter puts a header cell with a search button at
 * row 0, which calls find again, followed by one row per room, or a single empty-state row when
 * there are none. Tapping a room marks it as not owned, makes it the current room and opens
 * InternetMatchJoinedRoomActivity.
 */
package com.garbevan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanNetError;
import com.garbevan.Peer;
import com.garbevan.R;
import com.garbevan.Room;
import com.garbevan.api.networklmpl.NetworkDefined;
import com.garbevan.ui.cell.InternetMatchFindRoomEmptyCell;
import com.garbevan.ui.cell.InternetMatchFindRoomHeaderCell;
import com.garbevan.ui.cell.InternetMatchFindRoomUserCell;
import com.garbevan.ui.util.ICMPUtil;

import java.util.List;

public class InternetMatchFindRoomActivity extends BaseActivity implements InternetMatchFindRoomActivityListener {

	/**
	 * Upper bound passed to internetMatchFindRoom; the first argument is passed as null.
	 */
	private static final int MAX_FETCH_ROOMS_NUM = 200;
	private ListView mListView;
	private List<Room> mRooms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setGarbevanContent(R.layout.pn_internet_match_find_room);
		setGarbevanTitle(R.string.PN_UI_MENU_Rooms);

		mListView = (ListView) findViewById(R.id.ListView01);
		find();
	}

	/**
	 * Called from onCreate and from the header's search button, and each response replaces the
	 * list adapter.
	 */
	private void find() {
		showProgress();
		GarbevanController controller = GarbevanController.getInstance();
		controller.internetMatchFindRoom(null, MAX_FETCH_ROOMS_NUM, InternetMatchFindRoomActivity.this);
	}

	private void startJoinedRoomActivity() {
		startActivityForGarbevan(new Intent(this,
				InternetMatchJoinedRoomActivity.class));
	}

	@Override
	public void onRoomFindResponse(List<Room> rooms) {
		mRooms = rooms;

		// The first room member is taken as the host and cast to Peer, and its ICMP connection
		// level is stored as an int on the room before the list is built.
		for (Room room : rooms) {
			Peer host = (Peer)room.getRoomMembers().get(0);
			room.speedLevel = NetworkDefined.ConnectionLevel.getInt(ICMPUtil.getICMPConnectionLevel(host));
		}

		MyListViewAdapter adapter = new MyListViewAdapter(this, rooms);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is the header cell
				if (arg2 > 0 && mRooms.size() > 0) {
					GarbevanController controller = GarbevanController
							.getInstance();
					Room room = mRooms.get(arg2 - 1);
					room.setOwner(false);
					controller.setCurrentRoom(room);

					startJoinedRoomActivity();
				}
			}
		});
		closeProgress();
	}

	class MyListViewAdapter extends BaseAdapter {
		private Context mContext;
		private List<Room> mRooms;

		public MyListViewAdapter(Context context, List<Room> rooms) {
			mContext = context;
			mRooms = rooms;
		}

		@Override
		public int getCount() {
			// With 0 rooms there are 2 rows (header and empty cell); with 3 rooms there are 4
			// rows.
			if (mRooms.size() == 0) {
				return 2;
			} else {
				return mRooms.size() + 1;
			}
		}

		/**
		 * getItem and getItemId return fixed values, and the click handler reads mRooms directly
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The header cell is built anew on each call and gets a fresh search listener.
			if (position == 0) {
				InternetMatchFindRoomHeaderCell c = new InternetMatchFindRoomHeaderCell(
						mContext);
				Button search = c.getButton();
				search.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						find();
					}
				});
				convertView = c;
			} else {
				if (mRooms.size() == 0) {
					convertView = new InternetMatchFindRoomEmptyCell(mContext);
				} else {
					// Only user cells are reused; a recycled view of any other type is replaced,
					// so the cast below always sees an InternetMatchFindRoomUserCell.
					if (convertView == null) {
						convertView = new InternetMatchFindRoomUserCell(mContext);
					} else if (convertView instanceof InternetMatchFindRoomUserCell) {
						// Reuse the existing cell
					} else {
						// Another view is displayed in this position.
						// Create proper view.
						convertView = new InternetMatchFindRoomUserCell(mContext);
					}
					((InternetMatchFindRoomUserCell) convertView).setup(mRooms.get(position - 1));
				}
			}
			return convertView;
		}

	}

	/**
	 * A failure whose URI contains "/room/find" only closes the progress and leaves the current
	 * list as it is; a failure with no URI or any other URI opens the error view.
	 */
	@Override
	public void onFailure(GarbevanNetError error) {
		closeProgress();
		if (error.uri == null) {
			openErrorView();
		} else if (!error.uri.toString().contains("/room/find")) {
			openErrorView();
		}
	}

	@Override
	public void onException(Exception exn) {
		closeProgress();
		openErrorView();
	}
}
