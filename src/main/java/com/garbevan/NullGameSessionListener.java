/*
 * Implements every GameSessionListener callback as an empty method, so a subclass can override
 * only the events it handles.
 */
package com.garbevan;

public class NullGameSessionListener implements GameSessionListener {

	@Override
	public void onAvailable(Session session) {}

	@Override
	public void onDisconnect(Session session, Peer disconnectedPeer) {}

	@Override
	public void onFail(Session session, Peer peer, String errorStr) {}
	@Override
	public void onReceive(Session session, byte[] data, Peer from) {}

	@Override
	public void onRestart(Session session) {}

	@Override
	public void onStart(Session session) {}

	/**
	 * The finished GameSet passed in is ignored here.
	 */
	@Override
	public void onFinishGameSession(GameSet gameset) {}

}
