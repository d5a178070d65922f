/*
 * Turns room operations into parameter lists and runs each one through a new task bound to the
 * shared HTTPService and the caller's listener. Every request starts with the session fixed at
 * construction. show, memberships, join, leave, lock and unlock add only the room id, and remove
 * adds a user id. create and find add optional fields only when their values pass a check. Each
 * method returns the task that execute gave back, cast to its concrete type.
 */
package com.garbevan.api.manager;

import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.RoomCreateTask;
import com.garbevan.api.tasks.RoomFindTask;
import com.garbevan.api.tasks.RoomJoinTask;
import com.garbevan.api.tasks.RoomLeaveTask;
import com.garbevan.api.tasks.RoomLockTask;
import com.garbevan.api.tasks.RoomMembershipsTask;
import com.garbevan.api.tasks.RoomRemoveTask;
import com.garbevan.api.tasks.RoomShowTask;
import com.garbevan.api.tasks.RoomUnlockTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RoomManager extends Manager {
	
	private static final String TAG = "RoomManager";

	private final String session;
	
	public RoomManager(HTTPService httpService, String session) {
		super(httpService);
		this.session = session;
	}

	/**
	 * Same shape as memberships, join, leave, lock and unlock: session plus room id, differing
	 * only in which task receives the response.
	 */
	public final RoomShowTask show(String roomId, RoomManagerListener listener) {
		RoomShowTask task = new RoomShowTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("room", roomId));
		return (RoomShowTask)task.execute(params);
	}
	
	
	/**
	 * The arguments max_memeber and gradRange fill the max_members and grade_range fields, and
	 * name is sent as given.
	 */
	public final RoomCreateTask create(boolean is_public, int max_memeber, 
			                           String name, int grade_id, String gradRange,
	                                   int lobbyId, RoomManagerListener listener) {
		RoomCreateTask task = new RoomCreateTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("is_public", (is_public ? "true" : "false") ));
		params.add(new BasicNameValuePair("max_members", String.valueOf(max_memeber)));
		params.add(new BasicNameValuePair("name", name));
		// A lobby id of zero or below leaves the field out.
		if (lobbyId > 0) {
			params.add(new BasicNameValuePair("lobby_id", String.valueOf(lobbyId)));
		}
		// grade filter is only sent when a grade is set and the range is not "all"
		if (grade_id != -1 && !gradRange.equals("all")) {
			params.add(new BasicNameValuePair("grade_id", String.valueOf(grade_id)));
			params.add(new BasicNameValuePair("grade_range", gradRange));
		}		
		return (RoomCreateTask)task.execute(params);
	}

	public final RoomMembershipsTask memberships(String roomId, RoomManagerListener listener) {
		RoomMembershipsTask task = new RoomMembershipsTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("room", roomId));
		return (RoomMembershipsTask)task.execute(params);
	}

	public final RoomJoinTask join(String roomId, RoomManagerListener listener) {
		RoomJoinTask task = new RoomJoinTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("room", roomId));
		return (RoomJoinTask)task.execute(params);
	}

	public final RoomLeaveTask leave(String roomId, RoomManagerListener listener) {
		RoomLeaveTask task = new RoomLeaveTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("room", roomId));
		return (RoomLeaveTask)task.execute(params);
	}

	/**
	 * Each filter is optional: numbers of zero or below and a null excepts are left out. For
	 * example, find(null, 0, 5, 0, l) sends only session and grade_id=5, with no limit or lobby.
	 */
	public final RoomFindTask find(String excepts, int limit, int gradeId, int lobbyId, RoomManagerListener listener) {
		RoomFindTask task = new RoomFindTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		if (gradeId > 0) {
			params.add(new BasicNameValuePair("grade_id", String.valueOf(gradeId)));
		}
		if (limit > 0) {
			params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		}
		if (lobbyId > 0) {
			params.add(new BasicNameValuePair("lobby_id", String.valueOf(lobbyId)));
		}
		// An empty excepts string is still sent, since only null is skipped.
		if (excepts != null) {
			params.add(new BasicNameValuePair("except", excepts));
		}
		return (RoomFindTask)task.execute(params);
	}

	/**
	 * Unlike the other room calls, this one also names a user, sent as the user parameter
	 * alongside the room.
	 */
	public final RoomRemoveTask remove(String roomId, String userId, RoomManagerListener listener) {
		RoomRemoveTask task = new RoomRemoveTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("room", roomId));
		params.add(new BasicNameValuePair("user", userId));
		return (RoomRemoveTask)task.execute(params);
	}

	public final RoomLockTask lock(String roomId, RoomManagerListener listener) {
		RoomLockTask task = new RoomLockTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("room", roomId));
		return (RoomLockTask)task.execute(params);
	}

	public final RoomUnlockTask unlock(String roomId, RoomManagerListener listener) {
		RoomUnlockTask task = new RoomUnlockTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("room", roomId));
		return (RoomUnlockTask)task.execute(params);
	}
	
}
