/*
 * Callbacks for user task results: profile lookups, searches, account securing and updates, follow
 * changes, and paged follower or followee lists.
 */
package com.garbevan.api.manager;

import com.garbevan.Friend;
import com.garbevan.Install;

import java.util.List;

public interface UserManagerListener extends ManagerListener {
	public void onUserShowSuccess(Friend friend, List<Install> installs);

	public void onUserFindSuccess(List<Friend> users);

	public void onUserSecureSuccess();

	public void onUserUpdateSuccess(String newName, boolean featureNotSupported);

	public void onUserFollowSuccess();

	public void onUserUnFollowSuccess();

	public void onUserFollowersSuccess(List<Friend> users);

	public void onUserFolloweesSuccess(List<Friend> users);
}
