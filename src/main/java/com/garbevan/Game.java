/*
 * Holds one game's catalogue details and the player's grade and achievement standing in it. Each
 * of the three constructors fills a different subset. The install form fills everything it finds,
 * the bare game form only the catalogue details, and the Config and User form only id, title,
 * total and the grade flag.
 */
package com.garbevan;

import com.garbevan.api.networklmpl.http.models.GameModel;
import com.garbevan.api.networklmpl.http.models.InstallModel;

public class Game {
	private String gameId;
	private String gameTitle;
	private String description;
	private String iconUrl;
	private String version;
	private String iTunesURL;
	private String gradeName;
	private String gradePoint;
	private int achievementPoint;
	private int achievementTotal;
	private boolean gradeEnabled;
	
	public String getGameId() {
		return this.gameId;
	}

	public String getGameTitle() {
		return this.gameTitle;
	}

	public String getDescription() {
		return this.description;
	}

	public String getIconUrl() {
		return this.iconUrl;
	}

	public String getVersion() {
		return this.version;
	}

	public String getiTunesURL() {
		return this.iTunesURL;
	}

	public String getGradeName() {
		return this.gradeName;
	}

	public String getGradePoint() {
		return this.gradePoint;
	}

	public int getAchievementPoint() {
		return this.achievementPoint;
	}

	public int getAchievementTotal() {
		return this.achievementTotal;
	}

	public boolean isGradeEnabled() {
		return this.gradeEnabled;
	}

	/**
	 * The only setter, so gradeEnabled is the one field that can change after construction.
	 */
	public void setGradeEnabled(boolean gradeEnabled) {
		this.gradeEnabled = gradeEnabled;
	}

	/**
	 * installModel.game must be present; a missing currentVersion leaves version null, and
	 * gradeEnabled follows whether grade_status exists.
	 */
	public Game(InstallModel installModel){
		this.gameId = installModel.game.id;
		this.gameTitle = installModel.game.name;
		this.description = installModel.game.description;
		this.iconUrl = installModel.game.icon_url;
		if(installModel.game.currentVersion != null){
			this.version = installModel.game.currentVersion.value;
		}
		this.iTunesURL = installModel.game.iTunesURL;
		if(installModel.grade_status != null){
			this.gradePoint = String.valueOf(installModel.grade_status.grade_point);
			if(installModel.grade_status.grade != null){
				this.gradeName = installModel.grade_status.grade.name;
			}
			this.gradeEnabled = true;
		}else{
			this.gradeEnabled = false;
		}
		if(installModel.achievement_status != null){
			this.achievementPoint = installModel.achievement_status.achievement_point;
			this.achievementTotal = installModel.achievement_status.achievement_total;
		}
	}

	/**
	 * No install data here, so the grade and achievement fields stay at null, 0 and false.
	 */
	public Game(GameModel gameModel){
		this.gameId = gameModel.id;
		this.gameTitle = gameModel.name;
		this.description = gameModel.description;
		this.iconUrl = gameModel.icon_url;
		if(gameModel.currentVersion != null){
			this.version = gameModel.currentVersion.value;
		}
		this.iTunesURL = gameModel.iTunesURL;
	}
	
	/**
	 * Description, icon, version, store link, grade name and points, and achievementPoint stay
	 * unset.
	 */
	public Game(Config config, User user){
		this.gameId = user.getGameId() ;
		this.achievementTotal = user.getAchievementTotal() ;
		this.gameTitle = config.gameTitle ;
		this.gradeEnabled = user.isGradeEnabled();
	}

}
