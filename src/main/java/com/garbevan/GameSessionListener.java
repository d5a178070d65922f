package com.garbevan;

/**
 * <p>
 * A listener interface for receiving triggered events from game session.
 * Instance of class which implementing this interface can be set into
 * com.garbevan.{@link GameSession#registerListener(String, GameSessionListener)}.
 */
public interface GameSessionListener {

	/**
	 * This method will be called when a game session in the playing room is
	 * available.
	 * 
	 * @param session
	 */
	public void onAvailable(Session session);

	/**
	 * Called when a peer is disconnected.
	 * 
	 * @param session
	 */
	public void onDisconnect(Session session, Peer disconnectedPeer);

	/**
	 * Generally called when an occurred error in the game session communication
	 * impl.
	 * 
	 * @param session
	 * @param errorStr
	 */
	public void onFail(Session session, Peer peer, String errorStr);

	/**
	 * Called when data is sent from a peer.
	 * 
	 * @param session
	 * @param data
	 */
	public void onReceive(Session session, byte[] data, Peer from);

	/**
	 * Called when the game session is restarted.
	 * 
	 * @param session
	 */
	public void onRestart(Session session);

	/**
	 * Called when the game is started.
	 */
	public void onStart(Session session);

	/**
	 * Receives a GameSet whose point and score maps are keyed by username.
	 */
	public void onFinishGameSession(GameSet gameset);

}
