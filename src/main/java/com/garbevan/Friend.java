/*
 * Holds a user's public profile and achievement and grade summary for friend lists, built from a
 * server UserModel, a User, a Rank's user, or just a name. It can be passed through a Parcel, and
 * the write and read methods must keep the same field order.
 */
package com.garbevan;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevan.api.networklmpl.http.models.UserModel;

public class Friend implements Parcelable{
	private String userName;
	private String iconUrl;
	private String countryCode;
	private int achievementPoint;
	private int achievementTotal;
	private String gradeName;
	private String gradePoint;
	private boolean isFollowing;
	private boolean gradeEnabled;

	/**
	 * Sets only the name; every other field keeps its default.
	 */
	public Friend(String userName){
		this.userName = userName;
	}

	/**
	 * Nested install, achievement_status and grade_status may each be absent; missing parts leave
	 * points at 0 and names null, and gradeEnabled is true exactly when grade_status is present.
	 */
	public Friend(UserModel friendModel){
		this.userName = friendModel.username;
		this.iconUrl = friendModel.icon_url;
		this.countryCode = friendModel.country;
		this.isFollowing = friendModel.is_following;
		if(friendModel.install != null){
			if(friendModel.install.achievement_status != null){
				this.achievementPoint = friendModel.install.achievement_status.achievement_point;
				this.achievementTotal = friendModel.install.achievement_status.achievement_total;
			}
			gradeEnabled = friendModel.install.grade_status != null;
			if(friendModel.install.grade_status != null){
				this.gradePoint = String.valueOf(friendModel.install.grade_status.grade_point);
				if(friendModel.install.grade_status.grade != null){
					this.gradeName = friendModel.install.grade_status.grade.name;
				}
			}
		}
	}

	/**
	 * achievementTotal is not taken from the User and stays 0; following starts false.
	 */
	public Friend(User user){
		this.userName = user.getUsername();
		this.iconUrl = user.getIconUrl();
		this.countryCode = user.getCountryCode();
		this.achievementPoint = user.getAchievementPoint();
		this.gradeName = user.getGradeName();
		this.gradePoint = String.valueOf(user.getGradePoint());
		this.isFollowing = false;
		this.gradeEnabled = user.isGradeEnabled();
	}

	/**
	 * Copies the same fields as the User constructor from the rank's user, so rank.getUser() must
	 * not return null.
	 */
	public Friend(Rank rank){
		User user = rank.getUser();
		this.userName = user.getUsername();
		this.iconUrl = user.getIconUrl();
		this.countryCode = user.getCountryCode();
		this.achievementPoint = user.getAchievementPoint();
		this.gradeName = user.getGradeName();
		this.gradePoint = String.valueOf(user.getGradePoint());
		this.isFollowing = false;
		this.gradeEnabled = user.isGradeEnabled();
	}

	public String getUserName(){
		return this.userName;
	}
	public String getIconUrl(){
		return this.iconUrl;
	}
	public String getCountryCode(){
		return this.countryCode;
	}
	public int getAchievementPoint(){
		return this.achievementPoint;
	}
	public int getAchievementTotal(){
		return this.achievementTotal;
	}
	public String getGradeName(){
		return this.gradeName;
	}
	public String getGradePoint(){
		return this.gradePoint;
	}
	public boolean isFollowing(){
		return this.isFollowing;
	}
	public boolean isGradeEnabled(){
		return this.gradeEnabled;
	}
	public void setIsFollowing(boolean follow){
		this.isFollowing = follow;
	}
	@Override @Deprecated
	public int describeContents() {
		return 0;
	}

	/**
	 * Booleans are written as ints 1 or 0 and read back as true for any nonzero int;
	 * Friend(Parcel) reads the nine values back in this exact order, so adding a field means
	 * changing both.
	 */
	@Override @Deprecated
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(iconUrl);
		dest.writeString(countryCode);
		dest.writeInt(achievementPoint);
		dest.writeInt(achievementTotal);
		dest.writeString(gradeName);
		dest.writeString(gradePoint);
		dest.writeInt(isFollowing ? 1 : 0);
		dest.writeInt(gradeEnabled ? 1 : 0);
	}

	@Deprecated
	public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
		public Friend createFromParcel(Parcel source) {
			return new Friend(source);
		}
		 
		public Friend[] newArray(int size) {
			return new Friend[size];
		}
	};
	public Friend(Parcel source) {
		userName = source.readString();
		iconUrl = source.readString();
		countryCode = source.readString();
		achievementPoint = source.readInt();
		achievementTotal = source.readInt();
		gradeName = source.readString();
		gradePoint = source.readString();
		isFollowing = source.readInt() != 0;
		gradeEnabled = source.readInt() !=0;
	}
}
