package com.garbevan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garbevan.api.jni.Native;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.util.VersionString;
import com.garbevan.ui.DashboardActivity;
import com.garbevan.ui.UserActivity;
import com.garbevan.ui.parts.GarbevanAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * The GarbevanActivity class provides convenience interface to Garbevan activities.
 * The Garbevan network building is operated by {@link GarbevanController}. Most
 * public methods in the instance of GarbevanActivity are shortcuts of public
 * methods in {@link GarbevanController}.
 */
public abstract class GarbevanActivity extends Activity implements GarbevanListener
{
	
	/**
	 * Values for the "view" extra passed to DashboardActivity.
	 */
	public static final int DASHBOARD_VIEW_DASHBOARD = 0;
	public static final int DASHBOARD_VIEW_LEADERBOARD = 1;
	public static final int DASHBOARD_VIEW_ACHIEVEMENT = 2;
	public static final int DASHBOARD_VIEW_FIND_FRIEND = 3;
	public static final int DASHBOARD_VIEW_SETTINGS = 4;
	public static final int DASHBOARD_VIEW_EDIT_PROFILE = 5;
	public static final int DASHBOARD_VIEW_SECURE_ACCOUNT = 6;
	public static final int DASHBOARD_VIEW_SWITCH_ACCOUNT = 7;
	public static final int DASHBOARD_VIEW_MY_PROFILE = 8;
	public static final int DASHBOARD_VIEW_NEARBY_MATCH = 9;
	public static final int DASHBOARD_VIEW_INTERNET_MATCH = 10;
	public static final int DASHBOARD_VIEW_INVITED_ROOMS = 11;
	public static final int DASHBOARD_VIEW_INTERNET_MATCH_JOINED = 12;
	
	/**
	 * Static, so every GarbevanActivity in the process shares one controller. It is assigned in
	 * onCreate.
	 */
	protected static GarbevanController garbevanController;
	private FrameLayout frameLayout;

	/**
	 * This returns the Config object which contains information about your game.
	 * You should override this method.
	 * 
	 * @return
	 */
	protected Config getGameConfig() {
		// A controller is started only when this returns a non-null Config.
		return null;	// override this method to have game configuration
	}
	
	/**
	 * This returns whether it should show registration view or not.
	 * 
	 * @return
	 */
	protected boolean shouldShowRegistrationView() {
		return true;
	}
	
	public void launchDashboard() {
		launchDashboard(DASHBOARD_VIEW_DASHBOARD);
	}
	
	/**
	 * Generates a new intent to launch Garbevan dashboard activity and launch it.
	 *
	 * @param view
	 */
	public void launchDashboard(int view) {
		// Without login, only the dashboard view, the achievement view, and the nearby-match view
		// (when enabled) open. Any other view returns without doing anything.
		if (!garbevanController.isLogin() && view != DASHBOARD_VIEW_DASHBOARD && view != DASHBOARD_VIEW_ACHIEVEMENT &&
				!(view == DASHBOARD_VIEW_NEARBY_MATCH && garbevanController.getConfig().isNearbyMatchEnabled())) {
			return;
		}
		if (view == DASHBOARD_VIEW_INTERNET_MATCH && !garbevanController.getConfig().isInternetMatchEnabled()) {
			return;
		}
		// The nearby-match view never opens while nearby match is disabled in the config, logged
		// in or not.
		if (view == DASHBOARD_VIEW_NEARBY_MATCH && !garbevanController.getConfig().isNearbyMatchEnabled()) {
			return;
		}
		final Intent dashboardIntent = new Intent(this, DashboardActivity.class);
		dashboardIntent.putExtra("view", view);
		startActivity(dashboardIntent);

	}
	
	/**
	 * Launch UserActivity with specific username
	 */
	public void launchDashboardWithUsersProfileView(String username)
	{
		// Does nothing when no user is logged in.
		if (garbevanController.isLogin()) {
			final Intent dashIntent = new Intent(this, UserActivity.class);
			Friend friend = new Friend(username);
			dashIntent.putExtra("friend", friend);
			startActivity(dashIntent);
		}
	}

	/**
	 * Returns the instance of gamesession from the GarbevanController. This method
	 * is shortcut for GarbevanController.getGameSession().
	 * 
	 * @return GameSession
	 */
	public Session getGameSession() {
		// This local variable shadows the static field and reads the singleton directly.
		GarbevanController garbevanController = GarbevanController.getInstance();
		return garbevanController.getGameSession();
	}
	
	
	/**
	 * Returns all achievements
	 */
	public List<Achievement> fetchAchievements()
	{
		return garbevanController.allAchievements();
	}
	
