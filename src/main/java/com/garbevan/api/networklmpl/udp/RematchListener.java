package com.garbevan.api.networklmpl.udp;

import com.garbevan.Peer;
import com.garbevan.User;

import java.util.List;

/**
 * Events of the rematch vote that GameSessionImpl tallies after a game set.
 */
public interface RematchListener {

	void onLeaveUser(User user);

	void onShowRematchDialog();

	void onDecidedRematchResult(List<Peer> newPeers);

	void onRematchStart();

	void onUpdateJoinedUsers(List<User> users);

	void onUnlock();

}
