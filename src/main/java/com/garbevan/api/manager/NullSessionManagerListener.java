package com.garbevan.api.manager;

import com.garbevan.Game;
import com.garbevan.GarbevanListener;
import com.garbevan.GarbevanNetError;
import com.garbevan.User;

/**
 * Session creation, deletion and verification results are ignored. Failures and exceptions are
 * forwarded to the wrapped GarbevanListener, which must not be null.
 */
public class NullSessionManagerListener implements SessionManagerListener {

    GarbevanListener listener = null;
    
    public NullSessionManagerListener(GarbevanListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onFailure(GarbevanNetError garbevanNetError) {
        this.listener.onFailure(garbevanNetError);
    }

    @Override
    public void onException(Exception exn) {
        this.listener.onException(exn);
    }

    @Override
    public void onSessionCreated(String session, User myUser, Game myGame) {
        
    }

    @Override
    public void onSessionDeleteSuccess() {
        
    }

    @Override
    public void onSessionVerifySuccess() {
        
    }

    @Override
    public void onComplete() {
        
    }
}
