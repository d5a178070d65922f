package com.garbevan.ui.serializables;

import java.io.Serializable;

/**
 * The leaderboard a screen shows, passed between the leaderboard screens under "data".
 * scope is 0 overall, 1 monthly, 2 daily; boards that never set it are overall.
 */
public class LeaderboardData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private int leaderboardId;
	private String type;
	private int scope = 0;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getLeaderboardId() {
		return leaderboardId;
	}
	public void setLeaderboardId(int leaderboardId) {
		this.leaderboardId = leaderboardId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getScope() {
		return scope;
	}
	public void setScope(int scope) {
		this.scope = scope;
	}
}
