/*
 * Routes the game's social features through a static activity and controller pair that setActivity
 * stores once: leaderboard posts, achievement unlocks, tweets and dashboard launches all go to
 * that activity. Per-leaderboard values are read from a cached Rank list, which
 * fetchAllLeaderboardsRank fills. Additive leaderboards are posted as running totals, built from
 * that cache plus a locally stored value. sjUnlockAchievementResult chains these posts with
 * threshold checks and gathers newly earned achievements into one unlock call. Campaign round data
 * is fetched over HTTP, or filled with fixed debug values, and kept in GameContext's request map,
 * where typed getters read it back; round and challenge counters live in Preferences under
 * leaderboard-id keys.
 */
package garbevan.suumojump.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.garbevan.Achievement;
import com.garbevan.GarbevanActivity;
import com.garbevan.GarbevanController;
import com.garbevan.Rank;
import com.garbevan.User;
import com.garbevan.api.util.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import garbevan.suumojump.GameActivity;
import garbevan.suumojump.GameContext;
import garbevan.suumojump.R;

public class GarbevanUtil {
    
    // Garbevan
    // Leaderboard UID list
	public static final int LUID_COOPPLANET_ROUND = 101;
	/**
	 * These ids serve here only as Preferences keys (round, round clear, pending challenge count)
	 * and are never passed to postScore.
	 */
	public static final int LUID_COOPPLANET_ROUND_CLEAR = 102;
	public static final int LUID_CHALLENGE_CLEAR = 103;
    // Leaderboard UID list Final
	public static final int LUID_HIGHSCORE	  = 44; //ハイスコア
	/**
	 * Ids in this group are both the lookup key for getHeightScoreRequest's scan of the cached
	 * ranks and the id sent with postScore.
	 */
	public static final int LUID_VERSUS		  = 45; //対戦数
	public static final int LUID_WINNER		  = 46; //勝利数
	public static final int LUID_JEWEL 		  = 47; //獲得チャイ
	public static final int LUID_DISTANCE	  = 67; //合計距離
	public static final int LUID_CHALLENGE	  = 7;  //チャレンジ数
	
    // Achievement UID list
	public static final int AUID_ARRIVAL_LV1 = 101;
	/**
	 * Every AUID is resolved by comparing it with Achievement.getAchievementId in the fetched
	 * list; an id with no matching entry is ignored.
	 */
	public static final int AUID_ARRIVAL_LV2 = 102;
	public static final int AUID_ARRIVAL_LV3 = 103;
	public static final int AUID_ARRIVAL_LV4 = 104;
	public static final int AUID_ARRIVAL_LV5 = 105;
	public static final int AUID_VERSUS_FIRST = 106;
	public static final int AUID_VERSUS_NUM10 = 107;
	public static final int AUID_VERSUS_NUM100 = 108;
	public static final int AUID_WIN_FIRST = 109;
	public static final int AUID_WIN_NUM10 = 110;
	public static final int AUID_WIN_NUM100 = 111;
	public static final int AUID_LOSE_FIRST = 112;
	public static final int AUID_LOSE_NUM10 = 113;
	public static final int AUID_JEWEL_GET = 114;
	public static final int AUID_JEWEL_GET10 = 115;
	public static final int AUID_JEWEL_GET100 = 116;
	public static final int AUID_TWEET_FIRST = 117;
	public static final int AUID_DISTANCE_LV1 = 118;
	public static final int AUID_DISTANCE_LV2 = 119;
	public static final int AUID_DISTANCE_LV3 = 120;
	public static final int AUID_CHALLNEGEMODE_CLEAR = 365;
	public static final int AUID_ZOROME = 384;
	public static final int AUID_HARF = 385;
	
	/**
	 * When true, isLoginRequest and isTwitterLinkedRequest report true without asking the
	 * platform.
	 */
	private static boolean _isDebug = false;
    /**
     * Both are assigned only by setActivity, and most methods below dereference them without a
     * null check, so setActivity must run first.
     */
    private static GarbevanActivity _activity = null;
    private static GarbevanController _garbevan = null;
    
    /**
     * Staging and release read the same system property, so setting it points both at one server;
     * only the defaults differ.
     */
    private static final String s_httpDomainURL_STAGING = System.getProperty("suumojump.gameServer", "http://staging.game-server.example");
    private static final String s_httpDomainURL_RELEASE = System.getProperty("suumojump.gameServer", "http://game-server.example");
    
