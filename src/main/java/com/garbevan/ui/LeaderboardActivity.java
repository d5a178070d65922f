/*
 * Shows the user's leaderboards in a list. onCreate shows progress and requests the leaderboards
 * with this activity as the callback, and didGetLeaderboards fills the list and closes progress.
 * When the current user has grade disabled, a grade-type entry is dropped before display. A tap
 * builds a LeaderboardData from the entry and opens the grade screen for the grade type, or the
 * high-score screen for any other type, passing it under the "data" extra. Failures close progress
 * and show an error view, or an alert when no error view opens.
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
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanNetError;
import com.garbevan.R;
import com.garbevan.User;
import com.garbevan.ui.cell.LeaderboardCell;
import com.garbevan.ui.parts.GarbevanAlertDialog;
import com.garbevan.ui.serializables.LeaderboardData;

import java.util.List;

public class LeaderboardActivity extends BaseActivity implements LeaderboardActivityListener {
	private List<Leaderboard> mLeaderboards;
	private ListView mListView;
	private MyListAdapter mAdapter;
	/**
	 * Compared against Leaderboard.getType(); any type other than grade is sent as custom on tap.
	 */
	public static final  String PN_LEADERBOARD_TYPE_GRADE="grade";
	public static final  String PN_LEADERBOARD_TYPE_CUSTOM="custom";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView= (ListView ) View.inflate(this, R.layout.pn_leader_board, null);
		this.setGarbevanContent(mListView);
		this.setGarbevanTitle(this.getString(R.string.PN_UI_Leaderboards));
		
		showProgress();
		GarbevanController controller = this.getGarbevanNet();
		controller.getLeaderboards(this);
    }

	private void openLeaderboardGradeActivity(LeaderboardData data){
		Intent intent =new Intent (this, LeaderboardGradeActivity.class);
		intent.putExtra("data", data);
		startActivityForGarbevan(intent);
	}

	private void openHighScoreActivity(LeaderboardData data){
		Intent intent =new Intent(this, LeaderboardHighScoreActivity.class);
		intent.putExtra("data", data);
		startActivityForGarbevan(intent);
	}

	@Override
	public void didGetLeaderboards(List<Leaderboard> leaderboards) {
		User user = GarbevanController.getInstance().getCurrentUser();
		if (!user.isGradeEnabled()){
			// Removes only the first grade entry and then stops, and it changes the passed list
			// itself.
			for(int i=0; i<leaderboards.size(); i++){
				Leaderboard tmp= leaderboards.get(i);
				if (tmp.getType().equals(PN_LEADERBOARD_TYPE_GRADE)){
					leaderboards.remove (i);
					break;
				}
			}
		}

		// The field and the adapter share this list, so the tapped position indexes exactly the
		// row shown.
		mLeaderboards=leaderboards;
		mAdapter=new MyListAdapter(this, leaderboards);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView arg0, View arg1, int itemPosition, long arg3) {
				Leaderboard leaderboard=mLeaderboards.get(itemPosition);
				LeaderboardData data =new LeaderboardData();
				data.setTitle(leaderboard.getName());
				data.setLeaderboardId(leaderboard.getLeaderboardId());
				if (leaderboard.getType().equals(PN_LEADERBOARD_TYPE_GRADE)){
					data.setType(PN_LEADERBOARD_TYPE_GRADE);
					openLeaderboardGradeActivity(data);
				}else{
					data.setType(PN_LEADERBOARD_TYPE_CUSTOM);
					openHighScoreActivity(data);
				}
			}
		});
		closeProgress();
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
		
		/**
		 * getItem and getItemId return fixed values; the click handler reads mLeaderboards by
		 * position instead.
		 */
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
			// ever creates that type.
			View leaderboardCell = convertView;
			if (leaderboardCell==null){
				leaderboardCell=new LeaderboardCell(mContext);
			}
			((LeaderboardCell)leaderboardCell).setUpCell(mLeaderboards.get(itemPosition));
			return leaderboardCell;
		}
		
	}
	
	

	@Override
	public void onException(Exception e) {
		openErrorView();
	}



	@Override
	public void onFailure(GarbevanNetError error) {
		closeProgress();
		// The alert appears only when openErrorView(error) reports that it did not show an error
		// view.
		if (!openErrorView(error)){
			final GarbevanAlertDialog alert = new GarbevanAlertDialog(this, getString(error.getErrorTitle()), getString(error.getErrorMessage()), 0);
			alert.getOkButton().setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	alert.cancel();
	            }
	        });
			alert.show();
		}
	}
}
