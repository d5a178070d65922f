/*
 * Coordinates a game-network client on Android. It keeps one controller instance and holds the
 * login flag, session string, cached user, current lobby and current room, and it routes calls
 * from the game and UI to per-feature managers whose results come back through listener callbacks.
 * start() builds the controller and asks for a session. onSessionCreated then stores that session,
 * opens the TCP back channel, sets up UDP services when internet match is enabled, and builds the
 * managers that need the session. A connectivity receiver and the back channel's disconnect
 * callback clear the login flag and re-verify or re-create the session. While logged out, calls
 * that need a server fall back to local plist data or a not-login error, and game-session events
 * from the current room are forwarded to the game's listener and to the room UI listener.
 */
package com.garbevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.garbevan.api.manager.AchievementManager;
import com.garbevan.api.manager.DeviceManager;
import com.garbevan.api.manager.DeviceManagerListener;
import com.garbevan.api.manager.GameManager;
import com.garbevan.api.manager.LeaderboardManager;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.MatchManager;
import com.garbevan.api.manager.NotificationManager;
import com.garbevan.api.manager.NullAchievementManagerListener;
import com.garbevan.api.manager.NullGameManagerListener;
import com.garbevan.api.manager.NullLeaderboardManagerListener;
import com.garbevan.api.manager.NullMatchManagerListener;
import com.garbevan.api.manager.NullRoomManagerListener;
import com.garbevan.api.manager.NullSessionManagerListener;
import com.garbevan.api.manager.NullTwitterManagerListener;
import com.garbevan.api.manager.NullUserManagerListener;
import com.garbevan.api.manager.RoomManager;
import com.garbevan.api.manager.SessionManager;
import com.garbevan.api.manager.SessionManagerListener;
import com.garbevan.api.manager.TwitterManager;
import com.garbevan.api.manager.TwitterManagerListener;
import com.garbevan.api.manager.UserManager;
import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.nearby.NearbyManager;
import com.garbevan.api.networklmpl.nearby.NearbyMatchFindRoomManager;
import com.garbevan.api.networklmpl.tcp.TCPBackChannel;
import com.garbevan.api.networklmpl.tcp.TCPBackChannelListener;
import com.garbevan.api.networklmpl.tcp.TCPConnection;
import com.garbevan.api.networklmpl.tcp.TCPEventObserver;
import com.garbevan.api.networklmpl.tcp.event.MatchEventHandler;
import com.garbevan.api.networklmpl.tcp.event.MatchEventListener;
import com.garbevan.api.networklmpl.tcp.event.RoomEventHandler;
import com.garbevan.api.networklmpl.tcp.event.RoomEventListener;
import com.garbevan.api.networklmpl.tcp.event.TCPEventListener;
import com.garbevan.api.networklmpl.tcp.event.TCPEventParser;
import com.garbevan.api.networklmpl.udp.KeepNATTable;
import com.garbevan.api.networklmpl.udp.NATCheck;
import com.garbevan.api.networklmpl.udp.PairingListener;
import com.garbevan.api.networklmpl.udp.RematchListener;
import com.garbevan.api.networklmpl.udp.UDPConnectionService;
import com.garbevan.api.networklmpl.udp.UDPController;
import com.garbevan.api.util.AchievementProxy;
import com.garbevan.api.util.NetworkUtil;
import com.garbevan.api.util.PlistParser;
import com.garbevan.api.util.Preferences;
import com.garbevan.api.util.ValidationUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.AchievementActivityListener;
import com.garbevan.ui.ErrorActivity;
import com.garbevan.ui.InformationActivity;
import com.garbevan.ui.InternetMatchCreateRoomActivityListener;
import com.garbevan.ui.InternetMatchFindRoomActivityListener;
import com.garbevan.ui.InternetMatchJoinedRoomListener;
import com.garbevan.ui.IntroActivity;
import com.garbevan.ui.LeaderboardActivityListener;
import com.garbevan.ui.LeaderboardHighScoreActivityListener;
import com.garbevan.ui.LobbyActivityListener;
import com.garbevan.ui.RoomUpdateListener;
import com.garbevan.ui.parts.GarbevanAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own session callback target, since requestCreateSession passes this. It is also the
 * game-session listener and rematch listener of the current room, so many overridden methods below
 * are entry points driven by other objects rather than by the game.
 */
public class GarbevanController implements SessionManagerListener, GameSessionListener, RematchListener {

    public enum ActivityName {
        Dashboard, NetworkBattle, InternetMatch, NearbyMatch, LeaderBoard, Friends, Achievements, Settings, Settings_LinkWithTwitter
    };

    private static final String TAG = "GarbevanController";

    private Context mAppContext;
    /**
     * Never null after construction: setListener swaps a null argument for NullGarbevanListener,
     * so the callbacks in this class call it without checks.
     */
    private GarbevanListener mListener;
    private HTTPService mHttpService;
    /**
     * Starts as the user cached in Preferences and is replaced by the user delivered to
     * onSessionCreated. Offline paths and the achievement point totals read it.
     */
    private User mCurrentUser;
    private Game mCurrentGame;
    private Config mConfig;
    private String mImei;

    // Achievement Proxy
    private AchievementProxy mAchievementProxy;
    /**
     * Game session reported through onAvailable and returned by getGameSession; it is null until
     * that callback runs.
     */
    private Session session;

    // Boolean identifying if current session is verified.
    private boolean mIsLogin;

    // Connectivity
    private ConnectivityManager mConnectivityManager;
    /**
     * start() unregisters and nulls this receiver on the previous instance before replacing the
     * singleton, so only the newest controller's receiver stays registered.
     */
    private BroadcastReceiver mReceiver;

    // flag for network connection.
    private boolean mIsConnecting;

    // current session ID
    private String mSession;

    // Managers
    private SessionManager mSessionManager;
    /**
     * The user, Twitter, game, achievement and leaderboard managers are built in onSessionCreated
     * with the session string, so they stay null until the first session exists. The session and
     * device managers are built in the constructor instead.
     */
    private UserManager mUserManager;
    private TwitterManager mTwitterManager;
    private DeviceManager mDeviceManager;
    private GameManager mGameManager;
    private AchievementManager mAchievementManager;
    private LeaderboardManager mLeaderboardManager;
    /**
     * Match and room managers are created only when the config enables internet match, and only
     * once a session has been created.
     */
    private MatchManager mMatchManager;
    private RoomManager mRoomManager;
    /**
     * Nearby managers are created in the constructor only when nearby match is enabled; otherwise
     * their getters return null.
     */
    private NearbyManager mNearbyManager;
    private NearbyMatchFindRoomManager mNearbyMatchFindRoomManager;
    /**
     * Built in onSessionCreated only when internet match is enabled; setCurrentRoom, startPairing
     * and setPairingListener dereference it.
     */
    private UDPController mUDPController;
    private NotificationManager mNotificationManager;
    /**
     * A new NAT check is made for each created session and registered on the UDP service;
     * getNatCheck returns the latest one.
     */
    private NATCheck mNATCheck;
    /**
     * Receives forwarded game-session events. It defaults to NullGameSessionListener, so
     * forwarding works before setGameSessionListener is called.
     */
    private GameSessionListener mGameSessionListener;

    // stage object in cache
    private CacheStorage mCacheStorage;

    // Current Lobby
    private Lobby mCurrentLobby;

    // Current Room
    private Room mCurrentRoom;

    /**
     * Replaced by each start() call; getInstance returns null until start has run once.
     */
    private static GarbevanController instance = null;

    private InternetMatchJoinedRoomListener mRoomListener;
    /**
     * Room UI listener. Some callbacks check it for null, but rematchOk, rematchCancel,
     * onGameSessionStart, onUpdateJoinedUsers and the timeout branch of onFail call it directly,
     * so it must be set before those can fire.
     */
    private RoomUpdateListener mRoomUpdateListener;

