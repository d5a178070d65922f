/*
 * Declares the game session contract: get or set peers, end the session, report internet matching,
 * and send data with an event code.
 */
package com.garbevan;

import java.util.Hashtable;

public interface Session {

	public Peer[] getPeers();
	public void endGameSession();
	public boolean isInternetMatch();
	public boolean send(byte[] data, int event);
	public boolean send(byte[] data, Peer[] target_members, int event);
	public void setPeers(Hashtable<String, Peer> peers);
	
}
