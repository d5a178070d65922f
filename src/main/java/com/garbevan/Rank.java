/*
 * Holds one user's standing on a leaderboard: rank, score, leaderboard id, total user count and
 * whether the user is ranked. It is filled from a RankModel, from a ScoreModel that carries only
 * score and user, or from JSON through setRankForLatest. Missing nested models simply leave fields
 * at their defaults.
 */
package com.garbevan;

import com.garbevan.api.networklmpl.http.models.RankModel;
import com.garbevan.api.networklmpl.http.models.ScoreModel;

import org.json.JSONObject;

public class Rank {
	private User user;
	private int leaderboardId;
	private int rank;
	private long score;
	private int userCount;
	private boolean isRanked;
	
	@Override
	public String toString() {
		return String.format("user name = %s, leaderboard id = %d, rank = %d, score = %d", user != null ? user.getUsername() : null, leaderboardId, rank, score);
	}

	public Rank(RankModel rankModel) {
		rank = rankModel.value;
		if (rankModel.score != null) {
			score = rankModel.score.value;
			if (rankModel.score.user != null) {
				user = new User(rankModel.score.user);
			}
		}
		if (rankModel.leaderboard != null) {
			leaderboardId = rankModel.leaderboard.id;
		}
		userCount = rankModel.total;
		isRanked = rankModel.is_ranked;
	}

	/**
	 * Sets only score and user; rank and leaderboardId stay 0 and isRanked stays false.
	 */
	public Rank(ScoreModel scoreModel) {
		score = scoreModel.value;
		if (scoreModel.user != null) {
			user = new User(scoreModel.user);
		}
	}

	
	public Rank() {
	}

	public User getUser() {
		return user;
	}
	
	public int getLeaderboardId() {
		return leaderboardId;
	}
	
	public int getRank() {
		return rank;
	}
	
	public long getScore() {
		return score;
	}
	
	/**
	 * A missing key gives -1 for that field, and isRanked is left unchanged, unlike in setRank.
	 */
	public void setRankForLatest(JSONObject data) {
		rank = data.optInt("value", -1);
		leaderboardId = data.optInt("leaderboard_id", -1);
	}
	
	public void setRank(int rank) {
		isRanked = true;
		this.rank = rank;
	}
	
	public int getUserCount() {
		return userCount;
	}

	public boolean isRanked() {
		return isRanked;
	}
}
