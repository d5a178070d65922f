/*
 * Paths of the server's HTTP API, grouped by area, plus grade filter words and subscription topic
 * prefixes. The paths are relative to Config.ENDPOINT_BASE. HTTPService.uri forms the full address
 * by appending one to that base.
 */
package com.garbevan.api.networklmpl.http;

/**
 * Holds constants only and is never instantiated here.
 */
public class APIHTTPDefinition {
	
	///
	/// Device
	/// 

	public static final String HTTP_REQUEST_COMMAND_DEVICE_REGISTER		 		 = "/device/register";
	/**
	 * Each path starts with a slash and is joined to the base by plain string concatenation, so a
	 * base ending in a slash would give a double slash.
	 */
	public static final String HTTP_REQUEST_COMMAND_DEVICE_REGISTER_PUSH_TOKEN	 = "/device/register_push_token";
	public static final String HTTP_REQUEST_COMMAND_DEVICE_TRANSFER             =  "/device/transfer";

	////
	//// user
	//// 
	public static final String HTTP_REQUEST_COMMAND_USER_SHOW	         = "/user/show";
	/**
	 * Paths in a group share the group's first segment, for example all user calls begin with
	 * /user/.
	 */
	public static final String HTTP_REQUEST_COMMAND_USER_UPDATE	         = "/user/update";
	public static final String HTTP_REQUEST_COMMAND_USER_FIND	         = "/user/find";
	public static final String HTTP_REQUEST_COMMAND_USER_FOLLOW			 = "/user/follow";
	public static final String HTTP_REQUEST_COMMAND_USER_UNFOLLOW		 = "/user/unfollow";
	public static final String HTTP_REQUEST_COMMAND_USER_FOLLOWEES		 = "/user/followees";
	public static final String HTTP_REQUEST_COMMAND_USER_FOLLOWERS		 = "/user/followers";
	public static final String HTTP_REQUEST_COMMAND_USER_PUSH	         = "/user/push";
	public static final String HTTP_REQUEST_COMMAND_USER_SECURE			 = "/user/secure";
	
	////
	//// session
	//// 
	public static final String HTTP_REQUEST_COMMAND_SESSION_VERIFY		       = "/session/verify";
	/**
	 * There are three separate session-creation paths; which one a caller posts to picks the kind
	 * of credentials the form fields carry.
	 */
	public static final String HTTP_REQUEST_COMMAND_SESSION_CREATE		       = "/session/create";
	public static final String HTTP_REQUEST_COMMAND_SESSION_CREATE_BY_PASS     = "/session/create_by_password";
	public static final String HTTP_REQUEST_COMMAND_SESSION_CREATE_BY_TWITTER  = "/session/create_by_twitter";
	public static final String HTTP_REQUEST_COMMAND_SESSION_DELETE	           = "/session/delete";

	//// subscription
	//// 
	
	public static final String HTTP_REQUEST_COMMAND_SUBSCRIPTION_SHOW	 = "/subscription/show";
	/**
	 * Request paths for subscriptions; the topic prefixes at the end of this class are separate
	 * values.
	 */
	public static final String HTTP_REQUEST_COMMAND_SUBSCRIPTION_SET	 = "/subscription/set";
	public static final String HTTP_REQUEST_COMMAND_SUBSCRIPTION_ADD	 = "/subscription/add";
	public static final String HTTP_REQUEST_COMMAND_SUBSCRIPTION_REMOVE  = "/subscription/remove";

	////
	//// game
	//// 
	
	public static final String HTTP_REQUEST_COMMAND_GAME_INSTALLS	= "/game/installs";
	/**
	 * Game-wide queries; /game/grade_status sits beside /game/grades as a separate call.
	 */
	public static final String HTTP_REQUEST_COMMAND_GAME_VERSIONS	= "/game/versions";
	public static final String HTTP_REQUEST_COMMAND_GAME_LEADERBOARDS	= "/game/leaderboards";
	public static final String HTTP_REQUEST_COMMAND_GAME_GRADES	= "/game/grades";
	public static final String HTTP_REQUEST_COMMAND_GAME_GRADE_STATUS	= "/game/grade_status";
	public static final String HTTP_REQUEST_COMMAND_GAME_ACHIEVEMENTS	= "/game/achievements";
	public static final String HTTP_REQUEST_COMMAND_GAME_LOBBIES	= "/game/lobbies";

