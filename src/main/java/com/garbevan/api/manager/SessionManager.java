/*
 * Starts, ends and checks server sessions. Each public method builds a fresh list of name/value
 * pairs, creates a task bound to the shared HTTPService and the caller's listener, and runs the
 * task with that list. Sessions can be created three ways: from the device identity, from a user
 * and password, or from Twitter credentials. The three create paths share the game key, client
 * version, language and hardware fields. Delete and verify need only an existing session token.
 */
package com.garbevan.api.manager;

import com.garbevan.Config;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.SessionCreateByPasswordTask;
import com.garbevan.api.tasks.SessionCreateByTwitterTask;
import com.garbevan.api.tasks.SessionCreateTask;
import com.garbevan.api.tasks.SessionDeleteTask;
import com.garbevan.api.tasks.SessionVerifyTask;
import com.garbevan.api.util.VerifierUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public final class SessionManager extends Manager {

	private static final String TAG = SessionManager.class.getSimpleName();

	/**
	 * Supplies the game key, game secret, client version, OS version, hardware and nickname, all
	 * read again each time a parameter list is built.
	 */
	private final Config config;
	private final String imei;
	/**
	 * Read once from the default locale in the constructor, so a later locale change does not
	 * reach requests sent by this instance.
	 */
	private final String lang;

	public SessionManager(HTTPService httpService, Config config, String imei) {
		super(httpService);
		this.config = config;
		this.imei = imei;
		this.lang = Locale.getDefault().getLanguage();
	}

	/**
	 * The parameter list is fully built before execute runs, so the task never sees a partly
	 * filled list. The task itself is returned so the caller keeps a handle to it.
	 */
	public final SessionCreateTask create(SessionManagerListener listener) {
		SessionCreateTask task = new SessionCreateTask(httpService, listener);
		task.execute(paramsForAuthByDevice());
		return task;
	}

	public final SessionCreateByPasswordTask createByPassword(
			String user, String password,
			SessionManagerListener listener) {
		SessionCreateByPasswordTask task = new SessionCreateByPasswordTask(httpService, listener);
		task.execute(paramsForAuthByPassword(user, password));
		return task;
	}

	public final SessionCreateByTwitterTask createByTwitter(String user, String token,
			SessionManagerListener listener) {
		SessionCreateByTwitterTask task = new SessionCreateByTwitterTask(httpService, listener);
		task.execute(paramsForAuthByTwitter(user, token));
		return task;
	}

	/**
	 * Only the session token is sent. The return value is whatever execute returns, cast to the
	 * task type.
	 */
	public final SessionDeleteTask delete(String session, SessionManagerListener listener) {
		SessionDeleteTask task = new SessionDeleteTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		return (SessionDeleteTask) task.execute(params);
	}

	/**
	 * Same request shape as delete; the task type alone decides which call is made and which
	 * listener callback answers.
	 */
	public final SessionVerifyTask verify(String session, SessionManagerListener listener) {
		SessionVerifyTask task = new SessionVerifyTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", session));
		return (SessionVerifyTask) task.execute(params);
	}

	/**
	 * The game secret is never sent itself. It is concatenated before the IMEI, and only the
	 * digest from VerifierUtil.sha1FromString is sent as "verifier". Swapping that order gives a
	 * different digest. Unlike the other two create paths, nickname is added here even when it is
	 * null.
	 */
	private final List<BasicNameValuePair> paramsForAuthByDevice() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("game_key", config.gameKey));
		params.add(new BasicNameValuePair("udid", imei));
		String verifierPlain = config.gameSecret + imei;
		params.add(new BasicNameValuePair("verifier", VerifierUtil.sha1FromString(verifierPlain)));
		params.add(new BasicNameValuePair("version", config.version));
		params.add(new BasicNameValuePair("lang", lang));
		params.add(new BasicNameValuePair("os", "ANDROID"));
		params.add(new BasicNameValuePair("os_version", config.OsVersion));
		params.add(new BasicNameValuePair("hardware", config.hardware));
		params.add(new BasicNameValuePair("nickname", config.nickname));
		params.add(new BasicNameValuePair("api_version", "2"));
		return params;
	}

	/**
	 * The user and password go out as given. Nickname is added only when the config holds one, so
	 * a null nickname leaves that key out entirely.
	 */
	private List<BasicNameValuePair> paramsForAuthByPassword(String user, String password) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("game_key", config.gameKey));
		params.add(new BasicNameValuePair("user", user));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("lang", lang));
		params.add(new BasicNameValuePair("version", config.version));
		params.add(new BasicNameValuePair("api_version", "2"));
		params.add(new BasicNameValuePair("os", "ANDROID"));
		params.add(new BasicNameValuePair("os_version", config.OsVersion));
		params.add(new BasicNameValuePair("hardware", config.hardware));
		if (config.nickname != null) {
			params.add(new BasicNameValuePair("nickname", config.nickname));
		}
		return params;
	}

	/**
	 * Uses the same keys as the password path, with the Twitter token placed under "password". The
	 * two requests differ only in which task sends them.
	 */
	private List<BasicNameValuePair> paramsForAuthByTwitter(String user, String token) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("game_key", config.gameKey));
		params.add(new BasicNameValuePair("user", user));
		params.add(new BasicNameValuePair("password", token));
		params.add(new BasicNameValuePair("lang", lang));
		params.add(new BasicNameValuePair("version", config.version));
		params.add(new BasicNameValuePair("api_version", "2"));
		params.add(new BasicNameValuePair("os", "ANDROID"));
		params.add(new BasicNameValuePair("os_version", config.OsVersion));
		params.add(new BasicNameValuePair("hardware", config.hardware));
		if (config.nickname != null) {
			params.add(new BasicNameValuePair("nickname", config.nickname));
		}
		return params;
	}

}