    private static final String S_SOUND_DIRECTORY = "/sdcard/test/sjsounds";
    /**
     * The image URL ends with an "/android/" segment, while the BGM URL is the bare base.
     */
    private static final String S_IMG_DOWNLOAD_URL = System.getProperty("suumojump.imageServer", "http://203.0.113.10") + "/android/";
    private static final String S_IMG_DIRECTORY = "/sdcard/test/sjimages";
    private static final String S_BGM_DOWNLOAD_URL = System.getProperty("suumojump.imageServer", "http://203.0.113.10");

    public static void setActivity(GarbevanActivity activity, GarbevanController garbevan) {
        _activity = activity;
        _garbevan = garbevan;
    }
    
    public static GarbevanActivity getActivity() {
        return _activity;
    }
    
    /**
     * The choice is made on every call, so a change to GameContext's staging flag applies to the
     * next request.
     */
    public static String s_httpDomainURL() {
        return GameContext.DEBUG_SERVER_STAGING() ? s_httpDomainURL_STAGING : s_httpDomainURL_RELEASE;
    }

    //
    // resource path
    //
    public static String BGM_DOWNLOAD_URL(){
    	return S_BGM_DOWNLOAD_URL;
    }
    public static String SOUND_DIRECTORY(){
    	return S_SOUND_DIRECTORY;
    }
    public static String IMG_DOWNLOAD_URL(){
    	return S_IMG_DOWNLOAD_URL;
    }
    public static String IMG_DIRECTORY(){
    	// Before setActivity this is an empty string; afterwards it is the app's private files
    	// directory plus "/sjimages", not S_IMG_DIRECTORY.
    	Context con = _activity;
    	String s_imgDir = (con==null? "" : con.getFilesDir().getPath() + "/sjimages");
		return s_imgDir;
    }

    // -------------------------------------------------------------

    public static void launchDashboardRequest(){
        if(GameActivity.isDebuggable()){
            Log.d("launchDashboardRequest","launchDashboardRequest called");
        }
        _activity.launchDashboard();
    }

    /**
     * Never returns null: a missing user and a null username both become "".
     */
    public static String getUserNameRequest(){
        User user = _garbevan.getCurrentUser();
        if(user==null){
            return "";
        }else{
            String userName = user.getUsername();
            if(userName==null){
                return "";
            }
            return userName;
        }
    }

    public static boolean isLoginRequest() {
        if(_isDebug){
            return true;
        }else{
            return _garbevan.isLogin();
        }
    }
    
    public static void launchDashboardWithLeaderboardsRequest(){
        if(GameActivity.isDebuggable()){
            Log.d("launchDashboardWithLeaderboardsRequest","launchDashboardWithLeaderboardsRequest called");
        }
        _activity.launchDashboard(1);
    }

    public static boolean isTwitterLinkedRequest(){
        if(_isDebug){
            return true;
        }else{
            return _activity.isTwitterLinked();
        }
    }
    
    public static void postTweetRequest(String tweet){
        Log.i("postTweetRequest",tweet);
        // Uses the controller singleton, not the _garbevan field set by setActivity.
        GarbevanController.getInstance().sayInTwitter(tweet);
    }
    
    
    /**
     * Cached ranks, null until a fetch completes; volatile so that a write from another thread is
     * seen by the wait loop in fetchAllLeaderboardsRank.
     */
    public static volatile List<Rank> leaderboards = null;
    public static void fetchAllLeaderboardsRank(){
        // 非同期処理なのでブロックするまで待機する
        leaderboards=null;
        _activity.fetchAllLeaderboardsRank(); 
        while(leaderboards==null){}
    }
    
    /**
     * Linear scan where the last matching entry wins; 0 if the cache is null or has no match.
     * Example: ranks for 44 (900) and 67 (12000) give 12000 for LUID_DISTANCE.
     */
    public static long getHeightScoreRequest(int leaderboardId){
        long score = 0;
        if(leaderboards!=null){
            for (Rank lb : leaderboards) {
                if(lb!=null && lb.getLeaderboardId()==leaderboardId){
                    score = lb.getScore();
                }
            }
        }
        
        if(GameActivity.isDebuggable()){
            String leaderboardIdStr = String.valueOf(leaderboardId);
            Log.d("getHeightScoreRequest","getHeightScoreRequest called : "+leaderboardIdStr+" score :" + String.valueOf(score));
        }
        
        return score;
    }
    
