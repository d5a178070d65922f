/*
 * Shows user search results as a friends list. handleIntent runs both on creation and on each new
 * intent: it reads the query from a search intent, rebuilds the title and list, and sends a find
 * request when the query is not empty. The results arrive through onUserFindSuccess, which swaps
 * in the list, and onComplete, which refreshes the adapter. Tapping a row opens that user's
 * profile.
 */
package com.garbevan.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garbevan.Friend;
import com.garbevan.Install;
import com.garbevan.R;
import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.ui.cell.FriendsCell;

import java.util.ArrayList;
import java.util.List;

public class SearchableActivity extends BaseActivity implements UserManagerListener, AdapterView.OnItemClickListener {
	String mQueryText;
	BaseAdapter mFriendsAdapter;
	ListView mListView;
	List<Friend> mFriends;
	
    // search view
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	handleIntent(getIntent());
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
    	setIntent(intent);
    	// Stores the new intent first so that getIntent returns it, then rebuilds the whole screen
    	// for the new query.
    	handleIntent(getIntent());
    }
    
    private void handleIntent(Intent intent) {
    	if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			mQueryText = intent.getStringExtra(SearchManager.QUERY);
    	}
    	else {
    		// Any intent that is not a search gives an empty query, which shows the empty list and
    		// sends no find request.
    		mQueryText = "";
    	}
		
		String searchResult = String.format(getString(R.string.PNA_search_results), mQueryText);
		setGarbevanTitle(searchResult);
		showSearchButton();
		setGarbevanContent(R.layout.pn_friends_list);
		if (mQueryText.length() > 0) {
			getGarbevanNet().getUserManager().find(mQueryText, 0, 20, this);
		}
		// Reset after the request is sent; onUserFindSuccess later replaces this list with the
		// results.
		mFriends = new ArrayList<Friend>();
    	mFriendsAdapter = new BaseAdapter() {
			public View getView(int position, View convertView, ViewGroup parent) {
				Friend friend = (Friend) getItem(position);
				// A new FriendsCell is built for every row, and convertView is not reused.
				FriendsCell cell = new FriendsCell(SearchableActivity.this, getGarbevanNet());
				return cell.setup(friend);
			}
			
			public long getItemId(int position) {
				// The row id comes from the Friend's hashCode, not from its position.
				return getItem(position).hashCode();
			}
			
			public Object getItem(int position) {
				return mFriends.get(position);
			}
			
			public int getCount() {
				return mFriends.size();
			}
    	};
    	
    	mListView = (ListView) findViewById(R.id.ListView01);
    	mListView.setAdapter(mFriendsAdapter);
    	mListView.setOnItemClickListener(this);
    }


	public void onComplete() {
		// Redraws the rows from whatever list onUserFindSuccess stored.
		mFriendsAdapter.notifyDataSetChanged();		
	}
	
	public void onUserFindSuccess(List<Friend> users) {
		mFriends = users;
	}

	public void onUserShowSuccess(Friend user, List<Install> installs) {}
	public void onUserUpdateSuccess(String username, boolean isGuest) {}
	public void onUserSecureSuccess() {}
	public void onUserFollowSuccess() {}
	public void onUserUnFollowSuccess() {}
	public void onUserFolloweesSuccess(List<Friend> followees) {}
	public void onUserFollowersSuccess(List<Friend> followers) {}

	public void onItemClick(AdapterView<?> av, View view, int i, long id) {
		Friend friend = mFriends.get(i);

		Intent intent = new Intent(this, UserActivity.class);
		// The tapped Friend is passed whole under the "friend" extra, and UserActivity is started
		// with request code 0.
		intent.putExtra("friend", friend);
		startActivityForResult(intent, 0);
	}
}
