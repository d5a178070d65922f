/*
 * Shows the current user's followees and followers in two tabs. Each tab is a ListView backed by a
 * LazyAdapter over a FriendsSource that pages in friends. setupAdapters must run before setupTabs,
 * because the tab factory createTabContent hands those adapters to the lists. The sources are
 * taken back from the retained Config after a rotation. Each load shows progress until the adapter
 * reports it has finished, and tapping a friend opens UserActivity.
 */
package com.garbevan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbevan.Friend;
import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.ui.parts.GarbevanTab;

/**
 *
 * This is friend list activity
 *
 * @hide
 */
public class FriendsActivity extends BaseActivity implements
		TabHost.TabContentFactory {

	/**
	 * Carries both sources across a configuration change, so loaded friends and paging state
	 * survive a rotation without a refetch. It is static, and the sources are built on the
	 * application's context, so neither keeps the old screen.
	 */
	private static class Config {
		LazyAdapter.LazySource followingsSource;
		LazyAdapter.LazySource followersSource;

		Config(LazyAdapter.LazySource followings, LazyAdapter.LazySource followers) {
			this.followingsSource = followings;
			this.followersSource = followers;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupAdapters();

		setGarbevanTitle(R.string.PN_UI_Friends);
		setGarbevanContent(R.layout.pn_friends);
		// A user already linked to Twitter never sees the bar that opens LinkWithTwitterActivity.
		if (getGarbevanNet().getCurrentUser().isLinkTwitter()) {
			findViewById(R.id.PNPromoteLinkTwitterBar).setVisibility(View.GONE);
		}
		findViewById(R.id.PNPromoteLinkTwitterBar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendsActivity.this,
						LinkWithTwitterActivity.class);
				FriendsActivity.this.startActivityForResult(intent, 0);
			}
		});
		setupTabs();
		setupSearch();

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The returned Config is what getLastNonConfigurationInstance gives the next instance in
		// setupAdapters.
		return new Config(mFollowingsSource, mFollowersSource);
	}

	/**
	 * The adapters are rebuilt on every onCreate, while the sources may be reused from a retained
	 * Config.
	 */
	private LazyAdapter mFollowingsAdapter;
	private LazyAdapter mFollowersAdapter;
	private LazyAdapter.LazySource mFollowingsSource;
	private LazyAdapter.LazySource mFollowersSource;

	private void setupAdapters() {
		// Each adapter gets its own load-more cell, since a view can have only one parent.
		View followingsLoadMoreCell = View.inflate(this, R.layout.pn_load_more_friend_cell, null);
		View followersLoadMoreCell = View.inflate(this, R.layout.pn_load_more_friend_cell, null);

		// This is null on a first launch, so fresh sources are built below.
		Config config = (Config) getLastNonConfigurationInstance();
		mFollowingsSource = config == null ? null : config.followingsSource;
		mFollowersSource = config == null ? null : config.followersSource;

		GarbevanController garbevan = getGarbevanNet();
		String username = garbevan.getCurrentUser().getUsername();

		if (mFollowingsSource == null)
			mFollowingsSource = new FriendsSource(getApplicationContext(), garbevan, username,
					FriendsSource.Type.Followees);
		if (mFollowersSource == null)
			mFollowersSource = new FriendsSource(getApplicationContext(), garbevan, username,
					FriendsSource.Type.Followers);
		mFollowingsAdapter = new LazyAdapter(mFollowingsSource, followingsLoadMoreCell);
		mFollowersAdapter = new LazyAdapter(mFollowersSource, followersLoadMoreCell);
		mFollowingsAdapter
				.setOnLoadItemsListener(new LazyAdapter.OnLoadItemsListener() {
					public void onLoadStart() {
						showProgress();
					}

					public void onLoadFinish() {
						closeProgress();
					}
				});
		mFollowersAdapter
				.setOnLoadItemsListener(new LazyAdapter.OnLoadItemsListener() {
					public void onLoadStart() {
						showProgress();
					}

					public void onLoadFinish() {
						closeProgress();
					}
				});

		// Shows progress if either adapter already reports a load in progress at setup.
		if (mFollowersAdapter.isLoading() || mFollowingsAdapter.isLoading()) {
			showProgress();
		}
	}

	private void setupTabs() {
		TabHost tabHost = (TabHost) findViewById(R.id.TabHost01);
		// setup() is required before addTab when a TabHost is looked up by id instead of being
		// hosted by a TabActivity.
		tabHost.setup();

		GarbevanTab tab1 = new GarbevanTab(this,
				GarbevanTab.TabPosition.Left).setText(getString(R.string.PN_UI_Following));
		// The tags "FollowingsTab" and "FollowersTab" must match the strings that createTabContent
		// compares against.
		tabHost.addTab(tabHost.newTabSpec("FollowingsTab").setIndicator(tab1)
				.setContent(this));

		GarbevanTab tab2 = new GarbevanTab(this,
				GarbevanTab.TabPosition.Right).setText(getString(R.string.PN_UI_Followers));
		tabHost.addTab(tabHost.newTabSpec("FollowersTab").setIndicator(tab2)
				.setContent(this));

		tabHost.setCurrentTab(0);
	}

	private void setupSearch() {
		showSearchButton();
	}

	public View createTabContent(String tag) {
		View view;
		if (tag.equals("FollowingsTab")) {
			view = createFollowingsTab();
		} else if (tag.equals("FollowersTab")) {
			view = createFollowersTab();
		} else {
			// An unknown tag falls back to a plain TextView showing the tag.
			TextView tv = new TextView(this);
			tv.setText(tag);
			view = tv;
		}
		return view;
	}

	void openUserActivity(Friend friend) {
		startActivityForGarbevan(new Intent(this, UserActivity.class).putExtra("friend", friend));
	}

	private View createFollowingsTab() {
		View view = View.inflate(this, R.layout.pn_friends_list, null);
		ListView listView = (ListView) view.findViewById(R.id.ListView01);
		listView.setAdapter(mFollowingsAdapter);
		listView.setOnItemClickListener(mFollowingsAdapter
				.onItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Friend friend = (Friend) parent.getItemAtPosition(position);
						// Everyone in the followings list is followed by the current user, so the
						// friend is marked before UserActivity opens. The followers tab does not
						// do this, because a follower is not necessarily followed back.
						friend.setIsFollowing(true);
						openUserActivity(friend);
					}

				}));
		// The first page loads only for an empty source, so a source kept across a rotation shows
		// its friends without fetching them again.
		if (mFollowingsSource.getCount() == 0)
			mFollowingsAdapter.loadItems();
		return view;
	}

	private View createFollowersTab() {
		View view = View.inflate(this, R.layout.pn_friends_list, null);
		ListView listView = (ListView) view.findViewById(R.id.ListView01);
		listView.setAdapter(mFollowersAdapter);
		listView.setOnItemClickListener(mFollowersAdapter
				.onItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Friend friend = (Friend) parent.getItemAtPosition(position);
						openUserActivity(friend);
					}
				}));
		if (mFollowersSource.getCount() == 0)
			mFollowersAdapter.loadItems();
		return view;
	}

	protected void onPause() {
		super.onPause();

		// Cancels the base class's dialog, if any, when the screen leaves the foreground.
		if (mDialog != null)
			mDialog.cancel();

	}
}