    public static void postScoreRequest(long score,int leaderboardId){
        if(GameActivity.isDebuggable()){
            Log.d("postScoreRequest","postScoreRequest called : id "+String.valueOf(leaderboardId)+" score : "+ String.valueOf(score));
        }
        _activity.postScore(score, leaderboardId);
    }
    
    public static void postScoreRequest(long score,int leaderboardId,boolean delta){        
        if(GameActivity.isDebuggable()){
            Log.d("postScoreRequestDelta","postScoreRequestDelta called : id "+String.valueOf(leaderboardId)+" score : "+ String.valueOf(score));
        }
        
        // Delta mode turns an increment into an absolute total. The stored value is read before
        // savePostScore records the new delta, then max(stored, server) + delta is posted: stored
        // 300, server 500, delta 40 posts 540. Without a non-empty rank cache only the delta is
        // stored.
        if(delta){
            String leaderboardIdStr = String.valueOf(leaderboardId);            
            long localScore = Preferences.getPostScore(_activity.getApplicationContext(), leaderboardIdStr, 0);
            // type をdeltaで保存しておく
            Preferences.savePostScore(_activity.getApplicationContext(), score, leaderboardIdStr, delta);
            if(leaderboards!=null&&!leaderboards.isEmpty()){
                long serverScore = getHeightScoreRequest(leaderboardId);
                score += Math.max(localScore,serverScore);
            }else{
                return ; // scoreは保存されているので、あとでpostする
            }
        }
        // 正常submitなのでpostする 
        _activity.postScore(score, leaderboardId,false);
    }
    
    
    /**
     * Each call asks the activity again; the sj* helpers inspect the returned list's isUnlocked
     * flags.
     */
    public static List<Achievement> allAchievementsRequest(){
        return _activity.fetchAchievements();
    }
    
    public static void unlockAchievementRequest(Achievement achievement) {
        if(GameActivity.isDebuggable()){
            Log.d("unlockAchievementsRequest","unlockAchievementsRequest called : title "+ achievement.getTitle());
        }
        _activity.unlockAchievement(achievement);
    }
    
    /**
     * Titles are logged only in debuggable builds; the whole list goes to the activity in one
     * call.
     */
    public static void unlockAchievementsRequest(List<Achievement> achievements) {
        if(GameActivity.isDebuggable()){        
            for (Achievement ach : achievements) {
                Log.d("unlockAchievementsRequest","unlockAchievementsRequest called : title "+ ach.getTitle());
            }
        }
        _activity.unlockAchievements(achievements);
    }
    
    public static void sjPostTweetRequest(long jewel,long score,long heightScore, boolean isChallengeClear ) {
        GameContext gameContext = GameContext.getInstance();
        Resources res = gameContext.getResources();
        String tweet;
        // Challenge clear takes precedence; a record needs score strictly above heightScore, so a
        // tie uses the plain format. Example: 1200 against 1000 picks the new-record format with
        // jewel and score.
        if(isChallengeClear)
        {
            // チャレンジモードのクリアは別枠で扱う
            String format = res.getText(R.string.twitter_format_challenge_mode_clear).toString();
            tweet = String.format(format,score);        
        }
        else if(score>heightScore){
            String format = res.getText(R.string.twitter_format_new_record).toString();
            tweet = String.format(format,jewel,score);        
        }else{
            String format = res.getText(R.string.twitter_format).toString();
            tweet = String.format(format,jewel,score,heightScore);
        }
        // Every tweet also tries AUID_TWEET_FIRST, which sjUnlockAchievement skips once it is
        // unlocked.
        postTweetRequest(tweet);
        //チュートリアル用アチーブメント
        sjUnlockAchievement(GarbevanUtil.AUID_TWEET_FIRST);
    }
    
    /**
     * 協力プラネットの結果をつぶやくメソッド
     *
     * @param add 獲得量
     * @param dis 距離
     * @param goal 目標距離
     * @param timeRem 残り時間(秒)
     * @param fromTitle タイトル画面からつぶやく場合true
     */
    
