/*
 * Keeps three SharedPreferences files: unlock flags keyed by achievement id, a cached copy of the
 * current user, and pending scores keyed by leaderboard id. Every write goes through an editor and
 * a synchronous commit. getRePostAchievementIds compares a list of achievements against the stored
 * flags to find the ids not yet marked unlocked.
 */
package com.garbevan.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbevan.Achievement;
import com.garbevan.User;

import java.util.ArrayList;
import java.util.List;

public class Preferences {
	/**
	 * File names passed to getSharedPreferences; each method reads or writes only the one file
	 * that holds its kind of data.
	 */
	private static final String PN_SCORE_DATAS 		= "garbevan.postscore.datas";
	private static final String PN_ACHIEVEMENT_UNLOCKS = "garbevan.achievement.unlocks";
	private static final String PN_USER_DATAS 		= "garbevan.currentuser.datas";
	
	/**
	 * Achievementのアンロック情報を保存します。
	 * @param achievementID 保存したいアチーブメントのID
	 */
	public static void saveUnlockAchievement(Context context, int achievementID) {
		// The key is the decimal id, for example 42 is stored under "42", which is the key
		// isUnlocked looks up.
		String achievementKey = String.valueOf(achievementID);
		SharedPreferences pref = context.getSharedPreferences(PN_ACHIEVEMENT_UNLOCKS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(achievementKey, true);
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
	}
	
	/**
	 *  Achievementのアンロック情報を削除します。
	 * @param achievementID 削除したアチーブメントのID
	 */
	public static void saveLockAchievement(Context context, int achievementID) {
		String achievementKey = String.valueOf(achievementID);
		SharedPreferences pref = context.getSharedPreferences(PN_ACHIEVEMENT_UNLOCKS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Stores false rather than removing the key; isUnlocked treats false and a missing key
		// alike.
		editor.putBoolean(achievementKey, false);
		editor.commit();		
	}	
	
	/**
	 * 一括してAchievementのアンロック情報を保存します。
	 * @param achievements <Integer>型のアチーブメントIDリスト
	 */
	public static void saveUnlockAchievements(Context context, List<Integer> achievements) {
		SharedPreferences pref = context.getSharedPreferences(PN_ACHIEVEMENT_UNLOCKS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// One editor collects every id and a single commit writes them all; a duplicate id just
		// writes true again.
		for (int i = 0; i< achievements.size(); i++) {
			String achievementKey = String.valueOf(achievements.get(i));
			editor.putBoolean(achievementKey, true);
		}
		editor.commit(); //commitは一括して行う。
	}
	
	
	/**
	 * AchievementがUnlockされているかチェックします。
	 * @param achievementID AchievementのID
	 */
	public static boolean isUnlocked(Context context, int achievementID) {
		String achievementKey = String.valueOf(achievementID);
		SharedPreferences pref = context.getSharedPreferences(PN_ACHIEVEMENT_UNLOCKS, Context.MODE_PRIVATE);
		// An id never saved reads as locked.
		boolean unlocked = pref.getBoolean(achievementKey, false);
		return unlocked;
	}
	
	/**
	 * 送信しなおす必要のあるアチーブメントIDリストを取得します。
	 */
	public static List<Integer> getRePostAchievementIds(Context context,List<Achievement> unlockAchievementList) {
		List<Integer> retPostIds = new ArrayList<Integer>();
		
		for (int i = 0; i < unlockAchievementList.size(); i++) {
			int tmp = unlockAchievementList.get(i).getAchievementId();
			// Example: achievements with ids 3 and 5 where only 3 is stored as unlocked give [5],
			// in list order.
			if (Preferences.isUnlocked(context, tmp) == false) {
				retPostIds.add(tmp);
			}
		}
		return retPostIds;
	}

	/**
     * UserのshardPreferencesでの保存
     */
    public static void saveCurrentUserData(Context context, User currentUser) {
    	SharedPreferences pref = context.getSharedPreferences(PN_USER_DATAS, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	// Editor.putString with null acts as remove, so a null username reads back as "Player" in
    	// getCacheUser.
    	editor.putString("username", currentUser.getUsername());
    	editor.putString("countryCode", currentUser.getCountryCode());
    	editor.putString("iconUrl", currentUser.getIconUrl());
    	editor.putString("gradeName", currentUser.getGradeName());
    	editor.putInt("userId", currentUser.getUserId());
    	editor.putBoolean("isGuest", currentUser.isGuest());
    	editor.putInt("gradePoint", currentUser.getGradePoint());
    	editor.putInt("achievementPoint", currentUser.getAchievementPoint());
    	editor.putInt("achievementTotal", currentUser.getAchievementTotal());
    	editor.putBoolean("isSecured", currentUser.isSecured());

    	editor.commit();
    }
    
    
    /**
     * キャッシュしておいたデータを取得します。
     * まだデータがキャッシュされていない場合、デフォルト値のUserが返ってきます。
     * 
     * @return User オブジェクト（キャッシュ済み）
     */
    public static User getCacheUser(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PN_USER_DATAS, Context.MODE_PRIVATE);
        // Defaults describe a guest with no saved data: "Player", country "__", no icon or grade,
        // userId -1.
        String username = pref.getString("username", "Player");
        String countryCode = pref.getString("countryCode", "__");
        String iconUrl = pref.getString("iconUrl", null);
        String gradeName = pref.getString("gradeName", null);
        int userId = pref.getInt("userId", -1);
        boolean isGuest = pref.getBoolean("isGuest", true);
        int gradePoint = pref.getInt("gradePoint", 0);
        int achievementPoint = pref.getInt("achievementPoint", 0);
        int achievementTotal = pref.getInt("achievementTotal", 0);
        boolean isSecured = pref.getBoolean("isSecured", false);
        
        // Argument order must match the User constructor and the keys written in
        // saveCurrentUserData.
        User cacheUser = new User(username,
                                  countryCode,
                                  iconUrl,
                                  gradeName,
                                  userId,
                                  isGuest,
                                  gradePoint,
                                  achievementPoint,
                                  achievementTotal,
                                  isSecured);
        
        return cacheUser;
    }
    
	/**
	 * 送信スコアを保存する。
	 * @param score 送信スコア
	 * @param leaderboardID 対象のリーダーボードID
	 * @param delta スコアの蓄積の有り無し.
	 */
	public static void savePostScore(Context context, long score, String leaderboardID, boolean delta) {
		SharedPreferences pref = context.getSharedPreferences(PN_SCORE_DATAS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		if (delta) {
			// With delta, stored 100 plus score 30 saves 130, and a missing entry starts from 0;
			// the sum wraps on long overflow. Without delta the score simply replaces the stored
			// value.
			long tmpScore = pref.getLong(leaderboardID, 0);
			tmpScore += score;
			editor.putLong(leaderboardID, tmpScore);
		} else {
			editor.putLong(leaderboardID, score);
		}
		editor.commit();
	}

	
	/**
	 * 引数のLeaderboardIDのスコアデータを削除。
	 */
	public static void clearPostScore(Context context, String leaderboardID) {
		SharedPreferences pref = context.getSharedPreferences(PN_SCORE_DATAS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Removes only this leaderboard's pending score.
		editor.remove(leaderboardID);
		editor.commit();
	}
	
	/**
	 * 送信待ちのスコアレコードの削除。
	 */
	public static void clearAllPostScore(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PN_SCORE_DATAS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Empties the whole score file; the unlock and user files are untouched.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 保存した送信待ちのスコアレコード読み込み。
	 * @param leaderboardID 取得したいlID
	 * @param newScore リーダーボードIDに該当するスコアが存在しないときのデフォルト値
	 */
	public static long getPostScore(Context context, String leaderboardID, long newScore) {
		SharedPreferences pref = context.getSharedPreferences(PN_SCORE_DATAS, Context.MODE_PRIVATE);
		// newScore is returned when no score is stored for this leaderboard.
		long score = pref.getLong(leaderboardID, newScore);
		return score;
	}

	
	/***
	 * Unlockされているアチーブメントの保存された情報を全削除する。
	 */
	public static void clearAchievements(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PN_ACHIEVEMENT_UNLOCKS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Afterwards isUnlocked returns false for every id.
		editor.clear();
		editor.commit();
	}
}