    /**
     * Used only by switchUserByTwitter and switchUserByGarbevan. A new session is not adopted until
     * the device has been transferred to it, so a failed transfer leaves the current session in
     * place.
     */
    private SessionManagerListener switchListener = new NullSessionManagerListener(mListener) {

        // A failure leaves the current session in place and is forwarded through the controller's
        // own onFailure to mListener.
        @Override
        public void onFailure(GarbevanNetError error) {
            GarbevanController.this.onFailure(error);
        }

        @Override
        public void onException(Exception exn) {
            mListener.onException(exn);
        }

        @Override
        public void onSessionCreated(final String session, final User user, final Game game) {
            Log.i(TAG, "onSessionCreated");
            // The captured session, user and game are final so the nested transfer callback can
            // still hand them to the controller after the create request has returned.
            mDeviceManager.transfer(session, new DeviceManagerListener() {

                @Override
                public void onComplete() {
                }

                @Override
                public void onException(Exception exn) {
                    mListener.onException(exn);
                }

                @Override
                public void onFailure(GarbevanNetError error) {
                    mListener.onFailure(error);
                }

                @Override
                public void onDeviceRegisterSuccess() {
                }

                @Override
                public void onTransferSuccess() {
                    // The local achievement and post-score caches belong to the previous user, so
                    // they are cleared before onSessionCreated adopts the new user and fetches
                    // achievements again.
                    clearLocalCache();
                    GarbevanController.this.onSessionCreated(session, user, game);
                }
            });
        }
    };

    /**
     * Only push success and fetch success do anything here; the pull callback and all three
     * failure callbacks are empty.
     */
    private AchievementProxy.Listener proxyListener = new AchievementProxy.Listener() {

        @Override
        public void onAchievementPushSuccess(List<Achievement> allAchievements) {
            // The total is recomputed from every achievement the proxy holds, not from the list
            // passed in. With two unlocked entries valued "10" and "25" and one locked entry,
            // currentPoint ends at 35. Each value is a string, and Integer.parseInt throws
            // NumberFormatException if it is not a whole number.
            int currentPoint = 0;
            List<Achievement> allListAcievement = mAchievementProxy.all();
            for (int i = 0 ; i < allListAcievement.size(); i++) {
                Achievement achievement = allListAcievement.get(i);
                if (achievement.isUnlocked()) {
                    int value = Integer.parseInt(achievement.getValue());
                    currentPoint = currentPoint + value;
                }
            }

            // The recomputed total replaces the user's point count outright instead of adding to
            // it, and the user is not saved to Preferences here.
            mCurrentUser.setAchievementPoint(currentPoint);
            mListener.onUpdateAchievementsDone(allAchievements);
        }

        @Override
        public void onAchievementPullSuccess(List<Achievement> allAchievements) {
        }

        @Override
        public void onAchievementFetchSuccess(List<Achievement> allAchievements) {
            // A finished fetch leads straight into a push and then a pull, so both
            // fetchAchievements and the fetch at the end of onSessionCreated end in a sync.
            syncAchievements();
        }

        @Override
        public void onAchievementPushFailure(GarbevanNetError error) {
        }

        @Override
        public void onAchievementPullFailure(GarbevanNetError error) {
        }

        @Override
        public void onAchievementFetchFailure(GarbevanNetError error) {
        }
    };

