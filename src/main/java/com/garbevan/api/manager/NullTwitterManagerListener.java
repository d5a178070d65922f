package com.garbevan.api.manager;

import com.garbevan.GarbevanListener;
import com.garbevan.GarbevanNetError;

/**
 * Twitter success callbacks, including the ids, names and tokens passed to them, are discarded.
 * Only onFailure and onException reach the wrapped GarbevanListener, which must be non-null or those
 * calls throw NullPointerException.
 */
public class NullTwitterManagerListener implements TwitterManagerListener {

    GarbevanListener listener = null;

    public NullTwitterManagerListener(GarbevanListener listener) {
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
    public void onTwitterSaySuccess() {
        
    }

    @Override
    public void onTwitterVerifySuccess(int id, String screen_name,
            String iconUrl, boolean newflg) {
        
    }

    @Override
    public void onTwitterLinkSuccess(int id, String screen_name, String token,
            boolean fromPhoneBook) {
        
    }

    @Override
    public void onTwitterUnlinkSuccess() {
        
    }

    @Override
    public void onComplete() {
        
    }

    @Override
    public void onTwitterImportGraphSuccess() {
        
    }
}
