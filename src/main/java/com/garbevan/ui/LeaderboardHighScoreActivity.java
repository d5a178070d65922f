/*
 * Shows a leaderboard's rankings in a World tab and a Friends tab, for an overall, monthly or
 * daily period read from the LeaderboardData extra. A load starts with getMyRank. Its callback
 * didGetUserRank resets that tab's list to the user's own row and asks getRanks for the first page
 * of LIMIT scores. didGetScores then appends each page and rebuilds the list adapter, whose
 * loadMore asks for the next page. selectTab decides which tab a result updates, and listenerFor
 * pins it to the tab that made the request. On dated boards, timeOffset steps back through months
 * or days.
 */
package com.garbevan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbevan.Friend;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanNetError;
import com.garbevan.R;
import com.garbevan.Rank;
import com.garbevan.User;
import com.garbevan.ui.cell.ScoreCell;
import com.garbevan.ui.parts.GarbevanAlertDialog;
import com.garbevan.ui.parts.GarbevanTab;
import com.garbevan.ui.serializables.LeaderboardData;
import com.garbevan.ui.util.TextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class LeaderboardHighScoreActivity extends BaseActivity implements TabHost.TabContentFactory, TabHost.OnTabChangeListener, LeaderboardHighScoreActivityListener{
	/**
	 * Page size for getScores; a page of exactly this many rows is taken to mean more may follow,
	 * which turns on the load-more row.
	 */
	private final static int LIMIT = 10;
	
	private final static String WORLD_TAB_TAG = "worldTab";
	private final static String FRIEND_TAG_TAG = "friendTab";
	
	/**
	 * Values of LeaderboardData.getScope(); onCreate, getPeriod and the date bar branch on them.
	 */
	private final static int PN_LEADERBOARD_PERIOD_OVERALL = 0;
	private final static int PN_LEADERBOARD_PERIOD_MONTHLY = 1;
	private final static int PN_LEADERBOARD_PERIOD_DAILY = 2;
	
	private List<Rank> mWorldRanks;
	private List<Rank> mFriendRanks;
	/**
	 * Tag of the tab whose list a result updates; set by createTabContent and onTabChanged, and
	 * swapped only for the length of a callback by listenerFor.
	 */
	private String selectTab;
	private LeaderboardData mData;
	private View mWorldRankView;
	private View mFriendRankView;
	/**
	 * True when the board type is "grade"; rows are then tied by the user's grade point instead of
	 * by score.
	 */
	private boolean mIsGrade;
	private TextView mDateView;
	/**
	 * Periods back from the current one, with 0 being the current month or day; the date buttons
	 * keep it zero or negative because next is hidden once it reaches 0.
	 */
	private int	timeOffset = 0;
	/**
	 * Offset each tab last requested, so onTabChanged can tell whether that tab shows an older
	 * period than the date bar.
	 */
	private int mWorldTimeOffset = 0;
	private int mFriendTimeOffset = 0;
	private View mLoadMoreView;
	private View mFriendLoadMoreView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry a LeaderboardData under "data"; its scope picks the layout and the
		// period, and its type picks grade ranking.
		mData = (LeaderboardData) getIntent().getSerializableExtra("data");
		mIsGrade = mData.getType().equals("grade");
		// Monthly and daily boards use the layout with the date bar. setUpDateCell must run after
		// setGarbevanContent because it looks up views in that layout.
		if(mData.getScope() == PN_LEADERBOARD_PERIOD_MONTHLY || mData.getScope() == PN_LEADERBOARD_PERIOD_DAILY) {
			setGarbevanContent(R.layout.pn_leader_board_high_score_date);
			setUpDateCell();
		}else {
			setGarbevanContent(R.layout.pn_leader_board_high_score);
		}
		
		mWorldRanks = new ArrayList<Rank>();
		mFriendRanks = new ArrayList<Rank>();
		// Each tab has its own load-more view, since a view can have only one parent.
		mLoadMoreView = View.inflate(this, R.layout.pn_load_more_rank_cell, null);
		mFriendLoadMoreView = View.inflate(this, R.layout.pn_load_more_rank_cell, null);
		setGarbevanTitle(mData.getTitle());
		
		TabHost tabHost = (TabHost)findViewById(R.id.TabHost01);
		// タブ初期化
		tabHost.setup();
		GarbevanTab world_tab = new GarbevanTab(this, GarbevanTab.TabPosition.Left).setText(getString(R.string.PN_LEADERBOARDS_World));
		tabHost.addTab(tabHost.newTabSpec(WORLD_TAB_TAG).setIndicator(world_tab).setContent(this));
		GarbevanTab friend_tab = new GarbevanTab(this, GarbevanTab.TabPosition.Right).setText(getString(R.string.PN_LEADERBOARDS_Friends));
		tabHost.addTab(tabHost.newTabSpec(FRIEND_TAG_TAG).setIndicator(friend_tab).setContent(this));       
		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(this);
		
		getRank();
	}
	private void setUpDateCell() {
		mDateView = (TextView)findViewById(R.id.TextView01);
		final ImageButton previosBtn = (ImageButton)findViewById(R.id.ImageButton01);
		final ImageButton nextBtn = (ImageButton)findViewById(R.id.ImageButton02);
		// The offset starts at 0, the current period, so there is nothing newer to step to.
		nextBtn.setVisibility(View.INVISIBLE);
		previosBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeOffset--;
				nextBtn.setVisibility(View.VISIBLE);
				getRank();
			}
		});
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeOffset++;
				// Example: from -2 a press gives -1 and the button stays; the next press gives 0
				// and hides it.
				if(timeOffset >= 0) nextBtn.setVisibility(View.INVISIBLE);
				getRank();
			}
		});
	}
	private void getRank() {
		// Reads selectTab, so createTabContent or onTabChanged must have set it first; the
		// progress is closed in didGetScores or onFailure.
		showProgress();
		if(selectTab.equals(WORLD_TAB_TAG)){
			getMyWorldRank();
		}else {
			getMyFriendRank();
		}
	}

	private void getMyWorldRank() {
		getMyRank(null);
	}
	
	private void getMyFriendRank() {
		getMyRank("friends");
	}
	private void getMyRank(String target) {
		GarbevanController controller = getGarbevanNet();
		String period =  getPeriod();
		// Recorded when the request is made, so switching tabs while it loads does not request the
		// same offset again.
		if(target == null) mWorldTimeOffset = timeOffset; else mFriendTimeOffset = timeOffset;
		controller.getUserRank(mData.getLeaderboardId(), period,target,listenerFor(target));
	}
	
	private void getWorldRanks(){
		// Row 0 holds the user's own rank, not a fetched score, so the skip is one less than the
		// list size: with 11 rows (self plus 10) the next page skips 10.
		getRanks(mWorldRanks.size()-1,null);
	}
	private void getFriendRanks(){
		getRanks(mFriendRanks.size()-1,"friends");
	}
	private void getRanks(int skip,String target) {
		GarbevanController controller = getGarbevanNet();
		String period =  getPeriod();
		controller.getScores(mData.getLeaderboardId(), period, target, skip, LIMIT, null, listenerFor(target));
	}
	/**
	 * Hands the results of a request to this activity as results for the tab that made it (a
	 * null target is the World tab), whichever tab is shown when they arrive.
	 */
	private LeaderboardHighScoreActivityListener listenerFor(String target) {
		final String tab = target == null ? WORLD_TAB_TAG : FRIEND_TAG_TAG;
		return new LeaderboardHighScoreActivityListener() {
			@Override
			public void didGetScores(List<Rank> ranks) {
				String shownTab = selectTab;
				// The shown tab is put back right after the call, so onTabChanged and loadMore
				// still see the tab on screen.
				selectTab = tab;
				LeaderboardHighScoreActivity.this.didGetScores(ranks);
				selectTab = shownTab;
			}
			@Override
			public void didGetUserRank(Rank rank) {
				String shownTab = selectTab;
				selectTab = tab;
				LeaderboardHighScoreActivity.this.didGetUserRank(rank);
				selectTab = shownTab;
			}
			@Override
			public void onException(Exception e) {
				LeaderboardHighScoreActivity.this.onException(e);
			}
			@Override
			public void onFailure(GarbevanNetError error) {
				LeaderboardHighScoreActivity.this.onFailure(error);
			}
		};
	}
	
		
	/**
	 * Returns "forever" for the overall board. Monthly boards return the GMT month and daily boards
	 * the GMT date, shifted by timeOffset, and any other scope returns null. As a side effect it updates the
	 * date label.
	 */
	private String getPeriod() {
		String period = null;
		if(mData.getScope() == PN_LEADERBOARD_PERIOD_OVERALL) period = "forever";
		else if(mData.getScope() == PN_LEADERBOARD_PERIOD_MONTHLY || mData.getScope() == PN_LEADERBOARD_PERIOD_DAILY) {
			// Using GMT gives the same period in every device time zone; Calendar.add rolls over,
			// so an offset of -1 on the 1st gives the last day of the previous month.
			TimeZone tz = TimeZone.getTimeZone("GMT");
			Calendar cal = Calendar.getInstance(tz);
			if(mData.getScope() == PN_LEADERBOARD_PERIOD_MONTHLY) {
				cal.add(Calendar.MONTH,timeOffset);
			} else if(mData.getScope() == PN_LEADERBOARD_PERIOD_DAILY) {
				cal.add(Calendar.DATE,timeOffset);
			}
			// 表示用
			mDateView.setText(TextUtil.getDateFormatString(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH)+1,cal.get(Calendar.DATE)));
			// リクエスト用
			period = TextUtil.getPeriodDateFormatString(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH)+1,cal.get(Calendar.DATE));
			// a monthly board asks for the whole month (yyyy-MM), a daily one for the day
			if(mData.getScope() == PN_LEADERBOARD_PERIOD_MONTHLY) period = period.substring(0, 7);
		}
		return period;
	}
	private View createWorldRankView() {
		if(mWorldRankView == null) { 
			mWorldRankView = View.inflate(this, R.layout.pn_scores, null);
		}
		return mWorldRankView;
	}
	/**
	 * The first time the Friends tab is shown, its own rank fetch starts. Its results go to the
	 * friend list.
	 */
	private View creteFriendRankView() {
		if(mFriendRankView == null) {
			showProgress();
			getMyRank("friends");
			mFriendRankView = View.inflate(this, R.layout.pn_scores, null);
		}
		return mFriendRankView;
	}
	/**
	 * A rank with no user stands for the current user, whose profile is opened from the signed-in
	 * account.
	 */
	public void transferProfileView(Rank rank) {
		Friend friend; 
		if(rank.getUser() == null) {
			User user = getGarbevanNet().getCurrentUser();
			friend = new Friend(user);
		} else {
			friend = new Friend(rank);
		}
		startActivityForGarbevan(new Intent(this, UserActivity.class).putExtra("friend",friend));
	}
	
	/*
	 * TabHost.TabContentFactory Methods
	 */
	@Override
	public View createTabContent(String tag) {
		View view = null;
		// Each request's results go to the tab that made it (listenerFor), even after a switch.
		selectTab = tag;
		if(tag.equals(WORLD_TAB_TAG)) {
			view =	createWorldRankView();
		} else {
			view = creteFriendRankView();
		}
		return view;
	}
	/*
	 * TabHost.OnTabChangeListener Methods
	 */
	@Override
	public void onTabChanged(String tabId) {
		selectTab = tabId;
		// Reloads only when the date offset moved since this tab last loaded. Example: World loads
		// at 0, and pressing previous sets -1 and reloads World; switching to Friends (still at 0)
		// then reloads Friends.
		int loadedOffset = tabId.equals(WORLD_TAB_TAG) ? mWorldTimeOffset : mFriendTimeOffset;
		if(loadedOffset != timeOffset) getRank();
	}
	/*
	 * LeaderboardHighScoreActivityListener Methods
	 */

	@Override
	public void didGetScores(List<Rank> ranks) {	
		boolean isLoadMore = false;
		// A shorter page drops the load-more row.
		if(ranks.size() == LIMIT) {
			isLoadMore = true;
		}
		
		
		
		if(selectTab.equals(WORLD_TAB_TAG)) {
			// 更新の前に件数を取っておく		
			int tmp = mWorldRanks.size()-1;
			mWorldRanks.addAll(ranks);
			ListView world_rank_list_view = (ListView)mWorldRankView.findViewById(R.id.ListView01);
			// A new source and adapter are built over the whole list for every page, and
			// isLoadMore reflects only the latest page.
			LazyAdapter.LazySource worldRankSource = new MyLazySource(this, mWorldRanks,isLoadMore, mIsGrade);
			LazyAdapter world_rank_adapter = new LazyAdapter(worldRankSource, mLoadMoreView);
			world_rank_list_view.setAdapter(world_rank_adapter);
			world_rank_list_view.setOnItemClickListener(world_rank_adapter.onItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Rank rank = (Rank)parent.getItemAtPosition(position);
					transferProfileView(rank);
					
				}
			}));
			// 選択位置セット
			world_rank_list_view.setSelection(getSelect(mWorldRanks.size()));
			
			// Keeps the old last row in view with the new page below it; with 11 rows before the
			// page, tmp is 10.
			world_rank_list_view.setSelection(tmp);
		}
		else {
			int tmp = mFriendRanks.size()-1;
			mFriendRanks.addAll(ranks);
			ListView friend_rank_list_view = (ListView)mFriendRankView.findViewById(R.id.ListView01);
			LazyAdapter.LazySource worldRankSource = new MyLazySource(this, mFriendRanks,isLoadMore, mIsGrade);
			LazyAdapter friend_rank_adapter = new LazyAdapter(worldRankSource, mFriendLoadMoreView);
			friend_rank_list_view.setAdapter(friend_rank_adapter);
			friend_rank_list_view.setOnItemClickListener(friend_rank_adapter.onItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Rank rank = (Rank)parent.getItemAtPosition(position);
					transferProfileView(rank);
				}
			}));
			// 選択位置セット
			friend_rank_list_view.setSelection(getSelect(mFriendRanks.size()));
			
			friend_rank_list_view.setSelection(tmp);
		}
		
		closeProgress();
	}

	private int getSelect(int rank_size) {
		int select = rank_size - rank_size;
		if(select < 0) select = 0;
		return select;
	}

	@Override
	public void didGetUserRank(Rank rank) {
		// 全件クリアして自分だけ再追加
		if(selectTab.equals(WORLD_TAB_TAG)) {		
			// A new list replaces the old one instead of being cleared, so an older adapter keeps
			// its own list; the first page is then requested with a skip of 0.
			mWorldRanks = new ArrayList<Rank>();
			mWorldRanks.add(rank);
			getRanks(mWorldRanks.size()-1,null);
		} else{
			mFriendRanks = new ArrayList<Rank>();
			mFriendRanks.add(rank);
			getRanks(mFriendRanks.size()-1,"friends");
		}
	}
	
	@Override
	public void onException(Exception e) {
		openErrorView();
	}

	@Override
	public void onFailure(GarbevanNetError error) {
		// If openErrorView does not take the error, an alert shows its title and message, and OK
		// leaves for the dashboard.
		closeProgress();
		if(!openErrorView(error)) {
			final GarbevanAlertDialog alert = new GarbevanAlertDialog(this,
					getString(error.getErrorTitle()),
					getString(error.getErrorMessage()),
					0);
			alert.getOkButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.cancel();
					finishToDashboard();
				}
			});
			alert.show();
		}
	}
	/**
	 * リストアダプター
	 * LazySourceを直接実装
	 */
	class MyLazySource implements LazyAdapter.LazySource {
		
		
		
		/**
		 * The activity's list for this tab, held by reference; getView writes display ranks back
		 * into its Rank objects.
		 */
		private final List<Rank> mRanks;
		private final Context mContext;
		private LayoutInflater mInflater;
		private final boolean mIsLoadMore;
		private final boolean mIsGrade;

		public MyLazySource(Context context, List<Rank> items,boolean isLoadMore, boolean isGrade) {
			mContext = context;
			mRanks = items;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mIsLoadMore = isLoadMore;
			mIsGrade = isGrade;
		}
		@Override
		public int getCount() {
			return mRanks.size();
		}
		@Override
		public Object getItem(int position) {
			return mRanks.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScoreCell score_cell = null;
			if(convertView != null && convertView instanceof ScoreCell) {
				score_cell = (ScoreCell)convertView;
			} else {
				score_cell = new ScoreCell(mContext, mInflater, getGarbevanNet());
			}
			
			final Rank rank = mRanks.get(position);
			if(position == 0) { 
				// 0番目はユーザーそのもの
				User user = getGarbevanNet().getCurrentUser();
				score_cell.setUpCell(rank, user, R.drawable.pn_default_self_icon, true, mIsGrade);
			} else {
				// スコアの比較を行いランキングを確定する
				int tempRank = 0;
				if(position == 1) {
					tempRank = 1;
				} else {
					// Ties share a place: a row whose score, or grade point, equals the row above
					// takes that row's stored rank, otherwise its own position. Scores 500, 500,
					// 300 at positions 1 to 3 give 1, 1, 3.
					Rank pRank = mRanks.get(position-1);
					if(mIsGrade) {
						if(rank.getUser().getGradePoint() == pRank.getUser().getGradePoint()) {
							tempRank = pRank.getRank();
						}
					} else {
						if(rank.getScore() == pRank.getScore()) {
							tempRank = pRank.getRank();
						}
					}
					
					if(tempRank == 0) {
						tempRank = position;
					}
				}
				rank.setRank(tempRank);
				
				int default_icon = R.drawable.pn_default_user_icon;
				
				// 自分と友達が一致する場合無条件に自分のアイコンに変更
				String username = rank.getUser().getUsername();
				String selfname = ""; //DoNotUseNull
				// Guards against a missing first row or user before its name is read.
				if(mRanks.get(0) != null && mRanks.get(0).getUser() != null){
					selfname = mRanks.get(0).getUser().getUsername();
				}
				if(selfname.equals(username)){
					default_icon = R.drawable.pn_default_self_icon;
				} 
				score_cell.setUpCell(rank, rank.getUser(), default_icon, false, mIsGrade);
			}
			return score_cell;
		}
		@Override
		public boolean hasMoreItems() {
			return mIsLoadMore;
		}
		@Override
		public void loadMore(int page, LazyAdapter.OnLoadItemsListener listener) {
			showProgress();
			if(selectTab.equals(WORLD_TAB_TAG)) {
				getWorldRanks();
			}else {
				getFriendRanks();
			}
		}
		@Override
		public void clear() {
			
		}
		
	}
	

}
