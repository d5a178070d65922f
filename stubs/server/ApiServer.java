/*
 * Stand-in for the SDK's HTTP API server (Config.ENDPOINT_BASE, posted to by HTTPService and the
 * tasks in com.garbevan.api.tasks). Every path takes a form POST and answers {"status":"ok", ...}
 * or {"status":"error","code":...,"subcode":...,"detail":...}. Users, sessions, devices, follows,
 * Twitter links, scores, achievement unlocks, lobbies, rooms and matches live in memory and come
 * only from what clients sent; the game's achievements, leaderboards and lobbies come from its
 * plist (GameCatalog).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handle strips a leading /api, refuses non-POST requests, and runs call under this object's lock,
 * so the shared maps change one request at a time; an ApiError or JSONException becomes the error
 * form, still sent with HTTP 200. The three session-creating paths need no session; every other
 * path first resolves the session parameter to its caller's account, and room and match paths go
 * on to roomCall. Room changes reach the RoomListener addressed to the members' private session
 * ids, plus a member who just left or was removed. A score recorded on board 1 also sets that
 * user's grade points.
 */
public class ApiServer implements HttpHandler {

	/** A request the server refuses, answered with the SDK's error form. */
	static class ApiError extends Exception {
		final String code;
		final String subcode;

		ApiError(String code, String subcode, String detail) {
			super(detail);
			this.code = code;
			this.subcode = subcode;
		}
	}

	static class Account {
		int id;
		String username;
		String email;
		String password;
		boolean guest = true;
		boolean secured;
		int twitterId;
		String twitterToken;
		String twitterSecret;
		int gradePoint;
		/** Set once the user is on the grade board (a finished match or a grade posted there). */
		boolean graded;
		final Set<String> games = new LinkedHashSet<String>();
		/** The achievements unlocked, per game key. */
		final Map<String, Set<Integer>> unlocks = new HashMap<String, Set<Integer>>();

		Set<Integer> unlocks(String gameKey) {
			if (!unlocks.containsKey(gameKey)) {
				unlocks.put(gameKey, new TreeSet<Integer>());
			}
			return unlocks.get(gameKey);
		}
	}

	static class Session {
		String id;
		String publicId;
		String gameKey;
		int userId;
	}

	static class Score {
		int userId;
		long value;
		Calendar time;
	}

	static class Member {
		String privateId;
		String publicId;
		String ip;
		int userId;
	}

	static class Room {
		String id;
		String name;
		int maxMembers;
		int lobbyId;
		boolean isPublic;
		boolean locked;
		int matchId;
		final List<Member> members = new ArrayList<Member>();
	}

	private final GameCatalog catalog;
	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, Account> users = new LinkedHashMap<Integer, Account>();
	private final Map<String, Integer> devices = new HashMap<String, Integer>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, String> gameVersions = new HashMap<String, String>();
	/** "from:to" user id pairs, in the order they were made. */
	private final Set<String> follows = new LinkedHashSet<String>();
	private final Map<Integer, List<Score>> scores = new LinkedHashMap<Integer, List<Score>>();
	/** The grade board: each user's grade points after each finished match. */
	static final int GRADE_BOARD = 1;
	/** The grades, one for each 100 grade points. */
	private static final String[] GRADES = { "Bronze", "Silver", "Gold", "Platinum" };
	/** The names of the games registered with the service, by game key. */
	private static final Map<String, String> GAME_NAMES = new HashMap<String, String>();
	static {
		GAME_NAMES.put("suumojump", "SuumoJump");
		GAME_NAMES.put("another-game", "Another Game");
	}
	private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	private int nextUserId = 1;
	private int nextTwitterId = 1;
	private int nextRoomId = 1;
	private int nextMatchId = 1;
	private RoomListener roomListener;
	private final TwitterStandIn twitterStandIn = new TwitterStandIn();

	public ApiServer(GameCatalog catalog) {
		this.catalog = catalog;
	}

	/** Twitter, as this server sees it (what a player does on Twitter itself goes there). */
	public TwitterStandIn twitter() {
		return twitterStandIn;
	}

	public synchronized void setRoomListener(RoomListener listener) {
		roomListener = listener;
	}

	/** True when the private session id belongs to a live session (read by the campaign stand-in). */
	public synchronized boolean isSession(String id) {
		return id != null && sessions.containsKey(id);
	}

