/*
 * Builds parameter lists for leaderboard reads and score posts and starts the matching task. Every
 * request carries the session fixed at construction. Only post is signed, hashing the game secret,
 * the session and the next value of User's shared counter, which is also sent as dedup_counter.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.User;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.LeaderboardLatestsTask;
import com.garbevan.api.tasks.LeaderboardPostTask;
import com.garbevan.api.tasks.LeaderboardRanksTask;
import com.garbevan.api.tasks.LeaderboardScoresTask;
import com.garbevan.api.util.VerifierUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * LeaderboardデータをPankiaWSから取得する一連のリクエストをサポートする
 */
public class LeaderboardManager extends Manager{

	private static final String TAG = "LeaderboadManager";

	/**
	 * Both are fixed per manager; post needs both, the read requests only session.
	 */
	private final String session;
	private final String gameSecret;
	
	public LeaderboardManager(HTTPService httpService, String session, String gameSecret) {
		super(httpService);
		this.session = session;
		this.gameSecret = gameSecret;
	}

	/**
	 * プレイヤーの特定のLeaderbord上のスコアを返す
	 */
	public final LeaderboardScoresTask scores(int leaderboard, String period, String among, int offset, int limit, String reverse,
			LeaderboardManagerListener listener) {
		// Every argument is added without a null check, so period, among and reverse are passed
		// along even when null. offset and limit are sent as decimal text.
		LeaderboardScoresTask task = new LeaderboardScoresTask(httpService, listener);
		List<BasicNameValuePair> parametersMap = new ArrayList<BasicNameValuePair>();
		parametersMap.add(new BasicNameValuePair("session", session));
		parametersMap.add(new BasicNameValuePair("leaderboard", String.valueOf(leaderboard)));
		parametersMap.add(new BasicNameValuePair("period", period));
		parametersMap.add(new BasicNameValuePair("among", among));
		parametersMap.add(new BasicNameValuePair("offset", String.valueOf(offset)));
		parametersMap.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		parametersMap.add(new BasicNameValuePair("reverse", reverse));
		return (LeaderboardScoresTask) task.execute(parametersMap);
	}
	
	/**
	 * leaderboards is sent exactly as given, without the sorting and joining that
	 * AchievementManager.unlock does for its ids.
	 */
	public final LeaderboardRanksTask ranks(String leaderboards, String user, String period, String among,
			LeaderboardManagerListener listener) {
		LeaderboardRanksTask task = new LeaderboardRanksTask(httpService, listener);
		List<BasicNameValuePair> parametersMap = new ArrayList<BasicNameValuePair>();
		parametersMap.add(new BasicNameValuePair("session", session));
		parametersMap.add(new BasicNameValuePair("leaderboards", leaderboards));
		parametersMap.add(new BasicNameValuePair("user", user));
		parametersMap.add(new BasicNameValuePair("period", period));
		parametersMap.add(new BasicNameValuePair("among", among));
		return (LeaderboardRanksTask) task.execute(parametersMap);
	}
	
	public final LeaderboardLatestsTask latests(String leaderboards, LeaderboardManagerListener listener) {
		LeaderboardLatestsTask task = new LeaderboardLatestsTask(httpService, listener);
		List<BasicNameValuePair> parametersMap = new ArrayList<BasicNameValuePair>();
		parametersMap.add(new BasicNameValuePair("session", session));
		parametersMap.add(new BasicNameValuePair("leaderboards", leaderboards));
		return (LeaderboardLatestsTask) task.execute(parametersMap);
	}

	public final LeaderboardPostTask post(long scores, int leaderboard, String period,
			LeaderboardManagerListener listener) {
		LeaderboardPostTask task = new LeaderboardPostTask(httpService, listener);
		List<BasicNameValuePair> parametersMap = new ArrayList<BasicNameValuePair>();
		parametersMap.add(new BasicNameValuePair("session", session));
		// The score is a long and is sent as decimal text, e.g. 1234567890123 becomes
		// "1234567890123".
		parametersMap.add(new BasicNameValuePair("scores", String.valueOf(scores)));
		parametersMap.add(new BasicNameValuePair("leaderboard", String.valueOf(leaderboard)));
		
		GarbevanController controller = GarbevanController.getInstance();
		controller.getCurrentUser();
		// Drawing the counter advances it for every signed request in the process, so posts and
		// achievement unlocks share one sequence. The value is used twice below and must be the
		// same in both.
		int dedupeCounter = User.countUpDedupeCounter();
		parametersMap.add(new BasicNameValuePair("verifier",VerifierUtil.sha1FromString(gameSecret,session, dedupeCounter)));
		parametersMap.add(new BasicNameValuePair("dedup_counter", String.valueOf(dedupeCounter)));
		// Unlike scores and ranks, post leaves period out entirely when it is null.
		if (period != null)
			parametersMap.add(new BasicNameValuePair("period", period));
		
		return (LeaderboardPostTask) task.execute(parametersMap);
	}
}