    public static void sjPostTweetRequest_CoopPlanet(long add,long dis,long goal,long timeRem, boolean fromTitle ) {
        GameContext gameContext = GameContext.getInstance();
        Resources res = gameContext.getResources();
        dis = Math.min(Math.max(dis,0),goal);                       /// 距離は 0~goal
        long num = (long)Math.min(Math.max(timeRem,0.0f),5999999.0f);// 秒は 0~5999999
        // Builds HHH:MM:SS one digit at a time, keeping only the last three hour digits. Example:
        // 3725 seconds is 1 h 2 min 5 s, giving "001:02:05".
        String p_time = String.format("%d%d%d:%d%d:%d%d",
                (num/100/60/60)%10,
                (num/10 /60/60)%10,
                (num    /60/60)%10,
                (num/60%60)/10 %6,
                (num/60%60)    %10,
                (num    %60)/10 %6,
                (num       )    %10
                );
        
        String tweet;
        // The title-screen text carries distance and time only; the result text adds the gained
        // amount first.
        if(fromTitle)
        {
            String format = res.getText(R.string.twitter_format_coop_planet_title).toString();
            tweet = String.format(format,dis,p_time);        
        }
        else
        {
            String format = res.getText(R.string.twitter_format_coop_planet_result).toString();
            tweet = String.format(format,add,dis,p_time);
        }
        postTweetRequest(tweet);
        //チュートリアル用アチーブメント
        sjUnlockAchievement(GarbevanUtil.AUID_TWEET_FIRST);
    }

    public static long sjGetHightScore(){
        return getHeightScoreRequest(LUID_HIGHSCORE);
    }
    
    public static long sjGetDistance(){
        return getHeightScoreRequest(LUID_DISTANCE);
    }
    
    public static long sjGetJewel(){
        return getHeightScoreRequest(LUID_JEWEL);
    }

    public static long sjGetChallenge(){
        return getHeightScoreRequest(LUID_CHALLENGE);
    }
    
    /**
     * High score and challenge count post absolute values, while distance and jewel go through
     * delta mode.
     */
    public static void sjPostHeightScore(long score){
        postScoreRequest(score, LUID_HIGHSCORE);
    }
    
    public static void sjAddDistance(long score){
        postScoreRequest(score, LUID_DISTANCE, true);
    }
    
    public static void sjAddJewel(long jewel){
        postScoreRequest(jewel, LUID_JEWEL, true);
    }

    public static void sjAddChallenge(long score){
        postScoreRequest(score, LUID_CHALLENGE);
    }

