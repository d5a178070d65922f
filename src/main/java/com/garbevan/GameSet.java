package com.garbevan;

import java.util.Hashtable;

/**
 * A GameSet object represents a session set of player results in game. It is
 * passed to {@link GameSessionListener#onFinishGameSession(GameSet)} and holds
 * the grade points and match scores of players by username.
 */
public class GameSet {
	/**
	 * Both maps are keyed by username, and a repeated name replaces the earlier value. As
	 * Hashtables, they throw on a null username.
	 */
	public Hashtable<String, Integer> pointMap = new Hashtable<String, Integer>();
	public Hashtable<String, Long> scoremap = new Hashtable<String, Long>();

	public void setGradePoint(String username,int point)
	{
		pointMap.put(username, point);
	}
	
	public void setMatchScore(String username,long point)
	{
		scoremap.put(username, point);
	}

}