	////
	//// room
	//// 
	public static final String HTTP_REQUEST_COMMAND_ROOM_FIND	= "/room/find";
	/**
	 * Room paths; lock and unlock are a pair of separate calls rather than one call with a flag.
	 */
	public static final String HTTP_REQUEST_COMMAND_ROOM_SHOW	= "/room/show";
	public static final String HTTP_REQUEST_COMMAND_ROOM_CREATE	= "/room/create";
	public static final String HTTP_REQUEST_COMMAND_ROOM_REMOVE	= "/room/remove";
	public static final String HTTP_REQUEST_COMMAND_ROOM_JOIN	= "/room/join";
	public static final String HTTP_REQUEST_COMMAND_ROOM_LEAVE	= "/room/leave";
	public static final String HTTP_REQUEST_COMMAND_ROOM_LOCK	= "/room/lock";
	public static final String HTTP_REQUEST_COMMAND_ROOM_UNLOCK	= "/room/unlock";

	public static final String HTTP_REQUEST_COMMAND_ROOM_MEMBERSHIPS   = "/room/memberships";

	////
	//// matches
	//// 
	public static final String HTTP_REQUEST_COMMAND_MATCH_FIND	   = "/match/find";
	/**
	 * Match paths: find, start and finish.
	 */
	public static final String HTTP_REQUEST_COMMAND_MATCH_START	   = "/match/start";
	public static final String HTTP_REQUEST_COMMAND_MATCH_FINISH   = "/match/finish";

	////
	//// leaderboard
	//// 
	public static final String HTTP_REQUEST_COMMAND_LEADERBOARD_LATESTS	     = "/leaderboard/latests";
	/**
	 * Leaderboard paths; note the spelling /leaderboard/latests, which must match the server
	 * exactly.
	 */
	public static final String HTTP_REQUEST_COMMAND_LEADERBOARD_RANKS	     = "/leaderboard/ranks";
	public static final String HTTP_REQUEST_COMMAND_LEADERBOARD_SCORES	     = "/leaderboard/scores";
	public static final String HTTP_REQUEST_COMMAND_LEADERBOARD_POST	     = "/leaderboard/post";

	////
	//// invitation
	//// 
	public static final String HTTP_REQUEST_COMMAND_INVITATION_ROOMS	   = "/invitation/rooms";
	/**
	 * Invitation paths; /invitation/rooms is listed apart from show, post and delete.
	 */
	public static final String HTTP_REQUEST_COMMAND_INVITATION_SHOW	       = "/invitation/show";
	public static final String HTTP_REQUEST_COMMAND_INVITATION_POST	       = "/invitation/post";
	public static final String HTTP_REQUEST_COMMAND_INVITATION_DELETE	   = "/invitation/delete";

	////
	//// achievement
	//// 
	public static final String HTTP_REQUEST_COMMAND_ACHIEVEMENT_UNLOCK	   = "/achievement/unlock";
	/**
	 * Three achievement paths that differ only in their last segment: unlock, unlocks and
	 * unlocked.
	 */
	public static final String HTTP_REQUEST_COMMAND_ACHIEVEMENT_UNLOCKS	   = "/achievement/unlocks";
	public static final String HTTP_REQUEST_COMMAND_ACHIEVEMENT_UNLOCKED   = "/achievement/unlocked";

	////
	//// twitter
	//// 
	public static final String HTTP_REQUEST_COMMAND_TWITTER_IMPORT_GRAPH  = "/twitter/import_graph";
	/**
	 * Twitter paths, which stand apart from the session path that creates a session by Twitter.
	 */
	public static final String HTTP_REQUEST_COMMAND_TWITTER_LINK	      = "/twitter/link";
	public static final String HTTP_REQUEST_COMMAND_TWITTER_UNLINK	      = "/twitter/unlink";
	public static final String HTTP_REQUEST_COMMAND_TWITTER_VERIFY	      = "/twitter/verify";
	public static final String HTTP_REQUEST_COMMAND_TWITTER_SAY           = "/twitter/say";
	
	/**
	 * Short comparison words: lte, gte and eq, with all meaning no filter. The constant
	 * GRADE_GRATER carries the value gte.
	 */
	public static final String GRADE_LESSER = "lte";
	public static final String GRADE_GRATER = "gte";
	public static final String GRADE_SAME   = "eq";
	public static final String GRADE_ALL    = "all";
	
	
	////
	//// subscription
	//// 
	public static final String HTTP_SUBSCRIPTION_TOPIC_COMMAND_USER       = "/user/";
	/**
	 * Topic prefixes, unlike the request paths above, end in a slash; these are not paths that
	 * postRequest posts to.
	 */
	public static final String HTTP_SUBSCRIPTION_TOPIC_COMMAND_ROOM       = "/room/";
	public static final String HTTP_SUBSCRIPTION_TOPIC_COMMAND_MEMBERSHIP = "/membership/";
	public static final String HTTP_SUBSCRIPTION_TOPIC_COMMAND_FRIENDSHIP = "/friendship/";
	
	
}