    public static void sjUnlockAchievementResult(long jewel,long score,long heightScore){

        //再取得しないとunlocked情報がないため、ここでfetch
        //アチーブメントのlist取得
        List<Achievement> allAchievements = allAchievementsRequest();
        List<Achievement> unlockAchievements = new ArrayList<Achievement>();

        // The high score is posted only when it is beaten; distance and jewel are always added
        // before the threshold checks read the cache.
        if(score > heightScore )
        {
        	sjPostHeightScore(score);
        }

    	// 最新の結果をLBとして保存
        sjAddDistance(score);
    	sjAddJewel(jewel);

        boolean f = false;
        
        if(f && GarbevanUtil.isLoginRequest()){
            GarbevanUtil.postScoreRequest(1,GarbevanUtil.LUID_VERSUS    ,true); //対戦数 +1
            if(f) GarbevanUtil.postScoreRequest(1,GarbevanUtil.LUID_WINNER    ,true); // 勝利数 +1
            
            long versus = GarbevanUtil.getHeightScoreRequest(GarbevanUtil.LUID_VERSUS);
            if(versus>=1){
                sjGetUnockedAchievements(GarbevanUtil.AUID_VERSUS_FIRST,allAchievements,unlockAchievements);
            }
            if(versus>=10){
                sjGetUnockedAchievements(GarbevanUtil.AUID_VERSUS_NUM10,allAchievements,unlockAchievements);
            }
            if(versus>=100){
                sjGetUnockedAchievements(GarbevanUtil.AUID_VERSUS_NUM100,allAchievements,unlockAchievements);
            }
            long win = GarbevanUtil.getHeightScoreRequest(GarbevanUtil.LUID_WINNER);
            if(win>=1){
                sjGetUnockedAchievements(GarbevanUtil.AUID_WIN_FIRST,allAchievements,unlockAchievements);
            }
            if(win>=10){
                sjGetUnockedAchievements(GarbevanUtil.AUID_WIN_NUM10,allAchievements,unlockAchievements);
            }
            if(win>=100){
                sjGetUnockedAchievements(GarbevanUtil.AUID_WIN_NUM100,allAchievements,unlockAchievements);
            }
            if(versus-win>=1){
                sjGetUnockedAchievements(GarbevanUtil.AUID_LOSE_FIRST,allAchievements,unlockAchievements);
            }
            if(versus-win>=10){
                sjGetUnockedAchievements(GarbevanUtil.AUID_LOSE_NUM10,allAchievements,unlockAchievements);
            }
        }
        // Each tier that is reached and still locked is appended, so one result can add several
        // tiers. Example: a jewel total of 150 appends both the 10 and 100 tiers if neither is
        // unlocked.
        long numJewel = GarbevanUtil.sjGetJewel();
        if(numJewel>=10){
            sjGetUnockedAchievements(GarbevanUtil.AUID_JEWEL_GET10,allAchievements,unlockAchievements);
        }
        if(numJewel>=100){
            sjGetUnockedAchievements(GarbevanUtil.AUID_JEWEL_GET100,allAchievements,unlockAchievements);
        }
        long numDistance = GarbevanUtil.sjGetDistance();
        if(numDistance>=10000){
            sjGetUnockedAchievements(GarbevanUtil.AUID_DISTANCE_LV1,allAchievements,unlockAchievements);
        }
        if(numDistance>=50000){
            sjGetUnockedAchievements(GarbevanUtil.AUID_DISTANCE_LV2,allAchievements,unlockAchievements);
        }
        if(numDistance>=100000){
            sjGetUnockedAchievements(GarbevanUtil.AUID_DISTANCE_LV3,allAchievements,unlockAchievements);
        }
        //隠しアチーブメント
        int m_nowNum = GarbevanUtil.HttpGetParamInteger_current_total_distance();
        boolean juel = false;
        if((m_nowNum + score) == 7777){
            sjGetUnockedAchievements(GarbevanUtil.AUID_ZOROME,allAchievements,unlockAchievements);
            // The 100-jewel bonus needs the achievement to have actually been appended, i.e. still
            // locked, so a repeat hit adds nothing.
            for(Achievement ach:unlockAchievements){
                if(ach.getAchievementId()==GarbevanUtil.AUID_ZOROME){
                    juel = true;
                }
            }
        }
        if(juel){
        	sjAddJewel(100);
        }
        
        boolean harf = false;
        // Same rule for the second exact total: the bonus is paid only on a fresh unlock.
        if((m_nowNum + score) == 5000){
            sjGetUnockedAchievements(GarbevanUtil.AUID_HARF,allAchievements,unlockAchievements);
            for(Achievement ach:unlockAchievements){
                if(ach.getAchievementId()==GarbevanUtil.AUID_HARF){
                    harf = true;
                }
            }
        }
        if(harf){
        	sjAddJewel(100);
        }
        
        // チャレンジモードクリアのアチーブメント
        if(GameContext.getInstance().getPlayMode() == 2 && GameContext.getInstance().isChallengeClear()) {
            // Needs play mode 2 and GameContext's challenge-clear flag together.
            sjGetUnockedAchievements(GarbevanUtil.AUID_CHALLNEGEMODE_CLEAR,allAchievements,unlockAchievements);
        }
        
        if(!unlockAchievements.isEmpty()){
            // 新規獲得したアチーブメントのみunlockAchivementRequest
            GarbevanUtil.unlockAchievementsRequest(unlockAchievements);
        }
    }
    
    /**
     * Stops at the first entry with the id and appends it only if still locked. It returns the
     * same list it was given, now mutated.
     */
    private static List<Achievement> sjGetUnockedAchievements(int AUID,List<Achievement> allAchievements, List<Achievement> unlockAchievements){
        for (Achievement ach : allAchievements) {
            if(AUID!=ach.getAchievementId()) continue;
        	boolean f = !ach.isUnlocked();
            if (f) unlockAchievements.add(ach);
            break;
        }
        return unlockAchievements;
    }
    
    
    /**
     * Fetches the full list per call and unlocks at most one entry; unknown or already-unlocked
     * ids do nothing.
     */
    public static void sjUnlockAchievement(int AUID) {
        List<Achievement> allAchievements = allAchievementsRequest();
        for (Achievement ach : allAchievements) {
            if(AUID!=ach.getAchievementId()) continue;
            if (!ach.isUnlocked()) {
                unlockAchievementRequest(ach);
            }
            break;
        }
    }