    /**
     * Constructor.
     *
     * @param context     Current context
     * @param httpService the HttpService object created by credentials
     * @param config      the Config object created by credentials
     * @param imei        IMEI of the device
     * @param listener    your implementation of GarbevanListener
     */
    @Deprecated
    public GarbevanController(Context context, HTTPService httpService, Config config, String imei, GarbevanListener listener) {
        super();

        // Set listener
        this.setListener(listener);

        mHttpService = httpService;
        mConfig = config;
        mImei = imei;
        mIsLogin = false;

        // Only the application context is kept, so the receiver registration and resource lookups
        // stay tied to the application rather than to the component that was passed in.
        mAppContext = context.getApplicationContext();
        mGameSessionListener = new NullGameSessionListener();

        // The proxy gets this controller and reports through proxyListener, which in turn reads
        // mCurrentUser and mListener.
        mAchievementProxy = new AchievementProxy(this, mAppContext, proxyListener);

        // Call connectivity manager
        mConnectivityManager = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Get Device IP State
        updateDeviceConnectionState();

        /*
         * Create BroadcastReceiver for intercepting callback
         * of device statuses changed
         */
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // EXTRA_NO_CONNECTIVITY defaults to false when absent, so a broadcast without it
                // counts as network alive.
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                boolean isNetworkAlive = !noConnectivity;

                // Only callback it when network state changed.
                if (mIsConnecting != isNetworkAlive) {
                    // mIsConnecting was seeded by updateDeviceConnectionState earlier in the
                    // constructor. The comparison means that two "alive" broadcasts in a row
                    // produce at most one callback.
                    mIsConnecting = isNetworkAlive;
                    mListener.onDeviceStateChange(mIsConnecting);

                    if (mIsConnecting == true) {

                        // re-do session verification
                        sessionVerify();

                    } else {

                        // Close TCP BackChannel
                        TCPBackChannel.disconnect();

                        // The login flag is cleared after the back channel closes, so
                        // isLogin-guarded calls fall back to offline behaviour until a session is
                        // verified again or re-created.
                        mIsLogin = false;

                        // Session is lost.
                        mListener.onSessionLost();
                    }
                }
            }
        };

        if (config.isNearbyMatchEnabled()) {
            mNearbyManager = new NearbyManager();
            mNearbyMatchFindRoomManager = new NearbyMatchFindRoomManager();
        }

        // The cached user lets offline paths such as unlockAchievements and getCurrentUserInstalls
        // read a user before any session exists.
        mCurrentUser = Preferences.getCacheUser(mAppContext);
        mNotificationManager = new NotificationManager(mAppContext.getResources());

        // Create Session Manager
        mSessionManager = new SessionManager(mHttpService, config, imei);

        // Create Device Manager
        mDeviceManager = new DeviceManager(mHttpService, mConfig.gameKey, mConfig.gameSecret, mImei);

        // Storage rooted at the config's files directory, handed out through getCacheStorage.
        mCacheStorage = new CacheStorage(config.filesDir);
        // Register receiver
        mAppContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * Creates the controller and requests a new session.
     *
     * @param context     current context
     * @param httpService the HTTPService object created by credentials
     * @param config      the Config object created by credentials
     * @param imei        IMEI of user's device
     * @param listener    your implementation of GarbevanListener
     */
    public synchronized static GarbevanController start(Context context, HTTPService httpService, Config config, String imei, GarbevanListener listener) {
        Log.i(TAG, "start");

        // Unregistering the old instance's receiver keeps an abandoned controller from still
        // reacting to connectivity broadcasts after the singleton is replaced.
        if (instance != null && instance.mReceiver != null) {
            instance.mAppContext.unregisterReceiver(instance.mReceiver);
            instance.mReceiver = null;
        }
        instance = new GarbevanController(context, httpService, config, imei, listener);
        // A session is requested at once. The result arrives in this controller's
        // onSessionCreated, onFailure or onException.
        instance.requestCreateSession();
        return instance;
    }

    public static GarbevanController getInstance() {
        return instance;
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    /**
     * Request to create session.
     */
    public void requestCreateSession() {
        Log.i(TAG, "requestCreateSession");
        mSessionManager.create(this);
    }

    public void requestCreateSessionByTwitter(String username, String password) {
        // Twitter and password logins also report to this controller, so the new session is
        // adopted directly without the device transfer the switchUser methods perform.
        mSessionManager.createByTwitter(username, password, this);
    }

    public void requestCreateSessionByGarbevan(String username, String password) {
        mSessionManager.createByPassword(username, password, this);
    }

    public void switchUserByTwitter(String username, String password) {
        // The list holds a single check. A non-null entry means the username or password is
        // missing; it is reported through this controller's onFailure and empty onComplete, and no
        // request is sent.
        List<GarbevanNetError> errors = new ArrayList<GarbevanNetError>();
        errors.add(ValidationUtil.validatesPresenceOf(username, password));

        for (GarbevanNetError error : errors) {
            if (error != null) {
                notifyFailureAndCompletion(this, error);
                return;
            }
        }
        // switchListener adopts the new session only after the device transfer to it succeeds.
        mSessionManager.createByTwitter(username, password, switchListener);
    }

    public void switchUserByGarbevan(String username, String password) {
        List<GarbevanNetError> errors = new ArrayList<GarbevanNetError>();
        errors.add(ValidationUtil.validatesPresenceOf(username, password));

        for (GarbevanNetError error : errors) {
            if (error != null) {
                notifyFailureAndCompletion(this, error);
                return;
            }
        }

        mSessionManager.createByPassword(username, password, switchListener);
    }

    public void launchErrorView(Context context, String message) {
        // The text is passed under the "message" extra for the error screen to read;
        // launchInformationView does the same for the information screen.
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    public void launchInformationView(Context context, String message) {
        Intent intent = new Intent(context, InformationActivity.class);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    public List<Achievement> allAchievements() {
        return mAchievementProxy.all();
    }

    public void unlockAchievements(List<Achievement> achievements) {

        /*
         * Show notification
         */
        Drawable notificationAchievementIcon = mAppContext.getResources().getDrawable(R.drawable.pn_achievement_point_icon);
        // Only achievements not yet unlocked raise a notification; already unlocked ones pass
        // through silently.
        for (Achievement achievement : achievements) {
            if (!achievement.isUnlocked()) {
                mNotificationManager.show(notificationAchievementIcon,
                        achievement.getTitle(), achievement.getValue(),
                        achievement.getDescription());
            }
        }

        // Points are summed before mAchievementProxy.unlock runs, so isUnlocked still shows the
        // earlier state. For a user at 40 and inputs valued "10" (locked), "5" (locked) and "20"
        // (unlocked), the new total is 55. The sum is held as a long but cast to int when stored.
        long point = 0;
        for (Achievement achievement : achievements) {
            if (!achievement.isUnlocked()) {
                point = point + Integer.parseInt(achievement.getValue());
            }
        }

        /* Update  Achievement Point */
        point += mCurrentUser.getAchievementPoint();
        mCurrentUser.setAchievementPoint((int)point);
        // The updated user is saved to Preferences before the proxy records the unlock and before
        // mListener hears of it.
        Preferences.saveCurrentUserData(mAppContext, mCurrentUser);

        mAchievementProxy.unlock(achievements);
        mListener.onUnlockAchievementDone(achievements);
    }

    public void unlockAchievements(Achievement... achievements) {
        unlockAchievements(Arrays.asList(achievements));
    }

    public void syncAchievements() {
        // Push runs before pull, and a successful push makes proxyListener recompute the user's
        // points.
        mAchievementProxy.push();
        mAchievementProxy.pull();
    }

    public void fetchAchievements() {
        mAchievementProxy.fetch();
    }

    public Achievement findAchievementById(int id) {
        return mAchievementProxy.findById(id);
    }

    public void getCurrentGameAchievements(AchievementActivityListener aListener) {
        aListener.didGetCurrentGameAchievements(mAchievementProxy.all());
    }

    public void getUnlockAchievements(final String aGameId,
            final AchievementActivityListener aListener,
            final int aPosition) {
        // When logged out, the result comes from the plist filtered by the unlock flags in
        // Preferences; otherwise it comes from the server. Either way aGameId and aPosition are
        // handed back unchanged, so the caller can match the reply to its request.
        if (!isLogin()) {
            // offline: collect locally unlocked achievements
            List<Achievement> achievements = PlistParser.getLocalAchievements(mAppContext, mConfig.plistPath);
            List<Achievement> unlockAchievements = new ArrayList<Achievement>();
            for (Achievement achievement : achievements) {
                if (Preferences.isUnlocked(mAppContext, achievement.getAchievementId())) {
                    achievement.setUnlocked(true);
                    unlockAchievements.add(achievement);
                }
            }
            aListener.didGetUnlockAchievements(aGameId, unlockAchievements, aPosition);
            return;
        }

        // mIsLogin is set only in onSessionCreated, which builds this manager, so the login check
        // above makes this call reachable only once a session exists.
        mAchievementManager.unlocks(null, aGameId, new NullAchievementManagerListener(mListener) {

            @Override
            public void onFailure(GarbevanNetError error) {
                aListener.onFailure(error);
            }

            @Override
            public void onException(Exception exn) {
                aListener.onException(exn);
            }

            @Override
            public void onAchievementUnlocksSuccess(List<Achievement> unlockAchievements) {
                aListener.didGetUnlockAchievements(aGameId, unlockAchievements, aPosition);
            }
        });
    }

    public void fetchLeaderboards() {
        // Logged in, the leaderboards come from the server; logged out, they are read from the
        // plist. Both paths end in onFetchLeaderboardsDone, and only the server path can report
        // onFetchLeaderboardsFailed.
        if (mIsLogin) {
            mGameManager.leaderboards(new NullGameManagerListener(mListener) {

                @Override
                public void onFailure(GarbevanNetError error) {
                    mListener.onFetchLeaderboardsFailed(error);
                }

                @Override
                public void onException(Exception exn) {
                    mListener.onException(exn);
                }

                @Override
                public void onGameLeaderboardsSuccess(List<Leaderboard> leaderboards) {
                    mListener.onFetchLeaderboardsDone(leaderboards);
                }
            });
        } else {
                // return local leaderboards
                List<Leaderboard>  leaderboards = PlistParser.getLocalLeaderboards(mAppContext, mConfig.plistPath);
                mListener.onFetchLeaderboardsDone(leaderboards);
        }
    }

    public void fetchRankOnLeaderboard(int leaderboardId) {
        if (mIsLogin) {
            String user = mCurrentUser.getUsername();
            // The period "forever" and a null filter are fixed. The id is sent as a string because
            // ranks also takes a comma-separated list, as fetchAllLeaderboardsRank uses.
            mLeaderboardManager.ranks(String.valueOf(leaderboardId), user, "forever", null, new NullLeaderboardManagerListener(mListener) {

                @Override
                public void onFailure(GarbevanNetError error) {
                    mListener.onFetchRankOnLeaderboardsFailed(error);
                }

                @Override
                public void onException(Exception exn) {
                    mListener.onException(exn);
                }

                @Override
                public void onLeaderboardRankSuccess(List<Rank> ranks) {
                    mListener.onFetchRankOnLeaderboardsDone(ranks);
                }
            });
        } else {
            // When logged out, the not-login error goes to the generic onFailure, not to the
            // rank-failure callback.
            GarbevanNetError error = GarbevanNetError.getNotLoginError();
            mListener.onFailure(error);
        }
    }

    public void fetchAllLeaderboardsRank(Context context) {
        if (mIsLogin) {
            // The ids come from the local plist, not the server, so only leaderboards declared
            // there are queried. A null or empty list returns without any callback.
            List<Leaderboard>  leaderboards = PlistParser.getLocalLeaderboards(context, mConfig.plistPath);

            if (leaderboards == null || leaderboards.size() == 0) {
                return;
            }

            // Each id is followed by a comma, so ids 3 and 7 give "3,7," including the trailing
            // comma.
            StringBuffer leaderboadIds = new StringBuffer();
            String user = mCurrentUser.getUsername();
            for (Leaderboard leaderboard : leaderboards) {
                leaderboadIds.append(String.valueOf(leaderboard.getLeaderboardId()));
                leaderboadIds.append(",");
            }
            mLeaderboardManager.ranks(leaderboadIds.toString(), user, "forever", null, new NullLeaderboardManagerListener(mListener) {

                @Override
                public void onFailure(GarbevanNetError error) {
                    mListener.onFetchRankOnLeaderboardsFailed(error);
                }

                @Override
                public void onException(Exception exn) {
                    mListener.onException(exn);
                }

                @Override
                public void onLeaderboardRankSuccess(List<Rank> ranks) {
                    mListener.onFetchRankOnLeaderboardsDone(ranks);
                }
            });
        } else {
            GarbevanNetError error = GarbevanNetError.getNotLoginError();
            mListener.onFailure(error);
        }
    }

    public void fetchLatestLeaderboardsScore(List<Integer> leaderboardIds) {
        if (mIsLogin) {
            StringBuffer leaderboadIds = new StringBuffer();
            // A null list is treated like an empty one: the id string is then empty, but the
            // request is still sent.
            for (int i = 0;leaderboardIds != null && i < leaderboardIds.size(); i++) {
                leaderboadIds.append(String.valueOf(leaderboardIds.get(i)));
                leaderboadIds.append(",");
            }
            mLeaderboardManager.latests(leaderboadIds.toString(), new NullLeaderboardManagerListener(mListener) {

                @Override
                public void onFailure(GarbevanNetError error) {
                    mListener.onFetchScoresOnLeaderboardFailed(error);
                }

                @Override
                public void onException(Exception exn) {
                    mListener.onException(exn);
                }

                @Override
                public void onLeaderboardLatestsSuccess(List<Rank> ranks) {
                    mListener.onFetchScoresOnLeaderboardDone(ranks);
                }
            });

        } else {
            GarbevanNetError error = GarbevanNetError.getNotLoginError();
            mListener.onFailure(error);
        }
    }

    public void postScore(long score, int leaderboardId, boolean delta) {
        final String leaderboardIdStr = String.valueOf(leaderboardId);

        // The score is stored first, even when logged out, so it stays in Preferences for a later
        // post; the delta flag is handed to the store along with it.
        Preferences.savePostScore(mAppContext, score, leaderboardIdStr, delta);
        if (mIsLogin) {
            // What is sent is the value read back from Preferences for this leaderboard, with
            // score as the third argument, rather than the argument passed to this method.
            long sendScore = Preferences.getPostScore(mAppContext, leaderboardIdStr, score);
            mLeaderboardManager.post(sendScore, leaderboardId, null, new NullLeaderboardManagerListener(mListener) {
                @Override
                public void onFailure(GarbevanNetError error) {
                    mListener.onPostScoreFailed(error);
                }

                @Override
                public void onException(Exception exn) {
                    mListener.onException(exn);
                }

                @Override
                public void onLeaderboardPostSuccess(Rank userRank) {
                    // The stored entry is cleared only on success, so a failed post leaves it in
                    // place for the next postScore on the same leaderboard.
                    Preferences.clearPostScore(mAppContext, leaderboardIdStr);
                }
            });
        }
    }

    public void followUserByName(String username) {
        // When logged out nothing is sent and no callback runs.
        if (mIsLogin) {
            mUserManager.follow(username, new NullUserManagerListener() {

                @Override
                public void onFailure(GarbevanNetError error) {
                    mListener.onFailure(error);
                }

                @Override
                public void onException(Exception exn) {
                    mListener.onException(exn);
                }
            });
        }
    }

    public void showAlertDialog(Context context, String title, String message) {
        GarbevanAlertDialog alert = garbevanAlertOK(context, title, message);
        alert.show();
    }

    public void showAlertDialog(Context context, int title, int message) {
        showAlertDialog(context,
                        context.getResources().getString(title),
                        context.getResources().getString(message));
    }

    public GarbevanAlertDialog garbevanAlertOK(Context context, int title, int message) {
        // Title and message ids are resolved with the application context, while the dialog itself
        // is built on the context that was passed in.
        return garbevanAlertOK(context,
                mAppContext.getString(title),
                mAppContext.getString(message));
    }

    public GarbevanAlertDialog garbevanAlertOK( Context context, String title, String message) {
        // The last argument selects the dialog variant: garbevanAlertOK passes 0 and
        // garbevanAlertOKCancel passes 1.
        return new GarbevanAlertDialog(context, title, message, 0);
    }

    public GarbevanAlertDialog garbevanAlertOKCancel(Context context, int title, int message) {
        return garbevanAlertOKCancel(context,
                mAppContext.getString(title),
                mAppContext.getString(message));
    }

    public GarbevanAlertDialog garbevanAlertOKCancel(Context context, String title, String message) {
        return new GarbevanAlertDialog(context, title, message, 1);
    }

    public void launchRegistration(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        context.startActivity(intent);
    }

    public void setListener(GarbevanListener listener) {
        mListener = listener == null ? new NullGarbevanListener() : listener;
    }

    public TwitterManager getTwitterManager() {
        return mTwitterManager;
    }

    public void sayInTwitter(String tweet) {
        // Every callback of this listener is empty, so neither success nor failure of the post
        // reaches mListener. mTwitterManager exists only once a session has been created.
        mTwitterManager.say(tweet, new TwitterManagerListener(){

            @Override
            public void onComplete() {
            }

            @Override
            public void onException(Exception exn) {
            }

            @Override
            public void onFailure(GarbevanNetError error) {
            }

            @Override
            public void onTwitterSaySuccess() {
            }

            @Override
            public void onTwitterVerifySuccess(int id,
                    String twitterAccount, String iconUrl, boolean isLinkTwitter) {
            }

            @Override
            public void onTwitterLinkSuccess(int id, String twitterAccount, String iconUrl, boolean isLinkTwitter) {
            }

            @Override
            public void onTwitterUnlinkSuccess() {
            }

            @Override
            public void onTwitterImportGraphSuccess() {
            }

        });
    }

    public void importGraphOfTwitter() {
        mTwitterManager.importGraph(new NullTwitterManagerListener(mListener));
    }

    public UserManager getUserManager() {
        return mUserManager;
    }

    public AchievementManager getAchievementManager() {
        return mAchievementManager;
    }

    public GameManager getGameManager() {
        return mGameManager;
    }

    public MatchManager getMatchManager() {
        return mMatchManager;
    }

    public RoomManager getRoomManager() {
        return mRoomManager;
    }

    public NearbyManager getNearbyManager() {
        return mNearbyManager;
    }

    public NearbyMatchFindRoomManager getNearbyMatchFindRoomManager() {
        return mNearbyMatchFindRoomManager;
    }

    public void updateUserName(String newName) {
        List<GarbevanNetError> errors = new ArrayList<GarbevanNetError>();
        // Both checks run before the loop, and the first non-null error in list order is reported,
        // so a missing name reports the presence error even if the format check also failed.
        errors.add(ValidationUtil.validatesPresenceOf(newName));
        errors.add(ValidationUtil.validatesGarbevanUsername(newName));

        for (GarbevanNetError error : errors) {
            if (error != null) {
                mListener.onFailure(error);
                return;
            }
        }

        // Only the name is sent; the other three fields are null. On success the cached user takes
        // the username and guest flag returned by the server.
        mUserManager.update(newName, null, null, null, new NullUserManagerListener(){
            @Override
            public void onUserUpdateSuccess(String username, boolean isGuest) {
                mCurrentUser.setUsername(username);
                mCurrentUser.setIsGuest(isGuest);
                mListener.onUserUpdate();
            }

            @Override
            public void onFailure(GarbevanNetError error) {
                mListener.onFailure(error);
            }

            @Override
            public void onException(Exception exn) {
                mListener.onException(exn);
            }
        });
    }

    public void notifyFailureAndCompletion(ManagerListener listener, GarbevanNetError error) {
        // The listener gets onFailure followed by onComplete, so a request rejected locally
        // finishes with a completion call as well as the error.
        listener.onFailure(error);
        listener.onComplete();
    }

    public void updateUser(String email,
            String password,
            String password_confirmation,
            final UserManagerListener listener) {

        List<GarbevanNetError> errors = new ArrayList<GarbevanNetError>();
        // Presence is checked on all three fields and confirmation compares password with
        // password_confirmation. The first failing check is reported, and the listener then gets
        // onComplete.
        errors.add(ValidationUtil.validatesPresenceOf(email, password, password_confirmation));
        errors.add(ValidationUtil.validatesConfirmationOf(password, password_confirmation));

        for (GarbevanNetError error : errors) {
            if (error != null) {
                notifyFailureAndCompletion(listener, error);
                return;
            }
        }
        // Only the email and password are sent; the confirmation is used only for the local check.
        // secureUser below follows the same pattern.
        getUserManager().update(null, email, password, null, listener);
    }

    public void secureUser(String email,
            String password,
            String password_confirmation,
            final UserManagerListener listener) {

        List<GarbevanNetError> errors = new ArrayList<GarbevanNetError>();
        errors.add(ValidationUtil.validatesPresenceOf(email, password, password_confirmation));
        errors.add(ValidationUtil.validatesConfirmationOf(password, password_confirmation));

        for (GarbevanNetError error : errors) {
            if (error != null) {
                notifyFailureAndCompletion(listener, error);
                return;
            }
        }
        getUserManager().secure(null, email, password, null, listener);
    }

    public void linkWithTwitter(String account, String password) {
        List<GarbevanNetError> errors = new ArrayList<GarbevanNetError>();
        errors.add(ValidationUtil.validatesPresenceOf(account, password));

        for (GarbevanNetError error : errors) {
            if (error != null) {
                notifyFailureAndCompletion(this, error);
                return;
            }
        }

        // On success the four Twitter fields of the cached user are updated before
        // onTwitterLinkChange, so the listener reads the new state.
        mTwitterManager.link(account,
                password,
                new NullTwitterManagerListener(mListener) {

            @Override
            public void onTwitterLinkSuccess(int id,
                    String twitterAccount,
                    String iconUrl,
                    boolean isLinkTwitter) {
                mCurrentUser.setTwitterAccount(twitterAccount);
                mCurrentUser.setIconUrl(iconUrl);
                mCurrentUser.setIsLinkTwitter(isLinkTwitter);
                mCurrentUser.setTwitterId(id);
                mListener.onTwitterLinkChange();
            }
        });
    }

    public CacheStorage getCacheStorage() {
        return mCacheStorage;
    }

    public void unlinkWithTwitter() {
        mTwitterManager.unlink(new NullTwitterManagerListener(mListener) {

            @Override
            public void onTwitterUnlinkSuccess() {
                // Unlinking resets the same four fields to false, null, null and 0.
                mCurrentUser.setIsLinkTwitter(false);
                mCurrentUser.setIconUrl(null);
                mCurrentUser.setTwitterAccount(null);
                mCurrentUser.setTwitterId(0);
                mListener.onTwitterLinkChange();
            }
        });
    }

    public void getCurrentUserInstalls(final AchievementActivityListener aListener) {
        // When logged out, a single Install built from the config and the cached user is returned
        // in place of the server list.
        if (mIsLogin) {
            mUserManager.show(mCurrentUser.getUsername(), "installs", new NullUserManagerListener(){

                @Override
                public void onFailure(GarbevanNetError error) {
                    aListener.onFailure(error);
                }

                @Override
                public void onException(Exception exn) {
                    aListener.onException(exn);
                }

                @Override
                public void onUserShowSuccess(Friend user, List<Install> installs) {
                    aListener.didGetCurrentUserInstalls(installs);
                }

            });
        } else {
            Install install = new Install(mConfig, mCurrentUser);
            List<Install> installs = new ArrayList<Install>();
            installs.add(install);
            aListener.didGetCurrentUserInstalls(installs);
        }
    }

    // leaderboard
    public void getLeaderboards(final LeaderboardActivityListener aListener) {
        // There is no login check here. mGameManager is built in onSessionCreated, so this needs a
        // created session.
        mGameManager.leaderboards(new NullGameManagerListener(mListener) {
            @Override
            public void onFailure(GarbevanNetError error) {
                aListener.onFailure(error);
            }

            @Override
            public void onException(Exception exn) {
                aListener.onException(exn);
            }

            @Override
            public void onGameLeaderboardsSuccess(List<Leaderboard> leaderboards) {
                aListener.didGetLeaderboards(leaderboards);
            }
        });
    }

    public void getScores(int leaderboardId,
            String period,
            String among,
            final int offset,
            final int limit,
            String reverse,
            final LeaderboardHighScoreActivityListener aListener) {
        // Paging, period, filter and order pass straight through. Because onComplete is empty,
        // only success, failure or an exception reaches aListener.
        mLeaderboardManager.scores(leaderboardId, period, among, offset, limit, reverse, new NullLeaderboardManagerListener(mListener) {
            @Override
            public void onLeaderboardScoreSuccess(List<Rank> ranks) {
                aListener.didGetScores(ranks);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onException(Exception exn) {
                aListener.onException(exn);
            }

            @Override
            public void onFailure(GarbevanNetError error) {
                aListener.onFailure(error);
            }

        });
    }

    public void getUserRank(int leaderboardId,
            String period,
            String among,
            final LeaderboardHighScoreActivityListener aListener) {
        mLeaderboardManager.ranks(String.valueOf(leaderboardId), mCurrentUser.getUsername(), period, among,
                new NullLeaderboardManagerListener(mListener) {

            @Override
            public void onLeaderboardRankSuccess(List<Rank> ranks) {
                // Only the first rank is passed on, and an empty result becomes null, so
                // didGetUserRank must accept null.
                if (ranks.size() != 0) {
                    aListener.didGetUserRank(ranks.get(0));
                } else {
                    aListener.didGetUserRank(null);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onException(Exception exn) {
                aListener.onException(exn);
            }

            @Override
            public void onFailure(GarbevanNetError error) {
                aListener.onFailure(error);
            }
        });
    }

    public void getLobbys(final LobbyActivityListener aListener, boolean isInternetMatch) {
        // Internet match lists lobbies from the server; any other mode reads them from the plist.
        if (isInternetMatch) {
            mGameManager.lobbies(new NullGameManagerListener(mListener) {

                @Override
                public void onComplete() {
                }

                @Override
                public void onException(Exception exn) {
                    aListener.onException(exn);
                }

                @Override
                public void onFailure(GarbevanNetError error) {
                    aListener.onFailure(error);
                }

                @Override
                public void onLobbiesSuccess(List<Lobby> lobbies) {
                    aListener.didGetLobbys(lobbies);
                }

            });
        } else {
            // local lobbies
            List<Lobby> lobbies = PlistParser.getLocalLobbies(mAppContext, mConfig.plistPath);
            aListener.didGetLobbys(lobbies);
        }
    }

    public void internetMatchCreateRoom(String roomname,
            final int maxMembers,
            final String gradeRange,
            final boolean isPublic,
            final InternetMatchCreateRoomActivityListener aListener) {
        // Needs setCurrentLobby first, since the lobby id is read from mCurrentLobby. The user's
        // grade id and gradeRange go with the request.
        mRoomManager.create(isPublic,
                maxMembers,
                roomname,
                mCurrentUser.getGradeId(),
                gradeRange,
                mCurrentLobby.getId(),
                new NullRoomManagerListener(mListener) {
            @Override
            public void onComplete() {

            }
            @Override
            public void onException(Exception exn) {
                aListener.onException(exn);
            }

            @Override
            public void onFailure(GarbevanNetError error) {
                aListener.onFailure(error);
            }

            @Override
            public void onRoomCreateSuccess(Room room) {
                room.setOwner(true);
                Peer self = UDPController.getSelfPeer();
                // joinCount is read and then incremented: a room arriving with joinCount 0 gives
                // self joinedNumber 0 and leaves joinCount at 1.
                self.joinedNumber = room.joinCount++;
                // The peer table is replaced so it holds only this device. The key is the address
                // and UDP port joined into one string.
                room.peers = new Hashtable<String, Peer>();
                room.peers.put(NetworkUtil.inetToLongLong (self.address, self.udpPort), self);
                // The controller comes from getInstance() and is registered under this class's
                // name string as key, the same key internetMatchRoomMembers uses.
                GarbevanController controller = GarbevanController.getInstance();
                room.registerGameSessionListener(GarbevanController.class.toString(), controller);
                aListener.onRoomCreated(room);
            }
        });
    }

    public void internetMatchRoomMembers(String roomId, final InternetMatchJoinedRoomListener aListener) {

        // Needs setCurrentRoom first. The controller registers as the room's game-session listener
        // before the member request is sent.
        mCurrentRoom.registerGameSessionListener(GarbevanController.class.toString(), this);

        mRoomManager.memberships(roomId, new NullRoomManagerListener(mListener) {
            @Override
            public void onComplete() {

            }
            @Override
            public void onException(Exception exn) {
                aListener.onException(exn);
            }

            @Override
            public void onFailure(GarbevanNetError error) {
                aListener.onFailure(error);
            }


            @Override
            public void onRoomMembersSuccess(List<Membership> memberships) {
                // Memberships are merged into the current room before the UI is told, so
                // getCurrentRoom already reflects them inside onGetRoomMembers.
                mCurrentRoom.addMembership(memberships);
                aListener.onGetRoomMembers(memberships);
            }
        });
    }

    public void leave(final InternetMatchJoinedRoomListener aListener) {
        // Leaves the room set through setCurrentRoom by its id. Only onRoomLeaveSuccess tells the
        // UI the leave has ended, and mCurrentRoom is not cleared here.
        mRoomManager.leave(mCurrentRoom.getRoomId(), new NullRoomManagerListener(mListener){

            @Override
            public void onRoomLeaveSuccess(List<Membership> memberships) {
                Log.i(TAG, "in leave() onRoomLeaveSuccess()");
                aListener.onLeaveEnd();
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "in leave() onComplete()");
            }
            @Override
            public void onException(Exception exn) {
                Log.i(TAG, "in leave() onException()");
                aListener.onException(exn);
            }

            @Override
            public void onFailure(GarbevanNetError error) {
                Log.i(TAG, "in leave() onFailure()");
                aListener.onFailure(error);
            }
        });
    }

    public void internetMatchFindRoom(String except,
            int limit,
            final InternetMatchFindRoomActivityListener aListener) {
        // except and limit pass through with the user's grade id and the current lobby id, so
        // setCurrentLobby must come first.
        mRoomManager.find(except, limit, mCurrentUser.getGradeId(), mCurrentLobby.getId(), new NullRoomManagerListener(mListener){
            @Override
            public void onComplete() {

            }
            @Override
            public void onException(Exception exn) {
                aListener.onException(exn);
            }

            @Override
            public void onFailure(GarbevanNetError error) {
                aListener.onFailure(error);
            }

            @Override
            public void onRoomFindSuccess(List<Room> rooms) {
                aListener.onRoomFindResponse(rooms);
            }
        });
    }

    public void joinRoom(final InternetMatchJoinedRoomListener aListener) {
        // Joins the room already set through setCurrentRoom; on success its memberships are added
        // before onJoined.
        mRoomManager.join(mCurrentRoom.getRoomId(), new NullRoomManagerListener(mListener){
            @Override
            public void onComplete() {

            }
            @Override
            public void onException(Exception exn) {
                aListener.onException(exn);
            }

            @Override
            public void onFailure(GarbevanNetError error) {
                aListener.onFailure(error);
            }

            @Override
            public void onRoomJoinSuccess(List<Membership> memberships) {
                mCurrentRoom.addMembership(memberships);
                aListener.onJoined();
            }
        });
    }

    public void startPairing(PairingListener aListener) {
        // The listener is set before pairing starts. One pairing is started for each member of the
        // current room, each tied to the current session string.
        mUDPController.setListener(aListener);
        for (Peer peer : mCurrentRoom.getRoomMembers()) {
            mUDPController.startPairing(mSession, peer);
        }
    }


    public void setPairingListener(PairingListener aListener) {
        mUDPController.setListener(aListener);
    }

    // ManagerListener
    @Override
    public void onFailure(GarbevanNetError error) {
        // ManagerListener callbacks for requests made with this controller as listener, including
        // validation errors sent through notifyFailureAndCompletion(this, ...), all go to
        // mListener.
        mListener.onFailure(error);
    }

    @Override
    public void onException(Exception exn) {
        mListener.onException(exn);
    }

    /**
     * Called by switchListener after a device transfer and before the new session is adopted; the
     * session-create paths that report to this controller do not call it.
     */
    public void clearLocalCache() {
        // Clear achievements cache when user creates session
        mAchievementProxy.clear();

        // Clear postscore cache when user creates session
        Preferences.clearAllPostScore(mAppContext);
    }

    // SessionManagerListener
    @Override
    public void onSessionCreated(String session, User user, Game game) {

        // mIsLogin is set at the start, so isLogin-guarded calls from callbacks registered below
        // see a logged-in state; on the first session the managers built later in this method are
        // still null at this point.
        mCurrentUser = user;
        mCurrentGame = game;
        mSession = session;
        mIsLogin = true;

        // Cache current user and refresh validity
        Preferences.saveCurrentUserData(mAppContext, user);

        // The back channel always connects to the primary host and fixed port taken from Config.
        String host = Config.PRIMARY_HOST;
        int port = Config.TCP_BACKCHANNEL_PORT;

        // Create and start TCP backchannel.
        TCPEventObserver observer = new TCPEventObserver(session);
        // The room and match event handlers get listeners whose methods are all empty. They are
        // registered on the observer by class name.
        RoomEventHandler roomEventHandler = new RoomEventHandler();
        MatchEventHandler matchEventHandler = new MatchEventHandler();

        /*
         * Register handlers for each event type.
         */
        roomEventHandler.setListener(new RoomEventListener(){

            @Override
            public void onJoin() {
            }

            @Override
            public void onLeave() {
            }

            @Override
            public void onRemove() {
            }
        });
        matchEventHandler.setListener(new MatchEventListener(){

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
            }
        });
        /*
         * end of handlers registration.
         */
        observer.registerListener(RoomEventHandler.class.getName(), roomEventHandler);
        observer.registerListener(MatchEventHandler.class.getName(), matchEventHandler);
        observer.registerListener("inner", new TCPBackChannelListener(){

            @Override
            public void onConnect(TCPConnection conn) {
            }

            @Override
            public void onDisconnect() {
                // A dropped back channel counts as a lost session. Verification runs again only
                // while the device reports network; otherwise the connectivity receiver starts it
                // when the network returns.
                mIsLogin = false;
                mListener.onSessionLost();
                if (mIsConnecting == true) {
                    // re-do session verification
                    sessionVerify();
                }
            }

            @Override
            public void onError(String str) {
            }

            @Override
            public void onReceive(String str, TCPConnection conn) {
            }
        });

        // Turns back-channel events into UI and match calls; it is registered on the observer
        // under the key "parser".
        TCPEventParser tcpEventParser = new TCPEventParser();
        tcpEventParser.setTCPEventListener(new TCPEventListener() {

            @Override
            public void onUpdateJoinedUsers() {
                PNLog.i(LogFilter.TCPEvent, "TCP Event callback. onUpdateJoinedUsers");
                if (mRoomUpdateListener != null) {
                    mRoomUpdateListener.onUpdateRoomMembers();
                }
            }

            @Override
            public void onLeaveUser(Peer peerLeave) {
                PNLog.i(LogFilter.TCPEvent, "TCP Event callback. onLeaveUser");
            }

            @Override
            public void onJoinedUser(Peer peerJoined) {
                PNLog.i(LogFilter.TCPEvent, "TCP Event callback. onJoinedUser");
                // Adds the joined peer to the room set through setCurrentRoom.
                mCurrentRoom.addMembership(peerJoined);
            }

            @Override
            public void onMatchStart(final String matchID) {
                PNLog.i(LogFilter.TCPEvent, "onMatchStart(String value) value = " + matchID);
                // A null match id is ignored. Otherwise the match is started on the server, and
                // only success is logged.
                if (matchID != null) {
                    mMatchManager.start(matchID,
                            new NullMatchManagerListener(mListener) {

                        @Override
                        public void onMatchStartSuccess(Match match) {
                            Log.i(TAG, "onMatchStartSuccess!!");
                        }
                    });
                }
            }

            @Override
            public void onGameSessionStart() {
                mRoomUpdateListener.onMatchStarted();
            }

            @Override
            public void onMatchFinish(boolean isShowNotification, int changePoint, int newPoint) {
                PNLog.i(LogFilter.GameSessionListener, "*****************> onMatchFinish!!!!!!!");
                if (isShowNotification) {
                    String title = null;
                    String message = null;

                    // The sign of changePoint picks the text: +12 gives the up title and
                    // description, -5 the down pair, and 0 the same title with an empty message.
                    // changePoint is also passed to the notification.
                    if (changePoint > 0) {
                        title = mAppContext.getString(R.string.PN_FINISH_UP_TITLE);
                        message = mAppContext.getString(R.string.PN_FINISH_UP_DESCRIPTION);
                    } else if (changePoint < 0) {
                        title = mAppContext.getString(R.string.PN_FINISH_DOWN_TITLE);
                        message = mAppContext.getString(R.string.PN_FINISH_DOWN_DESCRIPTION);
                    } else if (changePoint == 0) {
                        title = mAppContext.getString(R.string.PN_FINISH_SAME_TITLE);
                        message = "";
                    }

                    // Show notification dialog
                    Drawable notificationIcon = mAppContext.getResources().getDrawable(R.drawable.pn_grade_icon_small);
                    mNotificationManager.show(notificationIcon, title, message, new Integer(changePoint));
                }
            }
        });
        observer.registerListener("parser", tcpEventParser);

        // Clean up old TCP backchannel.
        TCPEventObserver oldobs = (TCPEventObserver)TCPBackChannel.getObserver(observer.getClass().getName());
        if (oldobs != null) {
            oldobs.annul();
        }
        TCPBackChannel.removeAllObservers();
        TCPBackChannel.disconnect();

        // start TCP channel.
        TCPBackChannel.registerObserver(observer.getClass().getName(), observer);
        TCPBackChannel.open(host, port);

        /*
         * Setup UDP Service
         */
        if (mConfig.isInternetMatchEnabled()) {
            // UDP listeners are registered on the shared UDP service by class name, and NAT
            // checking starts with the new session string.
            UDPConnectionService svc = UDPConnectionService.getInstance();
            svc.registerListener(KeepNATTable.class.getName(), new KeepNATTable());

            // Launch NAT Keep Alive Packet
            mNATCheck = new NATCheck();
            svc.registerListener(NATCheck.class.getName(), mNATCheck);
            mNATCheck.startNatCheck(session);

            // Setup UDP Controller
            mUDPController = new UDPController(mConfig);
            svc.registerListener(UDPController.class.toString(), mUDPController);
        }

        // show login succeeded only if the user is not guest.
        if (mCurrentUser.isGuest() == false) {
            // show login.
            mNotificationManager.show(R.drawable.pn_notification_garbevan_icon, R.string.PN_LOGIN_Succeed, R.string.PN_LOGIN_Welcome_user, mCurrentUser.getUsername());
        }

        // Create other managers
        mUserManager = new UserManager(mHttpService, mSession);
        // Each session rebuilds these managers with the new session string, replacing any from an
        // earlier session. The achievement, leaderboard and match managers also get the game
        // secret.
        mTwitterManager = new TwitterManager(mHttpService, mSession);
        mGameManager = new GameManager(mHttpService, mSession);
        mAchievementManager = new AchievementManager(mHttpService, mSession, mConfig.gameSecret);
        mLeaderboardManager = new LeaderboardManager(mHttpService, mSession, mConfig.gameSecret);

        if (mConfig.isInternetMatchEnabled()) {
            mMatchManager = new MatchManager(mHttpService, mSession, mConfig.gameSecret);
            mRoomManager = new RoomManager(mHttpService, mSession);
        }

        // Verify twitter
        mTwitterManager.verify(new NullTwitterManagerListener(mListener){

            @Override
            public void onTwitterVerifySuccess(int id, String twitterAccount, String iconUrl, boolean isLinkTwitter) {
                mCurrentUser.setTwitterId(id);
                mCurrentUser.setTwitterAccount(twitterAccount);
                mCurrentUser.setIconUrl(iconUrl);
                mCurrentUser.setIsLinkTwitter(isLinkTwitter);
                mListener.onSessionCreated();
            }

            @Override
            public void onFailure(GarbevanNetError error) {

                // Ignore "not_linked" error ;)
                if ("not_linked".equals(error.code)){
                    mListener.onSessionCreated();
                } else {
                    // Unregistered error code
                    super.onFailure(error);
                }
            }
        });

        // Sync Achievements
        mAchievementProxy.fetch();
    }

    @Override
    public void onSessionDeleteSuccess() {
    }

    @Override
    public void onSessionVerifySuccess() {

        // Do nothing because the session is still verified.
    }

    @Override
    public void onComplete() {
    }

    /**
     * Re-checks the stored session after the network returns or the back channel drops. A valid
     * session is re-adopted through onSessionCreated when logged out, and an invalid or missing
     * one leads to a fresh session request.
     */
    private void sessionVerify() {

        SessionManagerListener listener = new NullSessionManagerListener(mListener) {

            @Override
            public void onSessionVerifySuccess()
            {
                // If still logged in, nothing is redone; otherwise the cached session, user and
                // game rebuild the back channel and the managers.
                if (mIsLogin == false) {
                    // Accommodate current session to onSessionCreate
                    GarbevanController.this.onSessionCreated(mSession, mCurrentUser, mCurrentGame);
                }
            }

            @Override
            public void onFailure(GarbevanNetError error)
            {
                // onSessionLost is reported only when the flag was still set, so it is not
                // repeated after the receiver or the back channel has already reported the loss.
                if (mIsLogin == true) {
                    mIsLogin = false;
                    mListener.onSessionLost();
                }
                // re-create session
                mSessionManager.create(GarbevanController.this);
            }

            @Override
            public void onException(Exception exn) {
                // Exceptions are only logged; no new session is requested in this case.
                Log.e(TAG, String.format("sessionVerify.onException:: %s", exn.toString()));

            }
        };

        // By default, delegate to onFailure to re-create session.
        if (mSession == null) {
            // With no session yet, onFailure(null) goes straight to a new session request, and the
            // null error is never read on that path.
            listener.onFailure(null);

        } else {

            // Delegate it to SessionManager
            mSessionManager.verify(mSession, listener);
        }
    }

    public Config getConfig() {
        return mConfig;
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    public boolean isDeviceConnected() {
        return mIsConnecting;
    }

    public boolean updateDeviceConnectionState() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // Connected here means only that getActiveNetworkInfo returned a non-null value.
        mIsConnecting = info != null ? true : false;
        return mIsConnecting;
    }

    public String getSession() {
        return mSession;
    }

    public void setCurrentLobby(Lobby lobby) {
        mCurrentLobby = lobby;
    }

    public Lobby getCurrentLobby() {
        return mCurrentLobby;
    }

    public void setCurrentRoom(Room room) {
        // Needs mUDPController, which exists only after a session has been created with internet
        // match enabled.
        mUDPController.setCurrentRoom(room);

        // register the GameSession as a listener on UDPConnectionService
        UDPConnectionService svc = UDPConnectionService.getInstance();
        // The room's game session is registered on the UDP service under its class name, and this
        // controller becomes its listener and rematch listener before mCurrentRoom is switched.
        svc.registerListener(room.gameSession.getClass().getName(), room.gameSession);
        room.gameSession.registerListener(this.getClass().toString(), this);
        room.gameSession.setRematchListener(this);

        mCurrentRoom = room;
    }

    public Room getCurrentRoom() {
        return mCurrentRoom;
    }

    public void setRoomListener(InternetMatchJoinedRoomListener listener) {
        mRoomListener = listener;
    }

    public NATCheck getNatCheck() {
        return mNATCheck;
    }

    public Game getCurrentGame() {
        return mCurrentGame;
    }

    public void setGameSessionListener(GameSessionListener gameSessionListener) {
        this.mGameSessionListener = gameSessionListener;
    }

    public void setRoomUpdateListener(RoomUpdateListener aListener) {
        mRoomUpdateListener = aListener;

        // RoomUpdateListener を NearbyManager に引き渡す。
        if (mNearbyManager != null) {
            mNearbyManager.setRoomUpdateListener(aListener);
        }
    }

    public void rematchOk() {
        mRoomUpdateListener.onRematchOk();
    }

    public void rematchCancel() {
        mRoomUpdateListener.onRematchCancel();
    }

    public void waitForRematch() {
        Room room = GarbevanController.getInstance().getCurrentRoom();

        // Delegates to the current room's game session, which is reached through getInstance
        // rather than this.
        room.gameSession.waitForRematch(20);
    }

    public boolean isShowRematchDialog() {
        // True when the rematch table holds one entry for every member but one: a four-member room
        // with three entries gives 4 - 1 == 3, so the result is true.
        return mCurrentRoom.getMaxMemberNum() - 1 == mCurrentRoom.gameSession.getRematchTableSize();
    }

    public Session getGameSession() {
        return session;
    }


    @Override
    public void onLeaveUser(User user) {
    }

    @Override
    public void onShowRematchDialog() {
        if (mRoomUpdateListener != null) {
            mRoomUpdateListener.onShowRematchDialog();
        }
    }

    @Override
    public void onDecidedRematchResult(List<Peer> newPeers) {
    }

    @Override
    public void onFinishGameSession(GameSet gameSet) {
        // report the game set results to MatchManager/finish
        List<String> users = new ArrayList<String>(0);
        List<Integer> gradePoints = new ArrayList<Integer>(0);
        List<Long> scores = new ArrayList<Long>(0);

        Hashtable<String, Integer> pointMap =  gameSet.pointMap;
        Hashtable<String, Long> scoreMap = gameSet.scoremap;

        // Users and grade points are appended together in pointMap's key order, which Hashtable
        // does not define. A score is added only when it is nonzero: points {a:3, b:-3} with
        // scores {a:100, b:0} give users [a, b], gradePoints [3, -3] and scores [100], in some
        // order.
        Set<String> keys = pointMap.keySet();
        for (String key : keys) {
            if (pointMap != null && pointMap.size() != 0) {
                int point = pointMap.get(key).intValue();
                users.add(key);
                gradePoints.add(point);
            }

            if (scoreMap != null && scoreMap.size() != 0) {
                long score = scoreMap.get(key).longValue();
                if (score != 0) {
                    scores.add(score);
                }
            }
        }

        // Results are reported against the current room's id, and the outcome goes only to the
        // default match listener.
        mMatchManager.finish(mCurrentRoom.getRoomId(), users, gradePoints, scores, new NullMatchManagerListener(mListener));
    }

    /**
     * A rematch starts a server match keyed by the room id, whereas the back-channel onMatchStart
     * path uses the match id carried by the event.
     */
    @Override
    public void onRematchStart() {
        // Matchのスタートを呼ぶ
        mMatchManager.start(mCurrentRoom.getRoomId(), new NullMatchManagerListener(mListener) {
            @Override
            public void onMatchStartSuccess(Match match) {
                Log.i(TAG, "onMatchStartSuccess!!");
            }
        });
    }

    @Override
    public void onUpdateJoinedUsers(List<User> users) {
        mRoomUpdateListener.onUpdateRoomMembers();
    }

    @Override
    public void onUnlock() {
        // Unlocks the current room on the server; the result reaches only the default room
        // listener.
        mRoomManager.unlock(mCurrentRoom.getRoomId(), new NullRoomManagerListener(mListener));
    }

    @Override
    public void onAvailable(Session session)
    {
        PNLog.i(LogFilter.GameSessionListener, "GarbevanController:onAvailable(GameSession gameSession)");

        // Stored for getGameSession before being forwarded to the game listener.
        this.session = session;
        this.mGameSessionListener.onAvailable(session);
    }
    @Override
    public void onDisconnect(Session session, Peer peer)
    {
        PNLog.i(LogFilter.GameSessionListener, "GarbevanController:onDisconnect(GameSession gameSession, Peer peer)");

        this.mGameSessionListener.onDisconnect(session,peer);
    }

    @Override
    public void onFail(Session session, Peer peer, String message)
    {
        PNLog.i(LogFilter.GameSessionListener, "GarbevanController:onFail(GameSession gameSession, Peer peer, String message)");


        // This one message text goes to the room UI's timeout callback and is not forwarded to the
        // game listener; every other failure, including a null message, is forwarded.
        if (message != null && message.equals("Synchronous processing timeout.")) {
            mRoomUpdateListener.onSynchronousProcessingTimeout();
        } else {
            this.mGameSessionListener.onFail(session, peer, message);
        }
    }

    @Override
    public void onReceive(Session session, byte[] data, Peer from)
    {
        PNLog.i(LogFilter.GameSessionListener, "GarbevanController:onReceive(GameSession gameSession, byte[] data, Peer from)");

        this.mGameSessionListener.onReceive(session, data, from);
    }

    @Override
    public void onRestart(Session session)
    {
        PNLog.i(LogFilter.GameSessionListener, "GarbevanController:onRestart(GameSession gameSession)");

        // The game listener hears of the restart first, then the room UI gets onGameStart, the
        // same order onStart below uses.
        this.mGameSessionListener.onRestart(session);
        if (mRoomUpdateListener != null) {
            mRoomUpdateListener.onGameStart();
        }
    }

    @Override
    public void onStart(Session session)
    {
        PNLog.i(LogFilter.GameSessionListener, "GarbevanController:onStart(GameSession gameSession) gameSessionListener = " + this.mGameSessionListener);

        this.mGameSessionListener.onStart(session);
        Log.i(TAG, "session="+session);
        if (mRoomUpdateListener != null) {
            Log.i(TAG, "onStart(Session): mRoomUpdateListener="+mRoomUpdateListener);
            mRoomUpdateListener.onGameStart();
        }
    }

}
