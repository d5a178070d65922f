/*
 * Holds one player's profile: identity, guest and secured flags, an optional Twitter link, the
 * game id, grade and achievement totals. The first constructor fills it from a UserModel and
 * derives the Twitter link and grade flag from which nested blocks are present.
 * updateFieldsFromUserModel later merges a newer model and keeps old values where that model
 * leaves them null or zero. A static counter, shared by every instance, hands out increasing
 * numbers that AchievementManager.unlock and LeaderboardManager.post send with their signed
 * requests.
 */
package com.garbevan;

import com.garbevan.api.networklmpl.http.models.GameModel;
import com.garbevan.api.networklmpl.http.models.UserModel;

public class User {
	
	/**
	 * updateFieldsFromUserModel treats zero as absent and then keeps the current id.
	 */
	private int mUserId;
	private String mUsername;
	private String mCountryCode;
	private String mIconUrl;
	private boolean mIsGuest;
	private boolean mIsSecured;
	
	/**
	 * The first constructor sets this true only when a twitter block exists and its screen name is
	 * not the literal text "null". Otherwise it is false, and the account and id stay null and 0.
	 */
	private boolean mIsLinkTwitter;
	private String mTwitterAccount;
	private int mTwitterId;
	
	private String mGameId;
	/**
	 * True whenever the install carries a grade_status, even one without a grade. In that case the
	 * grade id, name and point keep their defaults.
	 */
	private boolean mGradeEnabled;
	private int mGradeId;
	private String mGradeName;
	private int mGradePoint;
	
	private int mAchievementPoint;
	private int mAchievementTotal;
	
	// Constructor1
	
	public User(UserModel userModel) {
		super();
		this.mUserId = userModel.id;
		this.mUsername = userModel.username;
		this.mCountryCode = userModel.country;
		this.mIconUrl = userModel.icon_url;
		this.mIsGuest = userModel.is_guest;
		this.mIsSecured = userModel.is_secured;
		// The comparison is against the string "null", so a screen name that arrived as that text
		// counts as unlinked. A twitter block with a null screen_name makes equals throw
		// NullPointerException.
		if (userModel.twitter!= null && !userModel.twitter.screen_name.equals("null")) {
			this.mIsLinkTwitter = true;
			this.mTwitterAccount = userModel.twitter.screen_name;
			this.mTwitterId = userModel.twitter.id;
		} else {
			this.mIsLinkTwitter = false;
		}
		
		// Without an install block the game id, grade and achievement fields keep their defaults:
		// null, false and 0.
		if (userModel.install != null) {
			if (userModel.install.game != null) {
				this.mGameId = userModel.install.game.id;
			}
			
			// Grade status
			if (userModel.install.grade_status != null) {
				mGradeEnabled = true ; 
			} else {
				mGradeEnabled = false;
			}
			
			// Achievement status
			if (userModel.install.achievement_status != null) {
				this.mAchievementPoint = userModel.install.achievement_status.achievement_point;
				this.mAchievementTotal = userModel.install.achievement_status.achievement_total;
			}
			
			if (mGradeEnabled) {
				if (userModel.install.grade_status != null) {
					if (mGradeEnabled) {
						if (userModel.install.grade_status.grade != null) {
							this.mGradeId = userModel.install.grade_status.grade.id;
							this.mGradeName = userModel.install.grade_status.grade.name;
							this.mGradePoint = userModel.install.grade_status.grade.point;
						}
					}
				}
			}
		}
		
	}
	
	// Constructor2
	public User(String username, String countryCode, String iconUrl, String gradeName,
			int userId, boolean isGuest, int gradePoint, int achievementPoint,
			int achievementTotal, boolean isSecured) {
		// Leaves the Twitter fields, game id, grade id and the grade flag at their defaults, so
		// isGradeEnabled returns false for a user built this way.
		super();
		this.mUsername = username;
		this.mCountryCode = countryCode;
		this.mIconUrl = iconUrl;
		this.mGradeName = gradeName;
		this.mUserId = userId;
		this.mIsGuest = isGuest;
		this.mGradePoint = gradePoint;
		this.mAchievementPoint = achievementPoint;
		this.mAchievementTotal = achievementTotal;
		this.mIsSecured = isSecured;
	}
	// Constructor (default)
	public User(){}
	
