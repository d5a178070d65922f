/*
 * Callbacks a session task reports to: a new session with its user and game, or a successful
 * delete or verify.
 */
package com.garbevan.api.manager;

import com.garbevan.Game;
import com.garbevan.User;

public interface SessionManagerListener extends ManagerListener {
	public void onSessionCreated(String session, User user, Game game);

	public void onSessionDeleteSuccess();

	public void onSessionVerifySuccess();
}
