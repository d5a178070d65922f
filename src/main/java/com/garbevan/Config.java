/*
 * Collects a game's identity, device details, and matchmaking and feature settings into one
 * object. Both constructors fill the same fields, scale the supplied game icon to 54 by 54, derive
 * an Android version string from the SDK level through a lookup table, and finish with
 * versionCheck. Every setter that changes a feature flag also reruns versionCheck, so nearby
 * matching stays off whenever the derived version compares below 2.0.
 */
package com.garbevan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;

import com.garbevan.api.util.VersionString;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Config {
	private static final String DNS_ORGANIZATION = "gamenet.example";
	/**
	 * Each endpoint comes from a JVM system property with the shown default; these static fields
	 * are read once when the class is loaded, so the properties must be set before Config is first
	 * used.
	 */
	public static final String ENDPOINT_BASE = System.getProperty("garbevan.endpoint", "http://" + DNS_ORGANIZATION + "/api");
	public static final String PRIMARY_HOST = System.getProperty("garbevan.primaryHost", "ip1." + DNS_ORGANIZATION);
	public static final String SECONDARY_HOST = System.getProperty("garbevan.secondaryHost", "ip2." + DNS_ORGANIZATION);
	public static final int  UDP_PRIMARY_PORT = Integer.getInteger("garbevan.udpPrimaryPort", 6603);
	public static final int  UDP_SECONDARY_PORT = Integer.getInteger("garbevan.udpSecondaryPort", 6604);
	/**
	 * By default the TCP back channel shares the primary UDP port number.
	 */
	public static final int  TCP_BACKCHANNEL_PORT = Integer.getInteger("garbevan.tcpPort", 6603);
	public final static String SWITCHACCOUNT_FORGET_SITE_ADDR =
			                   "http://" + DNS_ORGANIZATION + "/user/forgot";

	/*
	 * Application info
	 */
	public String gameKey;
	public String gameSecret;
	public String gameTitle;
	public String version;

	/*
	 * Device info
	 */
	public String deviceName;
	public String nickname;
	public String OS;
	public String OsVersion;
	public String hardware;
	public int RTTThreshold;
	public int matchMinMemberNum;
	public int matchMaxMemberNum;
	public Bitmap gameIcon;
	public File filesDir;
	public String plistPath;
	/**
	 * Maps SDK levels 1 through 8 to version strings for getOS; each constructor fills it before
	 * calling getOS.
	 */
	private Map<Integer, String> map = new HashMap<Integer, String>();

	private boolean isInternetMatchEnabled;
	private boolean isNearbyMatchEnabled;
	private boolean isLeaderboardsEnabled;
	private boolean isSettingsEnabled;
	private boolean isFriendsEnabled;
	private boolean isAchievementEnabled;

	/**
	 * Uses fixed defaults: RTT threshold 500, 2 to 4 match members, and internet and nearby
	 * matching off; a null context leaves filesDir null.
	 */
	public Config(Context applicationContext, String gameKey, String gameSecret, String gameName, String version, Bitmap gameIcon, String plistPath)
	{
		String versionString = null;

		this.map.put(1, "1.0.0");
		this.map.put(2, "1.1.0");
		this.map.put(3, "1.5.0");
		this.map.put(4, "1.6.0");
		this.map.put(5, "2.0.0");
		this.map.put(6, "2.0.1");
		this.map.put(7, "2.1.0");
		this.map.put(8, "2.2.0");
		this.gameKey = gameKey;
		this.gameSecret = gameSecret;
		this.gameTitle = gameName;
		this.version = version;
		// gameIcon must be non-null. setIcon recycles the caller's bitmap or keeps it as the icon,
		// so the caller must not use it afterwards.
		this.setIcon(gameIcon);
		this.RTTThreshold = 500;
		this.matchMinMemberNum = 2;
		this.matchMaxMemberNum = 4;
		this.deviceName = null;
		// For example, SDK_INT 8 gives "2.2.0", and so does any later level. A level below 1 gives
		// "0.0.0". This string is what versionCheck compares against "2.0".
		versionString = this.getOS(Build.VERSION.SDK_INT);
		this.OsVersion = versionString;
		this.hardware = Build.MODEL;
		this.OS = "Android";
		this.nickname = Build.MODEL + ":" + Build.ID;
		this.isInternetMatchEnabled = false;
		this.isNearbyMatchEnabled = false;
		this.isLeaderboardsEnabled = true;
		this.isSettingsEnabled = true;
		this.isFriendsEnabled = true;
		this.isAchievementEnabled = true;
		if(applicationContext != null){
			this.filesDir = applicationContext.getFilesDir();
		}
		this.plistPath = plistPath;
		this.versionCheck();

	}
	/**
	 * Same as the first constructor, but takes the match limits and RTT threshold, and starts with
	 * internet and nearby matching on, subject to versionCheck.
	 */
	public Config(Context applicationContext, String gameKey, String gameSecret, String gameTitle, String version, Bitmap gameIcon, String plistPath, int matchMemberMinNum, int matchMemberMaxNum, int RTTThreshold)
	{
		String versionString = null;

		this.map.put(1, "1.0.0");
		this.map.put(2, "1.1.0");
		this.map.put(3, "1.5.0");
		this.map.put(4, "1.6.0");
		this.map.put(5, "2.0.0");
		this.map.put(6, "2.0.1");
		this.map.put(7, "2.1.0");
		this.map.put(8, "2.2.0");
		this.gameKey = gameKey;
		this.gameSecret = gameSecret;
		this.gameTitle = gameTitle;
		this.version = version;
		this.setIcon(gameIcon);
		this.matchMinMemberNum = matchMemberMinNum;
		this.matchMaxMemberNum = matchMemberMaxNum;
		this.RTTThreshold = RTTThreshold;
		this.deviceName = null;
		versionString = this.getOS(Build.VERSION.SDK_INT);
		this.OsVersion = versionString;
		this.hardware = Build.MODEL;
		this.OS = "ANDROID";
		this.nickname = Build.MODEL + ":" + Build.ID;
		this.isInternetMatchEnabled = true;
		this.isNearbyMatchEnabled = true;
		this.isLeaderboardsEnabled = true;
		this.isSettingsEnabled = true;
		this.isFriendsEnabled = true;
		this.isAchievementEnabled = true;
		if(applicationContext != null){
			this.filesDir = applicationContext.getFilesDir();
		}
		this.plistPath = plistPath;
		this.versionCheck();

	}

	/**
	 * Sets all six view flags at once; versionCheck afterwards can turn nearby matching back off
	 * even when true was passed.
	 */
	public void setEnableViews(boolean isInternetMatchEnabled, boolean isNearbyMatchEnabled, boolean isLeaderboardsEnabled, boolean isFriendsEnabled, boolean isAchievementEnabled, boolean isSettingsEnabled){
		this.isInternetMatchEnabled = isInternetMatchEnabled;
		this.isNearbyMatchEnabled = isNearbyMatchEnabled;
		this.isLeaderboardsEnabled = isLeaderboardsEnabled;
		this.isFriendsEnabled = isFriendsEnabled;
		this.isAchievementEnabled = isAchievementEnabled;
		this.isSettingsEnabled = isSettingsEnabled;
		this.versionCheck();
	}

	/**
	 * Stores the limits as given, without checking that min is at most max.
	 */
	public void setMatchMemberNum(int minMatchMember, int maxMatchMember){
		this.matchMinMemberNum = minMatchMember;
		this.matchMaxMemberNum = maxMatchMember;
	}

	/**
	 * The final else is reached only for levels below 1, since levels 1 to 8 are all in the table
	 * and higher ones take the first else branch.
	 */
	private String getOS(int sdkInt) {
		String val = "0.0.0";

		if (map.containsKey(sdkInt)) {
			val = map.get(sdkInt);
		}
		else if (sdkInt > 8) {
			val = map.get(8);
		}
		else {
			val = "0.0.0";
		}
		return val;
	}

	public boolean isLeaderboardsEnabled() {
		return isLeaderboardsEnabled;
	}
	public void setLeaderboardsEnabled(boolean isLeaderboardsEnabled) {
		this.isLeaderboardsEnabled = isLeaderboardsEnabled;
		this.versionCheck();
	}

	public boolean isInternetMatchEnabled() {
		return isInternetMatchEnabled;
	}

	public void setInternetMatchEnabled(boolean isInternetMatchEnabled) {
		this.isInternetMatchEnabled = isInternetMatchEnabled;
		this.versionCheck();
	}

	public boolean isNearbyMatchEnabled() {
		return isNearbyMatchEnabled;
	}

	public void setNearbyMatchEnabled(boolean isNearbyMatchEnabled) {
		this.isNearbyMatchEnabled = isNearbyMatchEnabled;
		this.versionCheck();
	}

	public boolean isAchievementEnabled() {
		return isAchievementEnabled;
	}

	public void setAchievementEnabled(boolean isAchievementEnabled) {
		this.isAchievementEnabled = isAchievementEnabled;
		this.versionCheck();
	}
	/**
	 * The comparison uses VersionString.versionIntValue on both strings; the check only ever
	 * clears the nearby flag, never sets it.
	 */
	private void versionCheck(){
		//Version2.0未満であれば、近くの機能は無効にする
		if(VersionString.versionIntValue(this.OsVersion) < VersionString.versionIntValue("2.0")){
			this.isNearbyMatchEnabled = false;
		}
	}

	/**
	 * Scales by separate width and height factors, so a 108 by 72 source gets 0.5 and 0.75 and
	 * comes out 54 by 54 regardless of aspect ratio.
	 */
	private void setIcon(Bitmap gamicon) {

		int w = gamicon.getWidth();
		int h = gamicon.getHeight();
		int newWidth = 54;
		int newHeight = 54;

		float scaleWidth = ((float)newWidth) / w;
		float scaleHeight = ((float)newHeight) / h;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		gameIcon = Bitmap.createBitmap(gamicon, 0, 0, w, h,matrix,true);

		// When createBitmap hands back the source itself, that object is now the stored icon and
		// must not be recycled.
		if (gameIcon != gamicon) {
			gamicon.recycle() ;
		}
	}

}
