/*
 * Shows one user's profile, starting from the Friend passed as the "friend" extra. It then asks
 * the user manager for a fresh copy with Twitter and install data. onCreate wires the follow and
 * unfollow buttons, builds adapters for followers, followings and achievements, and sets up three
 * tabs whose views createTabContent builds by tag. onUserShowSuccess replaces mUser and refills
 * mInstalls. After that, and after each follow change, updateFriendInfo redraws the header from
 * mUser. Every adapter load and follow request shows the progress indicator; load finishes and
 * onComplete close it. Tapping a friend opens another UserActivity for that friend.
 */
package com.garbevan.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbevan.Friend;
import com.garbevan.Install;
import com.garbevan.GarbevanNetError;
import com.garbevan.R;
import com.garbevan.User;
import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.ui.parts.GarbevanTab;
import com.garbevan.ui.util.CellUtil;

import java.util.ArrayList;
import java.util.List;

public class UserActivity extends BaseActivity implements UserManagerListener
							, TabHost.TabContentFactory, AdapterView.OnItemClickListener {
	
	/**
	 * Starts as the intent extra and is replaced by the server copy in onUserShowSuccess. Its
	 * following flag is also changed locally after follow and unfollow.
	 */
	private Friend mUser;
	/**
	 * Passed to AchievementsAdapter at construction. onUserShowSuccess clears and refills this
	 * same list instead of assigning a new one.
	 */
	private List<Install> mInstalls;
	/**
	 * These three lists stay null until their tab is first built; createTabContent treats null as
	 * "not built yet".
	 */
	private ListView followersList;
	private ListView followingsList;
	private ExpandableListView achievementsList;
	
	private Button followButton;
	private Button unfollowButton;
	private ImageView imageView01;
	
	private LazyAdapter followersAdapter;
	private LazyAdapter followingsAdapter;
	private AchievementsAdapter mAchievementsAdapter;
	
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Intent intent = getIntent();
        // The caller must supply a Friend under "friend", because the user name read from it
        // drives every request below.
        mUser = (Friend) intent.getParcelableExtra("friend");
        mInstalls = new ArrayList<Install>();
        
        setGarbevanTitle("");
        setGarbevanContent(R.layout.pn_user);
        
        // that's you(self user)
        imageView01 = (ImageView) findViewById(R.id.PNThatsYou);
        
        followButton = (Button) findViewById(R.id.PNFollowButton);
        unfollowButton = (Button) findViewById(R.id.PNUnfollowButton);
        headerFrameLayout = (FrameLayout) findViewById(R.id.HeaderFrameLayout);
        
        followButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The progress indicator opened here is closed by onComplete.
				UserActivity.this.showProgress();
				getGarbevanNet().getUserManager().follow(mUser.getUserName(), (UserManagerListener)UserActivity.this);
			}
		});
        
        unfollowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserActivity.this.showProgress();
				getGarbevanNet().getUserManager().unfollow(mUser.getUserName(), (UserManagerListener)UserActivity.this);
			}
		});
        
        // The result arrives in onUserShowSuccess. Until then, updateFriendInfo on the next line
        // draws the header from the intent's data.
        getGarbevanNet().getUserManager().show(mUser.getUserName(), "twitter,installs", this);
        updateFriendInfo();
        
        // Each friend list gets its own load-more view.
        View followersLoadMore = View.inflate(this, R.layout.pn_load_more_friend_cell, null);
        View followingsLoadMore = View.inflate(this, R.layout.pn_load_more_friend_cell, null);
        // Both sources query the same user name; only the Type chooses followers or followees.
        FriendsSource followersSource = new FriendsSource(this, getGarbevanNet(), mUser.getUserName(), FriendsSource.Type.Followers);
        FriendsSource followingsSource = new FriendsSource(this, getGarbevanNet(), mUser.getUserName(), FriendsSource.Type.Followees);
        followersAdapter = new LazyAdapter(followersSource, followersLoadMore);
        followingsAdapter = new LazyAdapter(followingsSource, followingsLoadMore);
        
        // loading(interface)
        followersAdapter.setOnLoadItemsListener(new LazyAdapter.OnLoadItemsListener() {
        	
			@Override
			public void onLoadStart() {
				showProgress();
			}
			
			@Override
			public void onLoadFinish() {
				closeProgress();
			}
		});
        followingsAdapter.setOnLoadItemsListener(new LazyAdapter.OnLoadItemsListener() {
        	
			@Override
			public void onLoadStart() {
				showProgress();
			}
			
			@Override
			public void onLoadFinish() {
				closeProgress();
			}
		});
        
        mAchievementsAdapter = new AchievementsAdapter(
                this,
                mUser.getUserName(),
                mInstalls,
                new LazyAdapter.OnLoadItemsListener() {
                    
                    @Override
                    public void onLoadStart() {
                        showProgress();
                    }
                    
                    @Override
                    public void onLoadFinish() {
                        closeProgress();
                    }
                });
        
        
        TabHost tabHost = (TabHost)findViewById(R.id.TabHost01);
        // A TabHost found through findViewById must have setup() called before tabs are added.
        tabHost.setup();
        GarbevanTab tab1 = new GarbevanTab(this, GarbevanTab.TabPosition.Left).setText(getString(R.string.PN_UI_Following));
        // Tab order is Following (left, index 0), Followers (center) and Achievements (right).
        // setContent(this) makes createTabContent build each tab's view from its tag.
        TabHost.TabSpec spec = tabHost.newTabSpec("FollowingsTab").setIndicator(tab1).setContent(this);
        tabHost.addTab(spec);
        
        GarbevanTab tab2 = new GarbevanTab(this, GarbevanTab.TabPosition.Center).setText(getString(R.string.PN_UI_Followers));
        spec = tabHost.newTabSpec("FollowersTab").setIndicator(tab2).setContent(this);
        tabHost.addTab(spec);
        
        
        GarbevanTab tab3 = new GarbevanTab(this, GarbevanTab.TabPosition.Right).setText(getString(R.string.PN_UI_Achievements));
        spec = tabHost.newTabSpec("AchievementsTab").setIndicator(tab3).setContent(this);
        tabHost.addTab(spec);
        
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Both friend adapters are refreshed on any tab change, whichever tab was chosen.
				followersAdapter.notifyDataSetChanged();
				followingsAdapter.notifyDataSetChanged();
			}
		});
        // Index 0 is the Following tab added first above.
        tabHost.setCurrentTab(0);
	}
    
    private FrameLayout headerFrameLayout;
    
    /**
     * Redraws the header from mUser only; the tab lists are left alone. It is called from
     * onCreate, after the profile arrives and after follow or unfollow.
     */
    void updateFriendInfo() {
        setGarbevanTitle(mUser.getUserName());
        
        // username
        TextView textView01 = (TextView) findViewById(R.id.TextView01);
        textView01.setText(mUser.getUserName());
        
        User user = getGarbevanNet().getCurrentUser();
        // The fallback icon is the self icon when the shown user has the current user's name, and
        // the generic user icon otherwise.
        getGarbevanNet().getCacheStorage().setIcon((ImageView)findViewById(R.id.ImageView01), mUser.getIconUrl(), mUser.getUserName().equals( user.getUsername() ) ? R.drawable.pn_default_self_icon : R.drawable.pn_default_user_icon);
        
        CellUtil.setFlag((ImageView)findViewById(R.id.ImageView04), mUser.getCountryCode());
        
        // Check self user.
        if(mUser.getUserName().equals( user.getUsername() )) {
            // That's you
            imageView01.setVisibility(View.VISIBLE);
            headerFrameLayout.setBackgroundResource(R.drawable.pn_cell_background_image_self);
            
        } else {
        	unfollowButton.setVisibility(mUser.isFollowing() ? View.VISIBLE : View.GONE);
        	followButton.setVisibility(mUser.isFollowing() ? View.GONE : View.VISIBLE);
        	
        }
        
        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;
        
        // Achievement
        TextView achievementPointText = (TextView)findViewById(R.id.TextView02);
        ImageView achievementIconImage = (ImageView)findViewById(R.id.ImageView02);
        // Skipped when the current layout lacks these views, since findViewById then returns null.
        if(achievementPointText != null &&
                achievementIconImage != null) {
            CellUtil.setAchievement(
                    CellUtil.CELL_TYPE.FRIEND_CELL,
                    achievementPointText,
                    achievementIconImage,
                    mUser.getAchievementPoint(),
                    mUser.getAchievementTotal());
        }
        
        // Grade
        TextView gradeNameText = (TextView)findViewById(R.id.PNGradeNameText);
        TextView gradePointText = (TextView)findViewById(R.id.PNGradePointText);
        ImageView gradeIconImage = (ImageView)findViewById(R.id.PNGradeIconImage);
        if(gradeNameText != null &&
                gradePointText != null &&
                gradeIconImage != null) {
            CellUtil.setGrade(
                    orientation,
                    CellUtil.CELL_TYPE.FRIEND_CELL,
                    gradeNameText,
                    gradePointText,
                    gradeIconImage,
                    mUser.isGradeEnabled(),
                    mUser.getGradeName(),
                    mUser.getGradePoint(),
                    false);
        }
                
    	// Following マーク
    	ImageView followingIconImage = (ImageView)findViewById(R.id.PNFollowingIcon);

    	// INVISIBLE, unlike GONE, keeps the icon's space, so the header layout does not shift when
    	// the state changes.
    	if( mUser.isFollowing() ) {
    	    followingIconImage.setVisibility(View.VISIBLE);
    	} else {
    	    followingIconImage.setVisibility(View.INVISIBLE);
    	}
    }
	
	@Override
	public void onComplete() {
		// Closes the progress indicator opened for a user-manager request such as follow or
		// unfollow.
		closeProgress();
	}
	
	@Override
	public void onFailure(GarbevanNetError error) {
		// A missing user gets its own message; every other error goes to the superclass handling.
		if ("not_found".equals(error.code)) {
			alert(R.string.PN_UI_SERVERERROR_not_found_message);
		} else {
			super.onFailure(error);
		}
	}

	@Override
	public void onUserShowSuccess(Friend user, List<Install> installs) {
		// Later follow or unfollow calls and header redraws use this server copy.
		mUser = user;
		mInstalls.clear();
		mInstalls.addAll(installs);
		updateFriendInfo();
	}

	@Override
	public void onUserUpdateSuccess(String username, boolean isGuestUser) {
		// do nothing
	}
	@Override
	public void onUserSecureSuccess() {}

	@Override
	public void onUserFollowSuccess() {
		// The flag is set locally instead of being fetched again, and the header redraw swaps the
		// buttons. Followers are reloaded because the current user was just added to or removed
		// from that list.
		mUser.setIsFollowing(true);
		updateFriendInfo();
		// Followers を再読込
		followersAdapter.reload();
	}
	@Override
	public void onUserUnFollowSuccess() {
		mUser.setIsFollowing(false);
		updateFriendInfo();
		// Followers を再読込
		followersAdapter.reload();
	}
	/**
	 * The manager's list callbacks are unused here, because friend lists load through
	 * FriendsSource.
	 */
	@Override
	public void onUserFolloweesSuccess(List<Friend> friends) {}
	@Override
	public void onUserFollowersSuccess(List<Friend> friends) {}
	@Override
	public void onUserFindSuccess(List<Friend> friends) {}

	@Override
	public View createTabContent(String tag) {
		View content = null;
		if ( "FollowersTab".equals(tag) ) {
			if (followersList == null) {
				followersList = new ListView(this);
				// A cache color hint of 0 (transparent) keeps a solid color from being drawn
				// behind rows while scrolling over the custom background.
				followersList.setCacheColorHint(0);
				int resID = R.drawable.pn_cell_background_image_on;
				followersList.setSelector(resID);
				followersList.setAdapter(followersAdapter);
				followersAdapter.loadItems();
				followersList.setOnItemClickListener(followersAdapter.onItemClickListener(this));
			}
			
			content = followersList;
		} else if ( "FollowingsTab".equals(tag) ) {
			if (followingsList == null) {
				followingsList = new ListView(this);
				followingsList.setCacheColorHint(0);
				int resID = R.drawable.pn_cell_background_image_on;
				followingsList.setSelector(resID);
				followingsList.setAdapter(followingsAdapter);
				followingsAdapter.loadItems();
				followingsList.setOnItemClickListener(followingsAdapter.onItemClickListener(this));
			}
			
			content = followingsList;
		} else if ("AchievementsTab".equals(tag)) {
		    if (achievementsList == null) {
                achievementsList = new ExpandableListView(this);
                achievementsList.setCacheColorHint(0);
                int resID = R.drawable.pn_cell_background_image_on;
                achievementsList.setSelector(resID);
                achievementsList.setAdapter(mAchievementsAdapter);
            }
            // Unlike the friend lists, the achievements list is reset every time its content is
            // requested.
            mAchievementsAdapter.reset();
            // With no installs, nothing is expanded.
            if (mInstalls.size() > 0)
                achievementsList.expandGroup(0);
            content = achievementsList;
		} else {
			TextView tv = new TextView(this);
			tv.setText(tag);
			content = tv;
		}
		return content;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Each row item is a Friend. A new UserActivity is opened on top of this one, so profiles
		// stack as the user moves from friend to friend.
		Friend friend = (Friend) adapterView.getItemAtPosition(position);

		Intent intent = new Intent(this, UserActivity.class);
		intent.putExtra("friend", friend);
		startActivityForResult(intent, 0);
	}
}
