/*
 * Shows a fixed list of three scopes for one grade leaderboard, received as LeaderboardData under
 * the "data" extra. Tapping a scope opens the high-score screen. It passes the incoming
 * leaderboard id and type, the scope's name as title, and the tapped position as the scope.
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

import com.garbevan.Leaderboard;
import com.garbevan.R;
import com.garbevan.ui.cell.LeaderboardCell;
import com.garbevan.ui.serializables.LeaderboardData;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardGradeActivity extends BaseActivity {

	private List<Leaderboard> mGradeLeaderboards;
	private ListView mListView;
	private MyListAdapter mAdapter;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		Intent intent = this.getIntent();
		// Must hold a LeaderboardData. It supplies the title here and is captured by the click
		// listener for the id and type.
		final LeaderboardData gradeData = (LeaderboardData) intent.getSerializableExtra("data");
		mListView= (ListView ) View.inflate(this, R.layout.pn_leader_board, null);
		this.setGarbevanContent(mListView);
		this.setGarbevanTitle(gradeData.getTitle());		
		// The order fixes the scope numbers sent on tap: 0 for OverAll, 1 for Monthly and 2 for
		// Daily.
		mGradeLeaderboards=new ArrayList<Leaderboard>();
		mGradeLeaderboards.add(new Leaderboard("OverAll"));
		mGradeLeaderboards.add(new Leaderboard("Monthly"));
		mGradeLeaderboards.add(new Leaderboard("Daily"));
		mAdapter=new MyListAdapter(mContext, mGradeLeaderboards);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int itemPosition, long arg3) {
				LeaderboardData data = new LeaderboardData();
				data.setTitle(mGradeLeaderboards.get(itemPosition).getName());
				data.setLeaderboardId(gradeData.getLeaderboardId());

				Intent intent = new Intent(mContext, LeaderboardHighScoreActivity.class);
				data.setType(gradeData.getType());
				// The scope is the row position; tapping Monthly sends 1, so reordering the list
				// above changes what is requested.
				data.setScope(itemPosition);
				intent.putExtra("data", data);
				startActivityForGarbevan(intent);
			}
		});
    }


	class MyListAdapter extends BaseAdapter{

		private final List<Leaderboard> mLeaderboards;
		private final Context mContext;

		public MyListAdapter(Context context, List<Leaderboard> leaderboards){
			mContext=context;
			mLeaderboards=leaderboards;
		}
	
		
		@Override
		public boolean hasStableIds() {
			return false;
		}

		
		@Override
		public int getCount() {
			return mLeaderboards.size();
		}	
		
		@Override
		public Object getItem(int itemPosition) {
			return null;
		}
		
		@Override
		public long getItemId(int itemPosition) {
			return 0;
		}
		
		@Override
		public View getView(int itemPosition, View convertView, ViewGroup arg2) {
			// A recycled view is cast to LeaderboardCell, which holds because this adapter only
			// creates that type.
			View leaderboardCell = convertView;
			if (leaderboardCell==null){
				leaderboardCell=new LeaderboardCell(mContext);
			}
			((LeaderboardCell)leaderboardCell).setUpCell(mLeaderboards.get(itemPosition));
			return leaderboardCell;
		}
		
	}
}
