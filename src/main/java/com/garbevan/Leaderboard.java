package com.garbevan;

import com.garbevan.api.networklmpl.http.models.LeaderboardModel;

/**
 * 
 * A leader board object is akin to a score list which is set by a game
 * developer. A user can has the ranks in one or more leader boards and post
 * scores there.
 * 
 *
 */

public class Leaderboard {
	/*
	 * Leader board's id.
	 */
	private int leaderboardId;
	/*
	 * Leader board's name.
	 */
	private String name;
	private String type;
	private String sortBy;
	private String scoreBase;
	private String minVersion;
	private String maxVersion;
	/*
	 * user's ranks in leaderboards.
	 */
	private int position;

	@Override
	public String toString() {
		// Shows only the id and the name. The other fields are left out.
		return String.format("id = %d, name = %s", leaderboardId, name);
	}

	/**
	 * position is not read from the model. It stays 0 until setPosition is called.
	 */
	public Leaderboard(LeaderboardModel leaderboardModel) {
		this.leaderboardId = leaderboardModel.id;
		this.name = leaderboardModel.name;
		this.type = leaderboardModel.type;
		this.sortBy = leaderboardModel.sort_by;
		// The value is stored as text via String.valueOf, so getScoreBase returns a String
		// whatever type the model holds.
		this.scoreBase = String.valueOf(leaderboardModel.score_base);
		this.minVersion = leaderboardModel.min_version;
		this.maxVersion = leaderboardModel.max_version;
	}

	/**
	 * A leader board object will be able to make only with its name.
	 * 
	 * @param leaderboardName
	 */
	public Leaderboard(String leaderboardName) {
		// Only the name is set. The id and position stay 0, and the other strings stay null.
		this.name = leaderboardName;
	}

	/**
	 * Every field keeps its default: 0 for the numbers, null for the strings.
	 */
	public Leaderboard() {
	}

	/**
	 * @return leaderboardId
	 */
	public int getLeaderboardId() {
		return leaderboardId;
	}

	/**
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return sortBy
	 */
	public String getSortBy() {
		return sortBy;
	}

	/**
	 * @return scoreBase
	 */
	public String getScoreBase() {
		return scoreBase;
	}

	/**
	 * @return minVersion
	 */
	public String getMinVersion() {
		return minVersion;
	}

	/**
	 * @return maxVersion
	 */
	public String getMaxVersion() {
		return maxVersion;
	}

	/**
	 * @return position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @param leaderboardId
	 */
	public void setLeaderboardId(int leaderboardId) {
		this.leaderboardId = leaderboardId;
	}

	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @param sortBy
	 */
	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	/**
	 * @param scoreBase
	 */
	public void setScoreBase(String scoreBase) {
		this.scoreBase = scoreBase;
	}

	/**
	 * @param minVersion
	 */
	public void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
	}

	/**
	 * @param maxVersion
	 */
	public void setMaxVersion(String maxVersion) {
		this.maxVersion = maxVersion;
	}

	/**
	 * @param position
	 */
	public void setPosition(int position) {
		this.position = position;
	}

}
