package com.garbevan.ui;

/**
 * Callbacks from NearbyManager to the nearby joined-room screen, registered with
 * NearbyManager.setNearbyMatchJoinedRoomActivityListener.
 */
public interface NearbyMatchJoinedRoomActivityListener {

	void onHostLeave();

	void onPairingFailed(String username);

	void onJoinFailed();
}
