/*
 * Issues user-profile and follow requests for one session. Each method builds a fresh parameter
 * list starting with the fixed session token, creates a task bound to the shared HTTPService and
 * the caller's listener, and runs it. The result of execute is returned, cast to the task type.
 * Optional arguments are left out of the request when null. Paging values go out as decimal
 * strings.
 */
package com.garbevan.api.manager;

import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.UserFindTask;
import com.garbevan.api.tasks.UserFollowTask;
import com.garbevan.api.tasks.UserFolloweesTask;
import com.garbevan.api.tasks.UserFollowersTask;
import com.garbevan.api.tasks.UserSecureTask;
import com.garbevan.api.tasks.UserShowTask;
import com.garbevan.api.tasks.UserUnfollowTask;
import com.garbevan.api.tasks.UserUpdateTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class UserManager extends Manager {

	private static final String TAG = UserManager.class.getSimpleName();

	/**
	 * Sent as the first pair in every request this manager builds.
	 */
	private final String session;

	public UserManager(HTTPService httpService, String session) {
		super(httpService);
		this.session = session;
	}
	/**
	 * With user null, no "user" key is sent at all. With include null, no "include" key is sent.
	 */
	public final UserShowTask show(String user, String include, UserManagerListener listener) {
		UserShowTask task = new UserShowTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		if (user != null) {
			params.add(new BasicNameValuePair("user", user));
		}
		if (include != null) {
			params.add(new BasicNameValuePair("include", include));
		}
		return (UserShowTask) task.execute(params);
	}
	/**
	 * The search text goes under the "user" key. The paging ints become decimal strings, so offset
	 * 20 and limit 10 are sent as "20" and "10".
	 */
	public final UserFindTask find(String query, int offset, int limit, UserManagerListener listener) {
		UserFindTask task = new UserFindTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("user", query));
		params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
		params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		return (UserFindTask) task.execute(params);
	}
	/**
	 * Username, email and password are always added, so a null argument still becomes a pair with
	 * a null value.
	 */
	public final UserSecureTask secure(String username, String email, String password, String fullname, UserManagerListener listener) {
		UserSecureTask task = new UserSecureTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		return (UserSecureTask) task.execute(params);
	}
	/**
	 * Each field is added only when non-null. For example, passing just an email sends session and
	 * email, with no username or password keys.
	 */
	public final UserUpdateTask update(String newUsername, String email, String password, String fullname, UserManagerListener listener) {
		UserUpdateTask task = new UserUpdateTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		if (newUsername != null) {
			params.add(new BasicNameValuePair("username", newUsername));
		}
		if (email != null) {
			params.add(new BasicNameValuePair("email", email));
		}
		if (password != null) {
			params.add(new BasicNameValuePair("password", password));
		}
		return (UserUpdateTask) task.execute(params);
	}
	/**
	 * Follow and unfollow send the same two keys; only the task type tells them apart.
	 */
	public final UserFollowTask follow(String target, UserManagerListener listener) {
		UserFollowTask task = new UserFollowTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("user", target));
		return (UserFollowTask) task.execute(params);
	}
	public final UserUnfollowTask unfollow(String target, UserManagerListener listener) {
		UserUnfollowTask task = new UserUnfollowTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("user", target));
		return (UserUnfollowTask) task.execute(params);
	}
	/**
	 * Followers and followees build identical parameters, with the target under "user" and paging
	 * as decimal strings.
	 */
	public final UserFollowersTask followers(String target, int offset, int limit, UserManagerListener listener) {
		UserFollowersTask task = new UserFollowersTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("user", target));
		params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
		params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		return (UserFollowersTask) task.execute(params);
	}
	public final UserFolloweesTask followees(String target, int offset, int limit, UserManagerListener listener) {
		UserFolloweesTask task = new UserFolloweesTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("user", target));
		params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
		params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		return (UserFolloweesTask) task.execute(params);
	}
}