	/**
	 * Returns unlocked achievements
	 */
	public List<Achievement> fetchUnlockedAchievements()
	{
		// Keeps the order of fetchAchievements and returns a new list holding only the unlocked
		// entries.
		List<Achievement> achievements = fetchAchievements();
		List<Achievement> unlockedAchievements = new ArrayList<Achievement>();
		for (Achievement achievement : achievements) {
			if (achievement.isUnlocked()) {
				unlockedAchievements.add(achievement);
			}
		}
		return unlockedAchievements;
	}
	
	/**
	 * Check if specific achievement unlocked
	 */
	public boolean isAchievementUnlocked(Achievement achievement)
	{
		List<Achievement> achievements = fetchAchievements();
		for (Achievement a : achievements) {
			// Returns true only when an entry with the same id exists and is unlocked. No match
			// gives false.
			if (a.getAchievementId() == achievement.getAchievementId()) {
				if (a.isUnlocked()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Unlock achievement
	 */
	public void unlockAchievement(Achievement achievement)
	{
		garbevanController.unlockAchievements(achievement);
	}
	
	/**
	 * Unlock achievements
	 */
	public void unlockAchievements(List<Achievement> achievements)
	{
		garbevanController.unlockAchievements(achievements);
	}
	
	/**
	 * Fetches leaderboards
	 */
	public void fetchLeaderboards()
	{
		GarbevanController garbevanController = GarbevanController.getInstance();
		garbevanController.fetchLeaderboards();
	}
		
	/**
	 * Fetches ranking on leaderboard
	 */
	public void fetchRankOnLeaderboard(int leaderboardId)
	{
		GarbevanController garbevanController = GarbevanController.getInstance();
		garbevanController.fetchRankOnLeaderboard(leaderboardId);
	}
	
	/**
	 * Fetches all leaderboards ranking
	 */
	public void fetchAllLeaderboardsRank()
	{
		GarbevanController garbevanController = GarbevanController.getInstance();
		garbevanController.fetchAllLeaderboardsRank(this);
	}
	
	/**
	 * Fetches latest leaderboards score
	 */
	public void fetchLatestLeaderboardsScore(List<Integer> leaderboardIds)
	{
		GarbevanController garbevanController = GarbevanController.getInstance();
		garbevanController.fetchLatestLeaderboardsScore(leaderboardIds);
	}
	
	/**
	 * Post user score to Garbevan (number <-> leaderboard id)
	 */
	public void postScore(long score, int leaderboardId)
	{
		GarbevanController garbevanController = GarbevanController.getInstance();
		// With partial set to false, the score is posted as a full value, not as a delta.
		garbevanController.postScore(score, leaderboardId, false);		
	}
	
	/**
	 * Post user score to Garbevan (number <-> leaderboard id, is current score a delta)
	 * 
	 */
	public void postScore(long score, int leaderboardId, boolean partial)
	{
		GarbevanController garbevanController = GarbevanController.getInstance();
		garbevanController.postScore(score, leaderboardId, partial);
	}
	
	/**
	 * Check user's twitter login
	 */
	public boolean isTwitterLinked()
	{
		User user = garbevanController.getCurrentUser();
		// A null current user counts as not linked.
		if (user != null && user.isLinkTwitter()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Request tweet from user with specific message
	 */
	public void postTweet(String tweet)
	{
		GarbevanController garbevanController = GarbevanController.getInstance();
		garbevanController.sayInTwitter(tweet);
	}
	
	/**
	 * Follow user on twitter
	 * 
	 */
	public void followUserByName(String twitterName)
	{
		GarbevanController garbevanController = GarbevanController.getInstance();
		garbevanController.followUserByName(twitterName);
	}
	
	public void launchDashboardRematch()
	{	
		GarbevanController garbevanController = GarbevanController.getInstance();
		// The controller is told to wait for a rematch before the dashboard opens in the joined
		// internet-match view with the rematch flag.
		garbevanController.waitForRematch();
		
		final Intent dashboardIntent = new Intent(this, DashboardActivity.class);
		dashboardIntent.putExtra("view", DASHBOARD_VIEW_INTERNET_MATCH_JOINED);
		dashboardIntent.putExtra("rematch", true);
		startActivity(dashboardIntent);
		
	}
	
	/* (non-Javadoc)
	 * @see com.garbevan.GarbevanListener#onFetchAchievementsDone(java.util.List)
	 */
	@Override
	public void onFetchAchievementsDone(List<Achievement> achievements) {
		
	}

	/* (non-Javadoc)
	 * @see com.garbevan.GarbevanListener#onFetchAchievementsFailed(com.garbevan.GarbevanNetError)
	 */
	@Override
	public void onFetchAchievementsFailed(GarbevanNetError error) {
		
	}

	/* (non-Javadoc)
	 * @see com.garbevan.GarbevanListener#onFetchUnlockedAchievementsDone(java.util.List)
	 */
	@Override
	public void onFetchUnlockedAchievementsDone(List<Achievement> achievements) {
		
	}

	/* (non-Javadoc)
	 * @see com.garbevan.GarbevanListener#onFetchUnlockedAchievementsFailed(com.garbevan.GarbevanNetError)
	 */
	@Override
	public void onFetchUnlockedAchievementsFailed(GarbevanNetError error) {
		
	}


	/* (non-Javadoc)
	 * @see com.garbevan.GarbevanListener#onUnlockAchievementDone(java.util.List)
	 */
	@Override
	public void onUnlockAchievementDone(List<Achievement> achievements) {
		
	}

	/* (non-Javadoc)
	 * @see com.garbevan.GarbevanListener#onUnlockAchievementFailed(com.garbevan.GarbevanNetError)
	 */
	@Override
	public void onUnlockAchievementFailed(GarbevanNetError error) {
		
	}

	/* (non-Javadoc)
	 * @see com.garbevan.GarbevanListener#onUpdateAchievementsDone(java.util.List)
	 */
	@Override
	public void onUpdateAchievementsDone(List<Achievement> achievements) {
		
	}

	/* (non-Javadoc)
	 * @see com.garbevan.GarbevanListener#onFetchLeaderboardsDone(java.util.List)
	 */
	@Override
	public void onFetchLeaderboardsDone(List<Leaderboard> leaderboards) {
		
	}

	/* (non-Javadoc)
	 * @see com.garbevan.GarbevanListener#onFetchLeaderboardsFailed(com.garbevan.GarbevanNetError)
	 */
	@Override
	public void onFetchLeaderboardsFailed(GarbevanNetError error) {
		
	}


	/* (non-Javadoc)
	 * @see com.garbevan.GarbevanListener#onPostScoreDone(com.garbevan.Rank)
	 */
	@Override
	public void onPostScoreDone(Rank rank) {
		
	}

	/* (non-Javadoc)
	 * @see com.garbevan.GarbevanListener#onPostScoreFailed(com.garbevan.GarbevanNetError)
	 */
	@Override
	public void onPostScoreFailed(GarbevanNetError error) {
		
	}


	/* (non-Javadoc)
	 * @see com.garbevan.GarbevanListener#onFetchRankOnLeaderboardsDone(java.util.List)
	 */
	@Override
	public void onFetchRankOnLeaderboardsDone(List<Rank> ranks) {
		
	}

	/* (non-Javadoc)
	 * @see com.garbevan.GarbevanListener#onFetchRankOnLeaderboardsFailed(com.garbevan.GarbevanNetError)
	 */
	@Override
	public void onFetchRankOnLeaderboardsFailed(GarbevanNetError error) {
		
	}


	/* (non-Javadoc)
	 * @see com.garbevan.GarbevanListener#onFetchScoresOnLeaderboardDone(java.util.List)
	 */
	@Override
	public void onFetchScoresOnLeaderboardDone(List<Rank> ranks) {
		
	}

	/* (non-Javadoc)
	 * @see com.garbevan.GarbevanListener#onFetchScoresOnLeaderboardFailed(com.garbevan.GarbevanNetError)
	 */
	@Override
	public void onFetchScoresOnLeaderboardFailed(GarbevanNetError error) {
		
	}
	
	/**
	 * Called when user logged in succeeded. Please implement this method.
	 */
	protected void onUserDidLogin(User user) {}
	
	/**
	 * Called when user logged in failed. Please implement this method.
	 */
	protected void onUserDidFailToLogin(GarbevanNetError garbevanError) {}
	
	/**
	 * Called when GarbevanActivity (your subclass of it) started.
	 */
	protected void onGarbevanStart() {}
	
	/**
	 * Called when any other exceptions occurred.
	 */
	protected void onExceptionOnGarbevan(Exception e) {}

	/**
	 * Called when any other API errors occurred.
	 */
	protected void onFailureOnGarbevan(GarbevanNetError garbevanError) {}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		// Only the first activity creates the controller. Later activities reuse the instance from
		// getInstance.
		garbevanController = GarbevanController.getInstance();
		if (garbevanController == null) {
			Config config = getGameConfig();
			TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			// devices without an IMEI fall back to the MAC address
			if (imei == null || imei.equals("000000000000000")) {
				imei = Native.GetMacAddress();
				// Strips the colons, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". A string
				// without colons is kept as it is.
				String hexadecimal = "";
				for (String mac : imei.split(":")) {
					hexadecimal = hexadecimal.concat(mac);
				}
				imei = hexadecimal;
				Log.i("GarbevanActivity", "Unique ID is mac address : " + imei);
			}
			// With no config, no controller is started and onGarbevanStart is not called.
			if (config != null) {
				HTTPService httpService = new HTTPService(config);
				garbevanController = GarbevanController.start(this, httpService, config, imei, this);
				Log.i("GarbevanActivity", "New GarbevanController created");
				onGarbevanStart();
			}
		}
	}
	
    /**
     * Each setContentView overload adds the notification frame again after the content, so it lies
     * on top of the new layout.
     */
    @Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		addNotificationContent();
	}
	
    @Override
    public void setContentView(View view) {
    	super.setContentView(view);
    	addNotificationContent();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    	super.setContentView(view, params);
    	addNotificationContent();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// The notification frame is added again on every resume, and the notification manager is
		// given this activity's frame.
		addNotificationContent();
		garbevanController.updateDeviceConnectionState();
		
		/* Override GarbevanListener in the superclass. */
		garbevanController.setListener(this);
		
		// Must come after addNotificationContent so that frameLayout exists. onPause undoes this.
		garbevanController.getNotificationManager().setup(this, frameLayout);
	}
	
	/**
	 * The frame is created once per activity and then reused. It is detached from any previous
	 * parent first, because Android throws when a View that already has a parent is added again.
	 */
	protected void addNotificationContent() {
		if (frameLayout == null) {
			frameLayout = new FrameLayout(this);
		}
		ViewGroup parent = (ViewGroup) frameLayout.getParent();
		if (parent != null) {
			parent.removeView(frameLayout);
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT
		);
		// Added last, so it is drawn above the activity's own content and fills the window.
		addContentView(frameLayout, params);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		/* Remove Notification Manager from this activity. 
		 * NOT garbevanController.finish(). 
		 */
		garbevanController.getNotificationManager().finish();
		
		/* Remove this instance from garbevanController's listener. */
		garbevanController.setListener(null);
		// Only the children are cleared. The frame stays attached and is reused on the next
		// resume.
		frameLayout.removeAllViews();
	}
	
	@Deprecated
	@Override
	public void onUserUpdate() {
	}
	
	@Deprecated
	@Override
	public void onTwitterLinkChange() {
	}

	@Deprecated
	@Override
	public void onSessionLost() {
		// A lost session is reported to subclasses as a failed login with notLoginError.
		onUserDidFailToLogin(GarbevanNetError.notLoginError);
	}


	@Deprecated
	@Override
	public void onDeviceStateChange(boolean connected) {
		
	}

	/**
	 * Subclasses receive this through onUserDidLogin. Guests are sent to registration only when
	 * shouldShowRegistrationView allows it.
	 */
	@Deprecated
	@Override
	public void onSessionCreated() {
		User user = garbevanController.getCurrentUser();
		onUserDidLogin(user);
		if (user.isGuest() && shouldShowRegistrationView()) {
			garbevanController.launchRegistration(this);
		}
		// Check update
		final String garbevanLatestVersion = garbevanController.getCurrentGame().getVersion();
		// The update check runs only when the server supplied a version. Both versions are turned
		// into ints by VersionString and compared, and the dialog shows only when the server's
		// value is higher.
		if (garbevanLatestVersion != null) {
			int latest = VersionString.versionIntValue(garbevanLatestVersion);
			int now = VersionString.versionIntValue(garbevanController.getConfig().version);
			if (latest > now) {
				String title = getString(R.string.PN_UI_New_version_available);
				title = String.format(title, garbevanLatestVersion);
				GarbevanAlertDialog pad = new GarbevanAlertDialog(this, title, getString(R.string.PN_UI_Click_here_to_get_new_version), 0);
				Button ok = pad.getOkButton();
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens a store search for this app's package name, then finishes this
						// activity.
						Uri uri = Uri.parse("market://search?q=pname:" + GarbevanActivity.this.getPackageName());
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						GarbevanActivity.this.startActivity(i);
						GarbevanActivity.this.finish();
					}
				});
				pad.show();
			}
		}
	}

	@Deprecated
	@Override
	public void onException(Exception exn) {
		// Subclasses receive exceptions through onExceptionOnGarbevan.
		onExceptionOnGarbevan(exn);
	}

	@Deprecated
	@Override
	public void onFailure(GarbevanNetError garbevanError) {
		// Only failures whose request path is "/api/session/create" count as login failures. A
		// null uri, or any other path, goes to onFailureOnGarbevan.
		if (garbevanError.uri != null && garbevanError.uri.getPath().equals("/api/session/create")) {
			onUserDidFailToLogin(garbevanError);
		} else {
			onFailureOnGarbevan(garbevanError);
		}
	}

}
