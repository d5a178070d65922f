/*
 * Issues Twitter-related requests for one signed-in session: linking and unlinking an account,
 * checking the link, posting text and importing the social graph. The session token is fixed at
 * construction and sent first in every request. Each method creates a task bound to the shared
 * HTTPService and the caller's listener, runs it with the built parameters, and returns what
 * execute returns, cast to the task type.
 */
package com.garbevan.api.manager;

import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.TwitterImportGraphTask;
import com.garbevan.api.tasks.TwitterLinkTask;
import com.garbevan.api.tasks.TwitterSayTask;
import com.garbevan.api.tasks.TwitterUnlinkTask;
import com.garbevan.api.tasks.TwitterVerifyTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class TwitterManager extends Manager {

	private static final String TAG = TwitterManager.class.getSimpleName();

	/**
	 * Never changes after construction, so a new session needs a new TwitterManager.
	 */
	private final String session;

	public TwitterManager(HTTPService httpService, String session) {
		super(httpService);
		this.session = session;
	}
	/**
	 * The Twitter token goes under "user" and the secret under "password", the same keys the
	 * session create-by-Twitter request uses.
	 */
	public final TwitterLinkTask link(String token, String secret, TwitterManagerListener listener) {
		TwitterLinkTask task = new TwitterLinkTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("user", token));
		params.add(new BasicNameValuePair("password", secret));
		return (TwitterLinkTask) task.execute(params);
	}
	public final TwitterUnlinkTask unlink(TwitterManagerListener listener) {
		TwitterUnlinkTask task = new TwitterUnlinkTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		return (TwitterUnlinkTask) task.execute(params);
	}
	public final TwitterVerifyTask verify(TwitterManagerListener listener) {
		TwitterVerifyTask task = new TwitterVerifyTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		return (TwitterVerifyTask) task.execute(params);
	}
	/**
	 * The message is sent as "text" exactly as given, with no check on its length or content here.
	 */
	public final TwitterSayTask say(String message, TwitterManagerListener listener) {
		TwitterSayTask task = new TwitterSayTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("text", message));
		return (TwitterSayTask) task.execute(params);
	}
	/**
	 * Sends only the session token; the import works from whatever account is linked to that
	 * session.
	 */
	public TwitterImportGraphTask importGraph(TwitterManagerListener listener) {
		TwitterImportGraphTask task = new TwitterImportGraphTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		return (TwitterImportGraphTask) task.execute(params);
	}
}