	/** The UDP stand-in's view of the sessions: private session id to public one and back. */
	public UdpServer.Sessions udpSessions() {
		return new UdpServer.Sessions() {
			public String publicOf(String privateSession) {
				synchronized (ApiServer.this) {
					Session s = sessions.get(privateSession);
					return s == null ? null : s.publicId;
				}
			}

			public String privateOf(String publicSession) {
				synchronized (ApiServer.this) {
					for (Session s : sessions.values()) {
						if (s.publicId.equals(publicSession)) {
							return s.id;
						}
					}
					return null;
				}
			}
		};
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/api")) {
			path = path.substring(4);
		}
		JSONObject result;
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				throw new ApiError("invalid_http_method", null, "POST only");
			}
			Map<String, String> p = Http.params(exchange);
			String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
			synchronized (this) {
				result = call(path, p, ip);
			}
			result.put("status", "ok");
		} catch (ApiError e) {
			result = error(e.code, e.subcode, e.getMessage());
		} catch (JSONException e) {
			result = error("invalid_format", null, e.getMessage());
		}
		Http.sendJson(exchange, 200, result.toString());
	}

	private static JSONObject error(String code, String subcode, String detail) {
		JSONObject o = new JSONObject();
		try {
			o.put("status", "error");
			o.put("code", code);
			o.put("subcode", subcode == null ? code : subcode);
			o.put("detail", detail);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	private JSONObject call(String path, Map<String, String> p, String ip) throws ApiError, JSONException {
		if (path.equals("/session/create")) {
			return sessionCreate(p);
		} else if (path.equals("/session/create_by_password")) {
			return sessionCreateByPassword(p, false);
		} else if (path.equals("/session/create_by_twitter")) {
			return sessionCreateByPassword(p, true);
		}
		Session s = session(p);
		Account me = users.get(s.userId);
		JSONObject r = new JSONObject();
		if (path.equals("/session/delete")) {
			sessions.remove(s.id);
		} else if (path.equals("/session/verify")) {
			// session(p) has checked it
		} else if (path.equals("/device/transfer")) {
			devices.put(need(p, "udid"), s.userId);
		} else if (path.equals("/user/show")) {
			Account u = p.containsKey("user") ? find(p.get("user")) : me;
			JSONObject json = user(u, me, s.gameKey);
			if (p.containsKey("include") && p.get("include").indexOf("installs") >= 0) {
				JSONArray installs = new JSONArray();
				for (String game : u.games) {
					// this game's install is the "enrollment" already
					if (!game.equals(s.gameKey)) {
						installs.put(install(u, game));
					}
				}
				json.put("enrollments", installs);
			}
			r.put("user", json);
		} else if (path.equals("/user/find")) {
			String query = need(p, "user").toLowerCase();
			List<Account> found = new ArrayList<Account>();
			for (Account u : users.values()) {
				if (u.username.toLowerCase().indexOf(query) >= 0) {
					found.add(u);
				}
			}
			r.put("users", users(page(found, p), me, s.gameKey));
		} else if (path.equals("/user/secure")) {
			String email = need(p, "email");
			String password = need(p, "password");
			if (p.containsKey("username")) {
				rename(me, p.get("username"));
			}
			setEmail(me, email);
			me.password = password;
			me.secured = true;
			me.guest = false;
		} else if (path.equals("/user/update")) {
			if (p.containsKey("username")) {
				rename(me, p.get("username"));
			}
			if (p.containsKey("email")) {
				setEmail(me, p.get("email"));
			}
			if (p.containsKey("password")) {
				me.password = p.get("password");
			}
			r.put("user", user(me, me, s.gameKey));
		} else if (path.equals("/user/follow")) {
			Account u = find(need(p, "user"));
			if (u == me) {
				throw new ApiError("not_allowed", null, "cannot follow yourself");
			}
			if (!follows.add(me.id + ":" + u.id)) {
				throw new ApiError("already_exists", "user", "already following " + u.username);
			}
		} else if (path.equals("/user/unfollow")) {
			Account u = find(need(p, "user"));
			if (!follows.remove(me.id + ":" + u.id)) {
				throw new ApiError("not_found", "user", "not following " + u.username);
			}
		} else if (path.equals("/user/followers") || path.equals("/user/followees")) {
			boolean followers = path.equals("/user/followers");
			Account u = p.containsKey("user") ? find(p.get("user")) : me;
			List<Account> list = new ArrayList<Account>();
			for (String pair : follows) {
				String[] ids = pair.split(":");
				int from = Integer.parseInt(ids[0]);
				int to = Integer.parseInt(ids[1]);
				if (followers && to == u.id) {
					list.add(users.get(from));
				} else if (!followers && from == u.id) {
					list.add(users.get(to));
				}
			}
			r.put(followers ? "followers" : "followees", users(page(list, p), me, s.gameKey));
		} else if (path.equals("/twitter/link")) {
			String token = need(p, "user");
			if (!twitterStandIn.signIn(token, need(p, "password"))) {
				throw new ApiError("invalid_credentials", null, "wrong Twitter account or password");
			}
			for (Account u : users.values()) {
				if (u != me && token.equals(u.twitterToken)) {
					throw new ApiError("already_exists", "twitter", "this Twitter account is linked to another user");
				}
			}
			if (!token.equals(me.twitterToken)) {
				me.twitterId = nextTwitterId++;
			}
			me.twitterToken = token;
			me.twitterSecret = p.get("password");
			r.put("user", user(me, me, s.gameKey));
		} else if (path.equals("/twitter/unlink")) {
			linked(me);
			me.twitterId = 0;
			me.twitterToken = null;
			me.twitterSecret = null;
		} else if (path.equals("/twitter/verify")) {
			linked(me);
			r.put("user", user(me, me, s.gameKey));
		} else if (path.equals("/twitter/say")) {
			linked(me);
			String text = p.get("text");
			if (text == null || text.length() == 0) {
				throw new ApiError("text_empty", null, "nothing to say");
			}
			if (text.length() > 140) {
				throw new ApiError("text_too_long", null, "more than 140 characters");
			}
			twitterStandIn.say(me.twitterToken, text);
		} else if (path.equals("/twitter/import_graph")) {
			linked(me);
			// follow the users whose linked Twitter accounts this user's Twitter account follows
			Set<String> friends = twitterStandIn.following(me.twitterToken);
			for (Account u : users.values()) {
				if (u != me && u.twitterToken != null && friends.contains(u.twitterToken)) {
					follows.add(me.id + ":" + u.id);
				}
			}
		} else if (path.equals("/game/achievements")) {
			JSONArray list = new JSONArray();
			for (Map<String, Object> a : catalog.achievements) {
				list.put(entry(a));
			}
			r.put("achievements", list);
		} else if (path.equals("/game/leaderboards")) {
			JSONArray list = new JSONArray();
			Set<Integer> known = new HashSet<Integer>();
			for (Map<String, Object> l : catalog.leaderboards) {
				JSONObject board = entry(l);
				list.put(board.put("type", board.optString("type", "custom")));
				known.add(Integer.valueOf((int) GameCatalog.number(l, "id")));
			}
			// every user has a grade (grade_status), ranked on a board of its own
			list.put(new JSONObject().put("id", GRADE_BOARD).put("name", "Grade").put("type", "grade"));
			known.add(Integer.valueOf(GRADE_BOARD));
			for (Integer id : scores.keySet()) {
				if (!known.contains(id)) {
					list.put(new JSONObject().put("id", id.intValue()).put("type", "custom"));
				}
			}
			r.put("leaderboards", list);
		} else if (path.equals("/game/lobbies")) {
			JSONArray list = new JSONArray();
			for (Map<String, Object> l : catalog.lobbies) {
				JSONObject lobby = entry(l);
				int count = 0;
				for (Room room : rooms.values()) {
					if (room.lobbyId == lobby.optInt("id")) {
						count += room.members.size();
					}
				}
				lobby.put("memberships_count", count);
				list.put(lobby);
			}
			r.put("lobbies", list);
		} else if (path.equals("/achievement/unlock")) {
			JSONArray list = new JSONArray();
			for (String id : need(p, "achievements").split(",")) {
				if (id.length() > 0) {
					int aid = number(id, "achievements");
					me.unlocks(s.gameKey).add(Integer.valueOf(aid));
					list.put(achievement(aid));
				}
			}
			r.put("achievements", list);
		} else if (path.equals("/achievement/unlocks")) {
			Account u = p.containsKey("user") ? find(p.get("user")) : me;
			JSONArray list = new JSONArray();
			for (Integer id : u.unlocks(p.containsKey("game") ? p.get("game") : s.gameKey)) {
				list.put(achievement(id.intValue()));
			}
			r.put("unlocks", list);
		} else if (path.equals("/leaderboard/post")) {
			long value = longNumber(need(p, "scores"), "scores");
			Score score = record(number(need(p, "leaderboard"), "leaderboard"), me, value);
			r.put("score", new JSONObject().put("value", score.value).put("user", user(me, me, s.gameKey)));
		} else if (path.equals("/leaderboard/scores")) {
			int board = number(need(p, "leaderboard"), "leaderboard");
			List<Score> ranked = ranking(board, p.get("period"), "friends".equals(p.get("among")) ? me : null,
					"true".equals(p.get("reverse")));
			JSONArray list = new JSONArray();
			int offset = p.containsKey("offset") ? number(p.get("offset"), "offset") : 0;
			int limit = p.containsKey("limit") ? number(p.get("limit"), "limit") : 20;
			for (int i = Math.max(offset, 0); i < ranked.size() && (limit <= 0 || i < offset + limit); i++) {
				list.put(rank(board, ranked, i, me, s.gameKey));
			}
			r.put("ranks", list);
		} else if (path.equals("/leaderboard/ranks")) {
			Account u = p.containsKey("user") ? find(p.get("user")) : me;
			JSONArray list = new JSONArray();
			for (String id : need(p, "leaderboards").split(",")) {
				if (id.length() == 0) {
					continue;
				}
				int board = number(id, "leaderboards");
				List<Score> ranked = ranking(board, p.get("period"), "friends".equals(p.get("among")) ? u : null, false);
				int i = 0;
				while (i < ranked.size() && ranked.get(i).userId != u.id) {
					i++;
				}
				if (i < ranked.size()) {
					list.put(rank(board, ranked, i, me, s.gameKey));
				} else {
					list.put(new JSONObject().put("value", 0).put("total", ranked.size()).put("is_ranked", false)
							.put("leaderboard", new JSONObject().put("id", board)));
				}
			}
			r.put("ranks", list);
		} else if (path.equals("/leaderboard/latests")) {
			JSONArray list = new JSONArray();
			for (String id : need(p, "leaderboards").split(",")) {
				if (id.length() == 0) {
					continue;
				}
				int board = number(id, "leaderboards");
				Score latest = null;
				List<Score> all = scores.get(Integer.valueOf(board));
				for (int i = 0; all != null && i < all.size(); i++) {
					if (all.get(i).userId == me.id) {
						latest = all.get(i);
					}
				}
				if (latest != null) {
					// The latest score's place among everyone's best scores.
					int place = 1;
					for (Score best : ranking(board, null, null, false)) {
						if (best.userId != me.id && (ascending(board) ? best.value < latest.value : best.value > latest.value)) {
							place++;
						}
					}
					list.put(new JSONObject().put("value", place).put("leaderboard_id", board));
				}
			}
			r.put("latests", list);
		} else if (path.startsWith("/room/") || path.startsWith("/match/")) {
			return roomCall(path, p, ip, s, me);
		} else {
			throw new ApiError("invalid_api_method", null, "no such method " + path);
		}
		return r;
	}

	private JSONObject sessionCreate(Map<String, String> p) throws ApiError, JSONException {
		String gameKey = need(p, "game_key");
		String udid = need(p, "udid");
		need(p, "verifier");
		Integer userId = devices.get(udid);
		Account u;
		if (userId == null) {
			u = new Account();
			u.id = nextUserId++;
			u.username = "guest" + u.id;
			users.put(Integer.valueOf(u.id), u);
			devices.put(udid, Integer.valueOf(u.id));
		} else {
			u = users.get(userId);
		}
		return newSession(u, gameKey, p.get("version"));
	}

	/** By Twitter, "user" and "password" are the Twitter account and password a user linked; an unlinked one is not_found. */
	private JSONObject sessionCreateByPassword(Map<String, String> p, boolean twitter) throws ApiError, JSONException {
		String gameKey = need(p, "game_key");
		String name = need(p, "user");
		String password = need(p, "password");
		for (Account u : users.values()) {
			if (twitter && name.equals(u.twitterToken)) {
				// the account and password the player linked with /twitter/link
				if (password.equals(u.twitterSecret)) {
					return newSession(u, gameKey, p.get("version"));
				}
				throw new ApiError("invalid_credentials", null, "wrong Twitter password");
			}
			if (!twitter && (name.equals(u.username) || name.equals(u.email))) {
				if (u.secured && password.equals(u.password)) {
					return newSession(u, gameKey, p.get("version"));
				}
			}
		}
		if (twitter) {
			throw new ApiError("not_found", "user", "no user has linked this Twitter account");
		}
		throw new ApiError("invalid_credentials", null, "wrong user or password");
	}

	private JSONObject newSession(Account u, String gameKey, String version) throws JSONException {
		Session s = new Session();
		s.id = token();
		s.publicId = token();
		s.gameKey = gameKey;
		s.userId = u.id;
		sessions.put(s.id, s);
		u.games.add(gameKey);
		// The latest version is the highest one any client of the game has reported.
		String latest = gameVersions.get(gameKey);
		if (version != null && (latest == null || versionValue(version) > versionValue(latest))) {
			gameVersions.put(gameKey, version);
		}
		JSONObject session = new JSONObject();
		session.put("id", s.id);
		session.put("user", user(u, u, gameKey));
		session.put("game", game(gameKey));
		return new JSONObject().put("session", session);
	}

	private JSONObject roomCall(String path, Map<String, String> p, String ip, Session s, Account me) throws ApiError, JSONException {
		JSONObject r = new JSONObject();
		if (path.equals("/room/create")) {
			Room room = new Room();
			room.id = String.valueOf(nextRoomId++);
			room.name = p.get("name");
			room.isPublic = "true".equals(p.get("is_public"));
			room.maxMembers = number(need(p, "max_members"), "max_members");
			room.lobbyId = p.containsKey("lobby_id") ? number(p.get("lobby_id"), "lobby_id") : 0;
			rooms.put(room.id, room);
			room.members.add(member(s, ip));
			r.put("room", room(room));
		} else if (path.equals("/room/find")) {
			Set<String> except = new HashSet<String>();
			if (p.containsKey("except")) {
				Collections.addAll(except, p.get("except").split(","));
			}
			int lobby = p.containsKey("lobby_id") ? number(p.get("lobby_id"), "lobby_id") : 0;
			int limit = p.containsKey("limit") ? number(p.get("limit"), "limit") : 0;
			JSONArray list = new JSONArray();
			for (Room room : rooms.values()) {
				if (room.isPublic && !room.locked && room.members.size() < room.maxMembers
						&& (lobby <= 0 || room.lobbyId == lobby) && !except.contains(room.id)
						&& indexOf(room, s.id) < 0 && (limit <= 0 || list.length() < limit)) {
					list.put(room(room));
				}
			}
			r.put("rooms", list);
		} else if (path.equals("/match/find")) {
			// Who played whom is not kept; the users must exist.
			for (String u : need(p, "users").split(",")) {
				if (u.length() > 0) {
					find(u);
				}
			}
		} else {
			Room room = rooms.get(need(p, "room"));
			if (room == null) {
				throw new ApiError("not_found", "room", "no such room");
			}
			int at = indexOf(room, s.id);
			if (path.equals("/room/show")) {
				r.put("room", room(room));
			} else if (path.equals("/room/memberships")) {
				// an outsider may not look into a room it can no longer join (the screens read
				// subcode "locked" as locked or full)
				if (at < 0 && (room.locked || room.members.size() >= room.maxMembers)) {
					throw new ApiError("not_allowed", "locked", "the room is locked or full");
				}
				r.put("memberships", memberships(room));
			} else if (path.equals("/room/join")) {
				if (at < 0) {
					if (room.locked || room.members.size() >= room.maxMembers) {
						throw new ApiError("not_allowed", "locked", "the room is locked or full");
					}
					Member m = member(s, ip);
					room.members.add(m);
					JSONObject data = new JSONObject().put("membership", membership(m))
							.put("maxed_out", room.members.size() >= room.maxMembers);
					event(room, "join", data, null);
				}
				r.put("memberships", memberships(room));
			} else if (path.equals("/room/leave")) {
				if (at < 0) {
					throw new ApiError("not_member", "room", "not in this room");
				}
				Member m = room.members.remove(at);
				event(room, "leave", new JSONObject().put("membership", membership(m)), m);
				if (room.members.size() == 0) {
					rooms.remove(room.id);
				}
				r.put("memberships", memberships(room));
			} else {
				if (at < 0) {
					throw new ApiError("not_member", "room", "not in this room");
				}
				if (path.equals("/room/remove")) {
					if (at != 0) {
						throw new ApiError("not_allowed", "room", "only the host removes members");
					}
					Account u = find(need(p, "user"));
					Member gone = null;
					for (Member m : room.members) {
						if (m.userId == u.id) {
							gone = m;
						}
					}
					if (gone == null) {
						throw new ApiError("not_member", "user", u.username + " is not in this room");
					}
					room.members.remove(gone);
					event(room, "remove", new JSONObject().put("membership", membership(gone)), gone);
				} else if (path.equals("/room/lock")) {
					room.locked = true;
				} else if (path.equals("/room/unlock")) {
					room.locked = false;
				} else if (path.equals("/match/start")) {
					if ("true".equals(p.get("lock"))) {
						room.locked = true;
					}
					room.matchId = nextMatchId++;
					JSONObject match = match(room.matchId, room, s.gameKey);
					event(room, "match_start", new JSONObject().put("match", match), null);
					r.put("match", match);
				} else if (path.equals("/match/finish")) {
					String[] names = need(p, "users").split(",");
					String[] points = p.containsKey("grade_points") ? p.get("grade_points").split(",") : new String[0];
					for (int i = 0; i < names.length && i < points.length; i++) {
						if (names[i].length() > 0 && points[i].length() > 0) {
							Account u = find(names[i]);
							record(GRADE_BOARD, u, u.gradePoint + number(points[i], "grade_points"));
						}
					}
					JSONObject match = match(room.matchId, room, s.gameKey);
					event(room, "match_finish", new JSONObject().put("match", match), null);
					r.put("match", match);
				} else {
					throw new ApiError("invalid_api_method", null, "no such method " + path);
				}
			}
		}
		return r;
	}

	private void event(Room room, String type, JSONObject data, Member gone) {
		if (roomListener == null) {
			return;
		}
		List<String> to = new ArrayList<String>();
		for (Member m : room.members) {
			to.add(m.privateId);
		}
		if (gone != null) {
			to.add(gone.privateId);
		}
		roomListener.onRoomEvent(room.id, type, data, to);
	}

	private Member member(Session s, String ip) {
		Member m = new Member();
		m.privateId = s.id;
		m.publicId = s.publicId;
		m.userId = s.userId;
		m.ip = ip;
		return m;
	}

	private static int indexOf(Room room, String privateId) {
		for (int i = 0; i < room.members.size(); i++) {
			if (room.members.get(i).privateId.equals(privateId)) {
				return i;
			}
		}
		return -1;
	}

	private JSONObject room(Room room) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", room.id);
		o.put("name", room.name);
		o.put("max_members", room.maxMembers);
		o.put("is_public", room.isPublic);
		o.put("is_pairing_requested", false);
		o.put("is_locked", room.locked);
		o.put("lobby_id", room.lobbyId);
		o.put("memberships", memberships(room));
		return o;
	}

	private JSONArray memberships(Room room) throws JSONException {
		JSONArray list = new JSONArray();
		for (Member m : room.members) {
			list.put(membership(m));
		}
		return list;
	}

	private JSONObject membership(Member m) throws JSONException {
		Session s = sessions.get(m.privateId);
		Account u = users.get(m.userId);
		return new JSONObject().put("id", m.publicId).put("ip", m.ip).put("user", user(u, u, s == null ? null : s.gameKey));
	}

	private JSONObject match(int id, Room room, String gameKey) throws JSONException {
		JSONArray list = new JSONArray();
		for (Member m : room.members) {
			list.put(user(users.get(m.userId), null, gameKey));
		}
		return new JSONObject().put("id", id).put("room_id", room.id).put("users", list);
	}

	/**
	 * Each user's best score on the board within the period, highest first (lowest first when the
	 * board sorts "asc", the other way round when reversed). Among friends keeps the user and the
	 * users they follow. A period of "forever" or none takes every score; otherwise its digits name
	 * a GMT year (4), month (6) or day (8).
	 */
	private List<Score> ranking(int board, String period, Account among, boolean reversed) {
		final boolean reverse = ascending(board) != reversed;
		String digits = period == null || period.equals("forever") ? "" : period.replaceAll("[^0-9]", "");
		Map<Integer, Score> best = new LinkedHashMap<Integer, Score>();
		List<Score> all = scores.get(Integer.valueOf(board));
		for (int i = 0; all != null && i < all.size(); i++) {
			Score score = all.get(i);
			if (!inPeriod(score.time, digits)) {
				continue;
			}
			if (among != null && score.userId != among.id && !follows.contains(among.id + ":" + score.userId)) {
				continue;
			}
			Score old = best.get(Integer.valueOf(score.userId));
			if (old == null || (reverse ? score.value < old.value : score.value > old.value)) {
				best.put(Integer.valueOf(score.userId), score);
			}
		}
		List<Score> ranked = new ArrayList<Score>(best.values());
		Collections.sort(ranked, new Comparator<Score>() {
			@Override
			public int compare(Score a, Score b) {
				int c = a.value < b.value ? -1 : (a.value == b.value ? 0 : 1);
				return reverse ? c : -c;
			}
		});
		return ranked;
	}

	private boolean ascending(int board) {
		for (Map<String, Object> l : catalog.leaderboards) {
			if (GameCatalog.number(l, "id") == board && "asc".equals(l.get("sort_by"))) {
				return true;
			}
		}
		return false;
	}

	private static boolean inPeriod(Calendar time, String digits) {
		String day = String.format("%04d%02d%02d", time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DATE));
		return digits.length() == 0 || (digits.length() <= 8 && day.startsWith(digits));
	}

	/** Entry i of a ranking; equal scores share a place. */
	private JSONObject rank(int board, List<Score> ranked, int i, Account viewer, String gameKey) throws JSONException {
		int place = i;
		while (place > 0 && ranked.get(place - 1).value == ranked.get(i).value) {
			place--;
		}
		Score score = ranked.get(i);
		JSONObject o = new JSONObject();
		o.put("value", place + 1);
		o.put("score", new JSONObject().put("value", score.value).put("user", user(users.get(score.userId), viewer, gameKey)));
		o.put("leaderboard", new JSONObject().put("id", board));
		o.put("total", ranked.size());
		o.put("is_ranked", true);
		return o;
	}

	private JSONObject user(Account u, Account viewer, String gameKey) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", u.id);
		o.put("username", u.username);
		o.put("is_guest", u.guest);
		o.put("is_secured", u.secured);
		o.put("is_following", viewer != null && follows.contains(viewer.id + ":" + u.id));
		if (u.twitterToken != null) {
			o.put("twitter", new JSONObject().put("id", u.twitterId).put("screen_name", u.twitterToken));
		}
		if (gameKey != null) {
			o.put("enrollment", install(u, gameKey));
		}
		return o;
	}

	private JSONArray users(List<Account> list, Account viewer, String gameKey) throws JSONException {
		JSONArray array = new JSONArray();
		for (Account u : list) {
			array.put(user(u, viewer, gameKey));
		}
		return array;
	}

	/** Adds the user's score to a board, now. A score on the grade board is the user's grade from then on. */
	private Score record(int board, Account u, long value) {
		Score score = new Score();
		score.userId = u.id;
		score.value = value;
		score.time = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		if (!scores.containsKey(Integer.valueOf(board))) {
			scores.put(Integer.valueOf(board), new ArrayList<Score>());
		}
		scores.get(Integer.valueOf(board)).add(score);
		if (board == GRADE_BOARD) {
			u.gradePoint = (int) value;
			u.graded = true;
		}
		return score;
	}

	private JSONObject install(Account u, String gameKey) throws JSONException {
		long point = 0;
		long total = 0;
		JSONArray unlocked = new JSONArray();
		for (Map<String, Object> a : catalog.achievements) {
			long value = Math.max(GameCatalog.number(a, "value"), 0);
			total += value;
			if (u.unlocks(gameKey).contains(Integer.valueOf((int) GameCatalog.number(a, "id")))) {
				point += value;
				unlocked.put(entry(a));
			}
		}
		JSONObject o = new JSONObject();
		// grades are on for every game; the grade itself comes once the user has one
		JSONObject gradeStatus = new JSONObject().put("grade_point", u.gradePoint);
		if (u.graded) {
			int grade = Math.min(Math.max(u.gradePoint, 0) / 100, GRADES.length - 1);
			gradeStatus.put("grade", new JSONObject().put("id", grade + 1).put("name", GRADES[grade]).put("point", u.gradePoint));
		}
		o.put("grade_status", gradeStatus);
		o.put("achievement_status", new JSONObject().put("achievement_point", point).put("achievement_total", total));
		o.put("game", game(gameKey));
		o.put("achievements", unlocked);
		return o;
	}

	private JSONObject game(String gameKey) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", gameKey);
		o.put("name", GAME_NAMES.get(gameKey));
		String version = gameVersions.get(gameKey);
		if (version != null) {
			o.put("current_version", new JSONObject().put("isCurrent", true).put("name", version).put("value", version));
		}
		return o;
	}

	private JSONObject achievement(int id) throws JSONException {
		for (Map<String, Object> a : catalog.achievements) {
			if (GameCatalog.number(a, "id") == id) {
				return entry(a);
			}
		}
		return new JSONObject().put("id", id);
	}

	/** A catalogue entry as JSON, numbers as numbers; "translations" and other nested keys are left out. */
	private static JSONObject entry(Map<String, Object> entry) throws JSONException {
		JSONObject o = new JSONObject();
		for (Map.Entry<String, Object> e : entry.entrySet()) {
			String key = e.getKey();
			Object value = e.getValue();
			if (value instanceof String && (key.equals("id") || key.equals("value") || key.equals("score_base"))) {
				value = Long.valueOf(GameCatalog.number(entry, key));
			}
			o.put(key, value);
		}
		return o;
	}

	private Session session(Map<String, String> p) throws ApiError {
		Session s = sessions.get(need(p, "session"));
		if (s == null) {
			throw new ApiError("invalid_session", null, "no such session");
		}
		return s;
	}

	/** A user by name, e-mail, id or public session id (the id a membership carries). */
	private Account find(String ref) throws ApiError {
		for (Account u : users.values()) {
			if (ref.equals(u.username) || ref.equals(u.email) || ref.equals(String.valueOf(u.id))) {
				return u;
			}
		}
		for (Session s : sessions.values()) {
			if (ref.equals(s.publicId)) {
				return users.get(s.userId);
			}
		}
		throw new ApiError("not_found", "user", "no such user " + ref);
	}

	private void rename(Account me, String username) throws ApiError {
		if (username.length() == 0) {
			throw new ApiError("missing_parameter", "username", "username is empty");
		}
		for (Account u : users.values()) {
			if (u != me && username.equals(u.username)) {
				throw new ApiError("already_exists", "username", "that username is taken");
			}
		}
		me.username = username;
		me.guest = false;
	}

	private void setEmail(Account me, String email) throws ApiError {
		if (email.indexOf('@') < 0) {
			throw new ApiError("invalid_parameter", "illegal_email", "not an e-mail address");
		}
		for (Account u : users.values()) {
			if (u != me && email.equals(u.email)) {
				throw new ApiError("already_exists", "email", "that e-mail address is taken");
			}
		}
		me.email = email;
	}

	private static void linked(Account me) throws ApiError {
		if (me.twitterToken == null) {
			throw new ApiError("not_linked", null, "no Twitter account is linked");
		}
	}

	private static List<Account> page(List<Account> list, Map<String, String> p) throws ApiError {
		int offset = p.containsKey("offset") ? number(p.get("offset"), "offset") : 0;
		int limit = p.containsKey("limit") ? number(p.get("limit"), "limit") : 0;
		int from = Math.min(Math.max(offset, 0), list.size());
		int to = limit <= 0 ? list.size() : Math.min(from + limit, list.size());
		return list.subList(from, to);
	}

	private static String need(Map<String, String> p, String name) throws ApiError {
		String value = p.get(name);
		if (value == null || value.length() == 0) {
			throw new ApiError("missing_parameter", name, "missing parameter " + name);
		}
		return value;
	}

	private static int number(String value, String name) throws ApiError {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new ApiError("invalid_parameter", name, "not a number: " + name);
		}
	}

	private static long longNumber(String value, String name) throws ApiError {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw new ApiError("invalid_parameter", name, "not a number: " + name);
		}
	}

	/** "a.b" or "a.b.c" as one comparable number. */
	private static long versionValue(String version) {
		long value = 0;
		String[] parts = version.split("\\.");
		for (int i = 0; i < 3; i++) {
			long part = 0;
			if (i < parts.length) {
				try {
					part = Long.parseLong(parts[i].replaceAll("[^0-9]", "").length() == 0 ? "0" : parts[i].replaceAll("[^0-9]", ""));
				} catch (NumberFormatException e) {
					part = 0;
				}
			}
			value = value * 10000 + part;
		}
		return value;
	}

	private String token() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format("%02x", b & 0xff));
		}
		return s.toString();
	}
}
