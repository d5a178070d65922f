/*
 * Starts the three game queries (achievements, leaderboards, lobbies). Each sends only the session
 * held since construction to its own task, and results arrive through the GameManagerListener
 * passed in.
 */
package com.garbevan.api.manager;

import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.GameAchievementsTask;
import com.garbevan.api.tasks.GameLeaderboardsTask;
import com.garbevan.api.tasks.GameLobbiesTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GameManager extends Manager{

	private static final String TAG = "GameManager";
	
	/**
	 * Fixed per manager, so a new session needs a new GameManager.
	 */
	private final String session;

	public GameManager(HTTPService httpService, String session) {
		super(httpService);
		this.session = session;
	}
	
	/**
	 * Each call builds a fresh parameter list and task. The cast on the returned value assumes
	 * execute returns the task itself.
	 */
	public final GameAchievementsTask achievements(GameManagerListener listener) {
		GameAchievementsTask task = new GameAchievementsTask(httpService,listener);
		List<BasicNameValuePair> parametersMap = new ArrayList<BasicNameValuePair>();
		parametersMap.add(new BasicNameValuePair("session",session));
		return (GameAchievementsTask) task.execute(parametersMap);		
	}
	
	public final GameLeaderboardsTask leaderboards(GameManagerListener listener) {
		GameLeaderboardsTask task = new GameLeaderboardsTask(httpService,listener);
		List<BasicNameValuePair> parametersMap = new ArrayList<BasicNameValuePair>();
		parametersMap.add(new BasicNameValuePair("session",session));
		return (GameLeaderboardsTask) task.execute(parametersMap);		
	}

	/**
	 * Success for this request is reported through onLobbiesSuccess.
	 */
	public final GameLobbiesTask lobbies(GameManagerListener listener) {
		GameLobbiesTask task = new GameLobbiesTask(httpService,listener);
		List<BasicNameValuePair> parametersMap = new ArrayList<BasicNameValuePair>();
		parametersMap.add(new BasicNameValuePair("session",session));
		return (GameLobbiesTask) task.execute(parametersMap);		
	}
}
