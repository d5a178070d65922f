/*
 * Holds one achievement for display, built either from a server AchievementModel or field by field
 * through the no-argument constructor and setters. The model constructor starts every achievement
 * locked, with minVersion and maxVersion at -1. The empty constructor leaves those at 0 and
 * unlocked false until they are set. The static Comparator orders instances by ascending
 * achievementId.
 */
package com.garbevan;

import com.garbevan.api.networklmpl.http.models.AchievementModel;

import java.util.Comparator;

public class Achievement {
	private int achievementId;
	private String title;
	private String description ;
	private String value ;
	private String iconUrl ;
	private boolean isSecret ;
	private boolean isUnlocked ;
	private boolean isShowDescription;
	private int minVersion;
	private int maxVersion;
	private int position;

	/**
	 * Description and iconUrl stay null when the model has none; value is the text form of the
	 * model's value, so a model value of 5 becomes "5".
	 */
	public Achievement(AchievementModel achievementModel){
		this.achievementId = achievementModel.id ;
		this.title = achievementModel.name ;
		if(achievementModel.description != null){
			this.description = achievementModel.description ;
		}
		this.value = String.valueOf(achievementModel.value) ;
		if(achievementModel.icon_url != null){
			this.iconUrl = achievementModel.icon_url ;
		}
		this.isSecret = achievementModel.is_secret ;
		this.isUnlocked = false ;
		this.isShowDescription = false;
		this.minVersion = -1;
		this.maxVersion = -1;
	}

	/**
	 * Leaves every field at its Java default (null, 0 or false), so callers fill it through the
	 * setters; position is set only by setPosition, not by the model constructor either.
	 */
	public Achievement(){
	}

	public void setAchievementId(int achievementId) {
		this.achievementId = achievementId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setSecret(boolean isSecret) {
		this.isSecret = isSecret;
	}
	
	public void setUnlocked(boolean isUnlocked) {
		this.isUnlocked = isUnlocked;
	}

	public void setMinVersion(int minVersion) {
		this.minVersion = minVersion;
	}

	public void setMaxVersion(int maxVersion) {
		this.maxVersion = maxVersion;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}

	public int getAchievementId(){
		return this.achievementId;
	}

	public String getTitle(){
		return this.title ;
	}

	public String getDescription(){
		return this.description ;
	}

	public String getValue(){
		return this.value ;
	}

	public String getIconUrl(){
		return this.iconUrl ;
	}

	public boolean isSecret(){
		return this.isSecret ;
	}
	
	public boolean isUnlocked(){
		return this.isUnlocked;
	}

	public int getMinVersion() {
		return this.minVersion;
	}

	public int getMaxVersion() {
		return this.maxVersion;
	}
	
	public int getPosition() {
		return this.position;
	}

	/**
	 * Returns the difference of the two ids, so an id of 3 against 7 gives -4 and sorts first;
	 * equal ids compare as 0.
	 */
	public static Comparator<Achievement> Comparator = new Comparator<Achievement>() {

		@Override
		public int compare(Achievement object1, Achievement object2) {
			return object1.achievementId - object2.achievementId;
		}
	};

	/**
	 * Covers id, title, description, value and unlocked state only; icon, secret flag, versions
	 * and position are left out.
	 */
	@Override
	public String toString(){
		return String.format("{ id=%d; title=%s; description=%s; value=%s; unlocked=%b; }",
				this.achievementId,
				this.title,
				this.description,
				this.value,
				this.isUnlocked);
	}
}
