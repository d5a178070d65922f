/*
 * Callbacks for a lobby fetch: the lobby list, an exception, or a server error; LobbyActivity
 * implements them.
 */
package com.garbevan.ui;

import com.garbevan.Lobby;
import com.garbevan.GarbevanNetError;

import java.util.List;

/**
 * 
 * ロビー取得のリクエスト結果を通知するリスナーIF
 *
 */
public interface LobbyActivityListener {
	
	void didGetLobbys(List<Lobby> lobbies);
	void onException(Exception e);
	void onFailure(GarbevanNetError error);
	

}
