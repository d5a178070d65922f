package com.garbevan.api.manager;

import com.garbevan.Match;

/**
 * Has one success callback per MatchManager call. Find carries no data.
 */
public interface MatchManagerListener extends ManagerListener {

	void onMatchFindSuccess();

	void onMatchFinishSuccess(Match myMatch);

	void onMatchStartSuccess(Match match);

}