    // --------------------------

    //  新しい試合情報を取得
		
    public static void HttpReqGetRoundInfo() {
		// With constant debug values, no request is made and fixed numbers are stored instead.
		if (GameContext.isDebugConstHttpValue()) {
			GarbevanUtil.HttpReqGetRoundInfo_();
		} else {
			String test = s_httpDomainURL() + "/campaign/show"
					+ "?session=" + GarbevanUtil._garbevan.getSession();
			String getRequest = HttpUtil.getRequest(test);
			try {
				// Keys are stored in this order; a missing field throws and stops the sequence,
				// leaving earlier keys stored and the timestamp unchanged.
				JSONObject jsonObj = new JSONObject(getRequest);
	            GameContext.getInstance().getRequestMap().put("time_limit"				, jsonObj.getInt("time_limit"));
	            GameContext.getInstance().getRequestMap().put("goal_distance"			, jsonObj.getInt("goal_distance"));
	            GameContext.getInstance().getRequestMap().put("round_id"				, jsonObj.getInt("round_id"));
	            GameContext.getInstance().getRequestMap().put("current_total_distance"	, jsonObj.getInt("current_total_distance"));
	            // Local fetch time in milliseconds, boxed as Long, from which
	            // HttpGetParamInteger_time_limit counts down.
	            GameContext.getInstance().getRequestMap().put("time_limit_timestamp"	, System.currentTimeMillis());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
	
	private static void HttpReqGetRoundInfo_() {
		// デバッグ値 本番と同様のフローにする
        // 残り時間
        GameContext.getInstance().getRequestMap().put("time_limit"				, 65325);
        // 目標距離
        GameContext.getInstance().getRequestMap().put("goal_distance"			, 5498126);
        // ラウンドID
        GameContext.getInstance().getRequestMap().put("round_id"				, 2);
        // 現在の合計距離
        GameContext.getInstance().getRequestMap().put("current_total_distance"	, 6666);
        GameContext.getInstance().getRequestMap().put("time_limit_timestamp"	, System.currentTimeMillis());
	}
	

    //  ラウンド結果を取得（デバッグ値）
	private static void HttpReqGetRoundResult_(int roundId) {
        GameContext.getInstance().getRequestMap().put("reached"            	, true);
	}
	/**
	 * Returns 0 for a missing map or key; a stored value must be an Integer, as boxed getInt
	 * results are, or the cast throws ClassCastException.
	 */
	private static int HttpGetParamInteger(String key) 	{
        Map<String, Object> requestMap = GameContext.getInstance().getRequestMap();
        if(requestMap == null)
        {
            return 0;
        }
        Object o = requestMap.get(key);
        if(o == null) return 0;
        return ((Integer)o).intValue();
	}
	
	public static int HttpGetParamInteger_time_limit() 	{
        Map<String, Object> requestMap = GameContext.getInstance().getRequestMap();
        if(requestMap == null)
        {
            return 0;
        }
        // Without a fetch timestamp the limit reads 0, even when time_limit is stored.
        Object o = requestMap.get("time_limit_timestamp");
        if(o == null) return 0;
        long timestamp = ((Long)o).longValue();
        int time_limit = GarbevanUtil.HttpGetParamInteger("time_limit");
        // Remaining seconds are the fetched limit minus whole seconds elapsed, clamped to
        // 0..5999999. Example: a limit of 65325 fetched 25.9 s ago gives 65300.
        time_limit = (int)Math.min(Math.max(time_limit - (int)((System.currentTimeMillis() - timestamp)/1000) ,0),5999999);
        
		return time_limit;
	}

	public static int HttpGetParamInteger_goal_distance() 	{
		return GarbevanUtil.HttpGetParamInteger("goal_distance");
	}

	public static int HttpGetParamInteger_round_id() 	{
		return GarbevanUtil.HttpGetParamInteger("round_id");
	}

	public static int HttpGetParamInteger_current_total_distance() 	{
		return GarbevanUtil.HttpGetParamInteger("current_total_distance");
	}

	/**
	 * False when the map or key is missing; a stored value must be a Boolean.
	 */
	public static boolean HttpGetParamInteger_reached() 	{
        Map<String, Object> requestMap = GameContext.getInstance().getRequestMap();
        if(requestMap == null)
        {
            return false;
        }
        Object o = requestMap.get("reached");
        if(o == null) return false;
        return ((Boolean)o).booleanValue();
	}
	
	// スコアをサーバへ送信
	public static void HttpReqPostScore(int roundId, long jet_score) {
		if (GameContext.isDebugConstHttpValue()) {
			
		} else {
			String test = s_httpDomainURL() 
						+ "/campaign/post_score";
			// Session, round id and score are passed as one query-style string, separately from
			// the URL.
			String test2 = "session=" + GarbevanUtil._garbevan.getSession() 
						+ "&round_id=" + roundId
						+ "&score=" + jet_score;
			HttpUtil.sendRequest(test, test2);
		}
	}

	// ラウンド結果を取得（達成しているかをboolean値で受け取る）
	public static void HttpReqGetRoundResult(int roundId) {
		if (GameContext.isDebugConstHttpValue()) {
			GarbevanUtil.HttpReqGetRoundResult_(roundId);
		} else {
			String test = s_httpDomainURL() 
						+ "/campaign/latest_result"	
						+ "?session="	 + GarbevanUtil._garbevan.getSession()
						+ "&round_id=" + roundId;
			String getRequest = HttpUtil.getRequest(test);
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(getRequest);
	            GameContext.getInstance().getRequestMap().put("reached", jsonObj.getBoolean("reached"));
			} catch (JSONException e) {
				// On a bad reply the old flag is dropped, so HttpGetParamInteger_reached returns
				// false instead of a stale result.
				Map<String, Object> requestMap = GameContext.getInstance().getRequestMap();
				if (requestMap != null) {
					requestMap.remove("reached");
				}
				e.printStackTrace();
			}	
		}
    }

	//-----------------------------------------------------------------------------------
	public static void setRound(int num) {
		// ラウンド
		Preferences.savePostScore(GarbevanUtil._activity, num
				, String.valueOf(LUID_COOPPLANET_ROUND)
				, false);
	}

	/**
	 * -1 is the fallback when no round has been stored under LUID_COOPPLANET_ROUND's key.
	 */
	public static int getRound() {
		// ラウンド
		return (int)Preferences.getPostScore(GarbevanUtil._activity
				, String.valueOf(LUID_COOPPLANET_ROUND)
				, -1);
	}
	
	//
	public static void setRoundClear(int num) {
		// クリア
		Preferences.savePostScore(GarbevanUtil._activity, num
				, String.valueOf(LUID_COOPPLANET_ROUND_CLEAR)
				, false);
	}
	
	/**
	 * Round clear falls back to 0 rather than -1.
	 */
	public static int getRoundClear() {
		// クリア
		return (int)Preferences.getPostScore(GarbevanUtil._activity
				, String.valueOf(LUID_COOPPLANET_ROUND_CLEAR)
				,0);
	}

	// ローカルにチャレンジモードの回数を記録
   
	public static void AddChallengeNum(int num) {
        int lc_challenge = (int) Preferences.getPostScore(_activity, String.valueOf(LUID_CHALLENGE_CLEAR), 0);//local
        // Localは回数を加算し、Serverは直接Plusする  
        if(isLoginRequest()){
            // Logged in: the server value plus num plus the pending local count is posted as an
            // absolute score, and the local count resets. Example: server 5, local 2 and num 1
            // post 8 and save 0.
            int lb_challenge = (int) sjGetChallenge(); //server
            if(num > 0 || lc_challenge > 0){            
                lb_challenge += num + lc_challenge;
                lc_challenge = 0;
                sjAddChallenge(lb_challenge);
            }
        }else{
            // Logged out: a positive num accumulates locally until a later logged-in call flushes
            // it.
            if(num > 0){
                lc_challenge += num;
            }
        }
        // Saved on every path, including the reset to 0 after a flush.
        Preferences.savePostScore(_activity, lc_challenge, String.valueOf(LUID_CHALLENGE_CLEAR), false);	
    }

}
