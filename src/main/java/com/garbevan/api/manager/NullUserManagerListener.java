/*
 * Gives empty bodies for the user success callbacks and onComplete, so a listener can override
 * only the ones it needs. The class is abstract and wraps no GarbevanListener, so any
 * UserManagerListener methods not defined here must come from the subclass.
 */
package com.garbevan.api.manager;

import com.garbevan.Friend;
import com.garbevan.Install;

import java.util.List;

public abstract class NullUserManagerListener implements UserManagerListener {

    @Override
    public void onUserUpdateSuccess(String name, boolean isGuest) {
        
    }

    @Override
    public void onUserSecureSuccess() {
        
    }

    @Override
    public void onUserFollowSuccess() {
        
    }

    @Override
    public void onUserUnFollowSuccess() {
        
    }

    @Override
    public void onUserFolloweesSuccess(List<Friend> friends) {
        
    }

    @Override
    public void onUserFollowersSuccess(List<Friend> friends) {
        
    }

    @Override
    public void onUserFindSuccess(List<Friend> friends) {
        
        
    }

    @Override
    public void onUserShowSuccess(Friend friend, List<Install> installs) {
        
    }

    @Override
    public void onComplete() {
        
    }
}
