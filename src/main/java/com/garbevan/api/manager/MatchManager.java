/*
 * Builds the request parameters for match start, finish and find, and runs each call through a new
 * task that uses the shared HTTPService and reports to the caller's listener. Every request
 * carries the session fixed at construction. Only finish also uses the game secret, to sign the
 * request along with a newly counted dedup value. Each method returns the task that execute gave
 * back, cast to its concrete type.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.User;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.MatchFindTask;
import com.garbevan.api.tasks.MatchFinishTask;
import com.garbevan.api.tasks.MatchStartTask;
import com.garbevan.api.util.VerifierUtil;
import com.garbevan.ui.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MatchManager extends Manager {
	
	private static final String TAG = "MatchManager";

	/**
	 * Fixed for the manager's lifetime, so a new session needs a new MatchManager.
	 */
	private final String session;
	private final String gameSecret;
	
	public MatchManager(HTTPService httpService, String session, String gameSecret) {
		super(httpService);
		this.session = session;
		this.gameSecret = gameSecret;
	}

	// match start
	public final MatchStartTask start(String roomId,
	                                  MatchManagerListener listener) {
		MatchStartTask task = new MatchStartTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("room", roomId));
		// The lock flag is sent as the literal true on every start request, and callers cannot
		// turn it off.
		params.add(new BasicNameValuePair("lock", "true"));
		return (MatchStartTask)task.execute(params);
	}

	// match finish
	public final MatchFinishTask finish(String roomId, 
			                            List<String> users,
			                            List<Integer> gradePoints,
			                            List<Long> matchScores,    
	                                    MatchManagerListener listener) {
		MatchFinishTask task = new MatchFinishTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("room", roomId));
		// Each list becomes a single parameter value built by TextUtil.getCommaString, keeping
		// that list's own order.
		params.add(new BasicNameValuePair("users", TextUtil.getCommaString(users)));
		params.add(new BasicNameValuePair("match_scores", TextUtil.getCommaString(matchScores)));
		params.add(new BasicNameValuePair("grade_points", TextUtil.getCommaString(gradePoints)));		
		
		// The counter is read once, and that same value feeds both dedup_counter and the verifier,
		// so the two always agree within one request.
		int dedupCounter = User.countUpDedupeCounter();
		
		params.add(new BasicNameValuePair("dedup_counter", String.valueOf(dedupCounter)));
		GarbevanController garbevanController = GarbevanController.getInstance();
		garbevanController.getCurrentUser();
		params.add(new BasicNameValuePair("verifier", VerifierUtil.sha1FromString(gameSecret, session, dedupCounter)));
		return (MatchFinishTask)task.execute(params);
	}
	
	/**
	 * Hashes the game secret, session, counter and then each grade point in list order, all joined
	 * into one string; for example, points 10 and 5 append "105", the same text as a single point
	 * 105.
	 */
	private final String getMatchFinishVerifier(int dedupCounter,
			                                    List<Integer> gradePoints) {
		StringBuffer  source=new StringBuffer();
		
		source.append(gameSecret);
		source.append(session);
		source.append(dedupCounter);
		for (Integer gradePoint : gradePoints) {
			source.append(gradePoint);
		}
		return VerifierUtil.sha1FromString(source.toString());
	}
	
	// match find
	public final MatchFindTask find(List<String> users, 
		                            MatchManagerListener listener) {
		MatchFindTask task = new MatchFindTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("users", TextUtil.getCommaString(users)));				
		return (MatchFindTask)task.execute(params);
	}
		
}
