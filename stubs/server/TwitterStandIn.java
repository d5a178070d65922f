/*
 * Stand-in for Twitter, the outside sign-in service behind the SDK's twitter/* calls: its accounts
 * (a name and a password; an account signs up with the password of its first sign-in) and whom each
 * account follows there. The API stand-in (ApiServer) checks a link's account and password here and
 * reads the follows on /twitter/import_graph and posts the tweets of /twitter/say. What a player
 * does on Twitter itself comes through follow().
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TwitterStandIn {

	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	private final Map<String, List<String>> tweets = new HashMap<String, List<String>>();

	/** True when the password is the account's; an account not seen before signs up with it. */
	public synchronized boolean signIn(String account, String password) {
		if (!passwords.containsKey(account)) {
			passwords.put(account, password);
		}
		return passwords.get(account).equals(password);
	}

	/** The account follows another one on Twitter. */
	public synchronized void follow(String account, String other) {
		if (!follows.containsKey(account)) {
			follows.put(account, new HashSet<String>());
		}
		follows.get(account).add(other);
	}

	/** The accounts this one follows on Twitter. */
	public synchronized Set<String> following(String account) {
		Set<String> set = follows.get(account);
		return set == null ? new HashSet<String>() : new HashSet<String>(set);
	}

	/** The account tweets the text. */
	public synchronized void say(String account, String text) {
		if (!tweets.containsKey(account)) {
			tweets.put(account, new ArrayList<String>());
		}
		tweets.get(account).add(text);
	}

	/** The account's tweets, oldest first. */
	public synchronized List<String> tweets(String account) {
		List<String> list = tweets.get(account);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}
}
