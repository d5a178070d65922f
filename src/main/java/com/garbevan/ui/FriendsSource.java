/*
 * Acts as a LazyAdapter.LazySource that pages one user's followers or followees from the user
 * manager, ten at a time. Friends are kept in an in-memory list, and getView draws them with
 * FriendsCell. loadMore stores the listener and requests a page at the given offset. The matching
 * success callback appends that page and updates hasMoreItems, and onComplete then finishes the
 * load for the listener. Failures, exceptions and unrelated user callbacks are ignored.
 */
package com.garbevan.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garbevan.Friend;
import com.garbevan.Install;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.ui.cell.FriendsCell;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the data source for a list of Friends.
 *
 * @hide
 */
public class FriendsSource implements LazyAdapter.LazySource, UserManagerListener {

	enum Type {
		Followers, Followees;
	}

	private Context context;
	private GarbevanController garbevan;
	private String username;
	private Type type;
	/**
	 * Starts true so the first page can load. After that it is true only when the last page was
	 * full. For example, 23 friends arrive as pages of 10, 10 and 3, and the third page sets it to
	 * false. With exactly 20 friends, a third empty page is needed before it turns false.
	 */
	private boolean hasMoreItems;
	private ArrayList<Friend> friends;
	private LazyAdapter.OnLoadItemsListener listener;

	public FriendsSource(Context context, GarbevanController garbevan, String username, Type type) {
		this.context = context;
		this.garbevan = garbevan;
		this.username = username;
		this.type = type;
		this.hasMoreItems = true;
		this.friends = new ArrayList<Friend>();
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids describe list order rather than identifying a
		// friend.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendsCell cell;
		// Reuses a recycled FriendsCell; any other recycled view is replaced by a new cell.
		if (convertView != null && convertView instanceof FriendsCell) {
			cell = (FriendsCell)convertView;
		} else {
			cell = new FriendsCell(context, garbevan);
		}
		return cell.setup(friends.get(position));
	}

	@Override
	public boolean hasMoreItems() {
		return hasMoreItems;
	}

	@Override
	public void loadMore(int offset, LazyAdapter.OnLoadItemsListener listener) {
		this.listener = listener;
		switch (type) {
			case Followers : garbevan.getUserManager().followers(username, offset, 10, this); break;
			case Followees : garbevan.getUserManager().followees(username, offset, 10, this); break;
		}
	}

	@Override
	public void clear() {
		// Empties the list but leaves hasMoreItems as it was.
		friends.clear();
	}

	// implements UserManagerListener

	@Override
	public void onUserUpdateSuccess(String username, boolean isGuest) { }

	@Override
	public void onUserShowSuccess(Friend user, List<Install> installs) { }

	@Override
	public void onUserFollowersSuccess(List<Friend> followers) {
		friends.addAll(followers);
		hasMoreItems = (followers.size() == 10);
	}

	@Override
	public void onUserFolloweesSuccess(List<Friend> followees) {
		friends.addAll(followees);
		hasMoreItems = (followees.size() == 10);
	}

	@Override
	public void onUserFollowSuccess() { }

	@Override
	public void onUserUnFollowSuccess() { }

	@Override
	public void onUserFindSuccess(List<Friend> friends) { }

	@Override
	public void onUserSecureSuccess() { }

	@Override
	public void onComplete() {
		// Ends the load for the listener given to the latest loadMore, then lets it go, as it
		// belongs to the screen that started the load.
		listener.onLoadFinish();
		listener = null;
	}

	@Override
	public void onFailure(GarbevanNetError error) { }

	@Override
	public void onException(Exception e) { }
}
