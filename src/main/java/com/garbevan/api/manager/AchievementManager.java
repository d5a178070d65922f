/*
 * Builds the parameter lists for achievement requests and starts the matching task with them.
 * unlock signs its request with the game secret, the session and the next number from User's
 * shared counter.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.User;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.AchievementUnlockTask;
import com.garbevan.api.tasks.AchievementUnlocksTask;
import com.garbevan.api.util.VerifierUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.message.BasicNameValuePair;

public class AchievementManager extends Manager{

	private static final String TAG = "AchievementManager";
	
	private final String session;
	private final String gameSecret;
	
	public AchievementManager(HTTPService httpService, String session, String gameSecret) {
		super(httpService);
		this.session = session;
		this.gameSecret = gameSecret;
	}
	
	public final AchievementUnlockTask unlock(List<Integer> _achievementIds, 
			AchievementManagerListener listener) {
		
		AchievementUnlockTask task = new AchievementUnlockTask(httpService, listener);
		
		// The set sorts the ids as text and drops duplicates: [12, 3, 12] becomes "12" then "3",
		// joined below as "12,3".
		TreeSet<String> sortedSet = new TreeSet<String>(); 
		for (int i = 0; i < _achievementIds.size(); i += 1) {
			sortedSet.add(String.valueOf(_achievementIds.get(i)));
		}
		
		List<BasicNameValuePair> parametersMap = new ArrayList<BasicNameValuePair>();
		parametersMap.add(new BasicNameValuePair("session",session));
		StringBuffer ids = new StringBuffer();

		Iterator<String> it = sortedSet.iterator();
		while( it.hasNext() ) {
			String id = it.next();
			ids.append( id );
			ids.append( "," );
		}
		// Cuts the trailing comma. The list must not be empty: with no ids the buffer is empty and
		// substring(0, -1) throws StringIndexOutOfBoundsException.
		String achievementIdsString = ids.toString().substring(0,ids.toString().length()-1);
		
		parametersMap.add(new BasicNameValuePair("achievements", achievementIdsString));
		GarbevanController.getInstance().getCurrentUser();
		// The same counter value goes into the verifier hash and into dedup_counter, so both must
		// use this one call.
		int dedupeCounter = User.countUpDedupeCounter();
		parametersMap.add(new BasicNameValuePair("verifier",VerifierUtil.sha1FromString(gameSecret,session, dedupeCounter)));
		parametersMap.add(new BasicNameValuePair("dedup_counter", String.valueOf(dedupeCounter)));
		
		// The cast assumes execute returns the task it was called on.
		return (AchievementUnlockTask) task.execute(parametersMap);
	}	
	
	/**
	 * Return unlocked achievements for userId,gameId(or userName,gameName)
	 * @param userId(or userName)
	 * @param gameId(or gameName)
	 * @param listener
	 * @return
	 */
	public final AchievementUnlocksTask unlocks(String userId , String gameId,
			AchievementManagerListener listener) {
		AchievementUnlocksTask task = new AchievementUnlocksTask(httpService, listener);
		List<BasicNameValuePair> parametersMap = new ArrayList<BasicNameValuePair>();
		parametersMap.add(new BasicNameValuePair("session",session));
		// User and game are sent only when non-null; session is always sent.
		if (userId != null) {
			parametersMap.add(new BasicNameValuePair("user", userId));
		}
		if (gameId != null) {
			parametersMap.add(new BasicNameValuePair("game", gameId));
		}
		return (AchievementUnlocksTask) task.execute(parametersMap);
	}
	
	/**
	 * Hashes the game secret, session and achievement id, concatenated in that order.
	 */
	private String verifierStringForAchievementId( String achievementId) {
		StringBuffer sb = new StringBuffer();
		sb.append(gameSecret);
		sb.append(session);
		sb.append(achievementId);
		return VerifierUtil.sha1FromString(sb.toString());
	}
}
