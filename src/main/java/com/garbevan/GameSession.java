package com.garbevan;

import com.garbevan.api.networklmpl.udp.GameSessionImpl;
import com.garbevan.api.networklmpl.udp.RematchListener;
import com.garbevan.api.networklmpl.udp.UDPConnection;
import com.garbevan.api.networklmpl.udp.UDPConnectionServiceListener;
import com.garbevan.api.networklmpl.udp.UDPController;
import com.garbevan.api.networklmpl.udp.lib.UDPPacket;

import java.util.Hashtable;
import java.util.List;
import java.util.Random;

/**
 * <p>
 * A game session which belongs to a {@link Room}.
 */
public class GameSession implements Session, UDPConnectionServiceListener {
	/**
	 * Values for the mode argument of send. Both overloads pass mode to the implementation
	 * unchanged.
	 */
	public static final int Reliable = 0x01;
	public static final int Unreliable = 0x02;

	/**
	 * This runs during field initialisation, before the constructor body, so room is still null
	 * while the implementation is being built.
	 */
	private GameSessionImpl impl = new GameSessionImpl(this);

	private Room room;

	/**
	 * Creates a game session for the given room.
	 * 
	 * @param mRoom
	 */
	public GameSession(Room mRoom) {
		room = mRoom;
	}

	/**
	 * Get the instance of room that the current game session belongs to.
	 * 
	 * @return
	 */
	public Room getRoom() {
		return room;
	}

	/**
	 * get GameSessionListeners all from listener list
	 * 
	 * @return
	 */
	public GameSessionListener[] getListeners() {
		return impl.getListeners();
	}

	/**
	 * public method : registerListener<br/>
	 * regists a GameSessionListener.
	 * 
	 * @param mLabel
	 *            .
	 * @param listener
	 *            : the listener you want to regist.
	 */
	public void registerListener(String mLabel, GameSessionListener listener) {
		// Listeners are stored under a label. removeListener takes the same label to remove one.
		impl.registerListener(mLabel, listener);
	}

	/**
	 *  public method : setRematchListener<br/>
	 *  set a RematchListener.
	 *  
	 * @param mRematchListener
	 *            :a RematchListener you want to regist.
	 */
	public void setRematchListener(RematchListener mRematchListener) {
		// Only one rematch listener is held. A second call replaces the first.
		impl.rematchListener = mRematchListener;
	}

	/**
	 * public method : removeListener<br/>
	 * removes a GameSessionListener from listener list
	 * 
	 * @param mLabel
	 *            .
	 */
	public void removeListener(String mLabel) {
		impl.removeListener(mLabel);
	}

	/**
	 * public method : removeAllListener<br/>
	 * removes all GameSessionListener from listener list
	 */
	public void removeAllListener() {
		impl.removeAllListener();
	}

	/**
	 * @see Session#getPeers()
	 */
	@Override
	public Peer[] getPeers() {
		return impl.getPeers();
	}

	/**
	 * @see Session#setPeers(Hashtable)
	 */
	@Override
	public void setPeers(Hashtable<String, Peer> peers) {
		impl.setPeers(peers);
	}

	/**
	 * public method : peerList<br/>
	 * 
	 * @return a peer list in java.util.List
	 */
	public List<Peer> peerList() {
		return impl.peerList();
	}

	/**
	 * Sends the specified message data to the peers. Each peer is stored in
	 * {@link Peer}.
	 * 
	 * @see #getPeers()
	 */
	@Override
	public boolean send(byte[] data, Peer[] peers, int mode) {

		// Returns true when at least one peer send succeeded. An empty array gives false, and a
		// null array throws.
		boolean result = false;

		Peer me = UDPController.getSelfPeer();
		for (Peer remote : peers) {
			// skip the local peer: the one with the same address and the same UDP port
			if (me.udpPort != remote.udpPort
					|| !me.address.equals(remote.address))
				result |= impl.send(data, remote, mode);
		}

		return result;
	}

	@Override
	public boolean send(byte[] data, int mode) {
		// Applies the same skip rule as the overload above, to every peer the implementation holds
		// at call time.
		Peer[] peers = impl.getPeers();

		boolean result = false;

		Peer me = UDPController.getSelfPeer();
		for (Peer remote : peers) {
			// skip the local peer
			if (me.udpPort != remote.udpPort
					|| !me.address.equals(remote.address))
				result |= impl.send(data, remote, mode);
		}

		return result;
	}

	/**
	 * public method : finish<br/>
	 * 
	 * notify finish of game
	 */
	public void finish(GameSet set) {
		impl.finish(set);
	}

	public double timeElapsed() {
		return 0.0;
	}

	/**
	 * public method : disconnect<br/>
	 * does nothing.
	 */
	public void disconnect() {
	}

	/**
	 * public method : startGameSession<br/>
	 * directly start internet GameSession
	 */
	public void startGameSession() {
		impl.startGameSession();
	}

	/**
	 * public method : endGameSession<br/>
	 * end internet GameSession
	 */
	@Override
	public void endGameSession() {
		// The implementation is ended first. Only then are the results built and passed to finish.
		impl.endGameSession();

		GameSet gameSet = new GameSet();
		// Grades are keyed by username, so peers that share a username leave only one entry.
		for (Peer p : peerList()) {
			int grade = 50 - new Random().nextInt() % 100;
			String name = p.user.getUsername();
			gameSet.setGradePoint(name, grade);
		}
		finish(gameSet);
	}

	/**
	 * public method : waitForRematch<br/>
	 * rematch countDown timer
	 * 
	 * @param timeout
	 */
	public void waitForRematch(int timeout) {
		impl.waitForRematch(timeout);
	}

	/**
	 * public method : getRematchTableSize<br/>
	 * 
	 * @return rematchTableSize
	 */
	public int getRematchTableSize() {
		// Reads the implementation's table directly. The count is whatever rematch entries it
		// holds at the moment of the call.
		return impl.rematchTable.size();
	}

	/**
	 * public method : sendRematchRequest<br/>
	 * 
	 * @param yesOrNo
	 */
	public void sendRematchRequest(boolean yesOrNo) {
		impl.sendRematchRequest(yesOrNo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garbevan.api.networklmpl.udp.UDPConnectionServiceListener#
	 * onAvailable(com.garbevan.api.networklmpl.udp.UDPConnection)
	 */
	@Override
	public void onAvailable(UDPConnection connection) {
		impl.onAvailable(connection);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.garbevan.api.networklmpl.udp.UDPConnectionServiceListener#onError(java
	 * .lang.Exception)
	 */
	@Override
	public void onError(Exception e) {
		impl.onError(e);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garbevan.api.networklmpl.udp.
	 * UDPConnectionServiceListener#onReceiveFromPeer
	 * (com.garbevan.api.networklmpl.udp.lib.UDPPacket,
	 * com.garbevan.api.networklmpl.udp.UDPConnection)
	 */
	@Override
	public void onReceiveFromPeer(UDPPacket packet, UDPConnection connection) {
		impl.onReceiveFromPeer(packet, connection);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garbevan.api.networklmpl.udp.
	 * UDPConnectionServiceListener#onReceiveFromServer
	 * (com.garbevan.api.networklmpl.udp.lib.UDPPacket,
	 * com.garbevan.api.networklmpl.udp.UDPConnection)
	 */
	@Override
	public void onReceiveFromServer(UDPPacket packet, UDPConnection connection) {
		impl.onReceiveFromServer(packet, connection);
	}
	
	@Override
	public boolean isInternetMatch() {
		// Always true for this class.
		return true;
	}

}