	/**
	 * Merges a newer model into this user. The id is taken only when non-zero and strings only
	 * when non-null, so a partial model keeps earlier values. The grade point and game id are not
	 * touched here.
	 */
	public void updateFieldsFromUserModel(UserModel userModel) {
		if (userModel.id != 0) {
			this.mUserId = userModel.id;
		}
		
		if (userModel.username != null) {
			this.mUsername = userModel.username;
		}
		
		if (userModel.country != null) {
			this.mCountryCode = userModel.country;
		}

		if (userModel.icon_url != null) {
			this.mIconUrl = userModel.icon_url;
		}
		
		// With no install block the grade flag, grade and achievement values are all kept. With
		// one, the flag is recomputed from grade_status alone.
		if (userModel.install != null) {
			if (userModel.install.grade_status != null) {
				mGradeEnabled = true ; 
			} else {
				mGradeEnabled = false;
			}
			
			GameModel game = userModel.install.game;
			if (userModel.install.grade_status != null && userModel.install.grade_status.grade != null) {
				this.mGradeName = userModel.install.grade_status.grade.name;
				this.mGradeId = userModel.install.grade_status.grade.id;
			} 
			
			if (userModel.install.achievement_status != null) {
				this.mAchievementPoint = userModel.install.achievement_status.achievement_point;
				this.mAchievementTotal = userModel.install.achievement_status.achievement_total;
			}
		}
		
		// These flags are copied on every call without a presence check, so a model carrying false
		// clears them.
		this.mIsGuest = userModel.is_guest;
		
		this.mIsSecured = userModel.is_secured;		
		
		// Only the Twitter id and an empty account name are set here; mIsLinkTwitter keeps its
		// current value.
		if (userModel.twitter != null) {
			this.mTwitterId = userModel.twitter.id ;
			this.mTwitterAccount = "";
		}
		
	}

	public int getUserId() {
		return mUserId;
	}

	public String getUsername() {
		return mUsername;
	}
	
	public int getTwitterId() {
		return mTwitterId;
	}

	public String getTwitterAccount() {
		return mTwitterAccount;
	}

	public String getCountryCode() {
		return mCountryCode;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public boolean isGuest() {
		return mIsGuest;
	}

	public boolean isSecured() {
		return mIsSecured;
	}

	public void setIsSecured(boolean isSecured) {
		mIsSecured = isSecured;
	}

	public boolean isLinkTwitter() {
		return mIsLinkTwitter;
	}

	public String getGameId() {
		return mGameId;
	}

	public boolean isGradeEnabled() {
		return mGradeEnabled;
	}

	public int getGradeId() {
		return mGradeId;
	}

	public String getGradeName() {
		return mGradeName;
	}

	public int getGradePoint() {
		return mGradePoint;
	}

	public int getAchievementPoint() {
		return mAchievementPoint;
	}
	
	public void setAchievementPoint(int point) {
		mAchievementPoint = point;
	}
	
	public int getAchievementTotal() {
		return mAchievementTotal;
	}
	
	/**
	 * Starts at 1 and is incremented before being returned, so the first call yields 2 and the
	 * next 3. It is static, so every caller in the process draws from one sequence;
	 * setsDedupeCounter can reset it.
	 */
	private static int sDedupeCounter = 1;
	public static int countUpDedupeCounter() {
		sDedupeCounter += 1;
		return sDedupeCounter;
	}

	/**
	 * Public, and in this class written only through setPublicSessionId; there is no getter.
	 */
	public String publicSessionId;
	public void setUsername(String newName) {
		mUsername = newName;
	}

	public void setIsGuest(boolean isGuest) {
		mIsGuest = isGuest;
	}

	public void setTwitterAccount(String twitterAccount) {
		mTwitterAccount = twitterAccount;
	}

	public void setIconUrl(String iconUrl) {
		mIconUrl = iconUrl;
	}

	public void setIsLinkTwitter(boolean isLinkTwitter) {
		mIsLinkTwitter = isLinkTwitter;
	}

	public void setTwitterId(int twitterId) {
		mTwitterId = twitterId;
	}

	/**
	 * The setm-prefixed setters write the same fields as the unprefixed setters above, so either
	 * form may be used.
	 */
	public void setmUserId(int mUserId) {
		this.mUserId = mUserId;
	}

	public void setPublicSessionId(String publicSessionId) {
		this.publicSessionId = publicSessionId;
	}

	public void setmUsername(String mUsername) {
		this.mUsername = mUsername;
	}

	public void setmTwitterId(int mTwitterId) {
		this.mTwitterId = mTwitterId;
	}

	public void setmTwitterAccount(String mTwitterAccount) {
		this.mTwitterAccount = mTwitterAccount;
	}

	public void setmCountryCode(String mCountryCode) {
		this.mCountryCode = mCountryCode;
	}

	public void setmIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}

	public void setmIsGuest(boolean mIsGuest) {
		this.mIsGuest = mIsGuest;
	}

	public void setmIsSecured(boolean mIsSecured) {
		this.mIsSecured = mIsSecured;
	}

	public void setmIsLinkTwitter(boolean mIsLinkTwitter) {
		this.mIsLinkTwitter = mIsLinkTwitter;
	}

	public void setmGameId(String mGameId) {
		this.mGameId = mGameId;
	}

	public void setmGradeEnabled(boolean mGradeEnabled) {
		this.mGradeEnabled = mGradeEnabled;
	}

	public void setmGradeId(int mGradeId) {
		this.mGradeId = mGradeId;
	}

	public void setmGradeName(String mGradeName) {
		this.mGradeName = mGradeName;
	}

	public void setmGradePoint(int mGradePoint) {
		this.mGradePoint = mGradePoint;
	}

	public void setmAchievementPoint(int mAchievementPoint) {
		this.mAchievementPoint = mAchievementPoint;
	}

	public void setmAchievementTotal(int mAchievementTotal) {
		this.mAchievementTotal = mAchievementTotal;
	}

	public static void setsDedupeCounter(int sDedupeCounter) {
		User.sDedupeCounter = sDedupeCounter;
	}	
	

}
