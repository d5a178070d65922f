package com.garbevan.api.manager;

import com.garbevan.Match;
import com.garbevan.GarbevanListener;
import com.garbevan.GarbevanNetError;

/**
 * Match find, start and finish results are ignored. Errors go to the wrapped GarbevanListener, and a
 * null listener makes them throw NullPointerException.
 */
public class NullMatchManagerListener implements MatchManagerListener {

    GarbevanListener listener = null;

    public NullMatchManagerListener(GarbevanListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMatchFindSuccess() {
        
    }

    @Override
    public void onMatchFinishSuccess(Match myMatch) {
        
    }

    @Override
    public void onMatchStartSuccess(Match match) {
        
    }

    @Override
    public void onComplete() {
        
    }

    @Override
    public void onException(Exception exn) {
        this.listener.onException(exn);
    }

    @Override
    public void onFailure(GarbevanNetError garbevanName) {
        this.listener.onFailure(garbevanName);
    }
}
