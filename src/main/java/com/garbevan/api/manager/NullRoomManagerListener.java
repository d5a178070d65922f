package com.garbevan.api.manager;

import com.garbevan.Membership;
import com.garbevan.GarbevanListener;
import com.garbevan.GarbevanNetError;
import com.garbevan.Room;

import java.util.List;

/**
 * Every room success callback, including show, create, join, leave, find, remove, lock and unlock,
 * is a no-op. onException and onFailure forward to the wrapped GarbevanListener, so a null listener
 * there makes any error throw NullPointerException.
 */
public class NullRoomManagerListener implements RoomManagerListener {

    GarbevanListener listener = null;

    public NullRoomManagerListener(GarbevanListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRoomShowSuccess(Room listRoom) {
        
    }

    @Override
    public void onRoomCreateSuccess(Room room) {
        
    }

    @Override
    public void onRoomMembersSuccess(List<Membership> listMembership) {
        
    }

    @Override
    public void onRoomJoinSuccess(List<Membership> listMembership) {
        
    }

    @Override
    public void onRoomLeaveSuccess(List<Membership> listMembership) {
        
    }

    @Override
    public void onRoomFindSuccess(List<Room> listRoom) {
        
    }

    @Override
    public void onRoomRemoveSuccess() {
        
    }

    @Override
    public void onRoomLockSuccess() {
        
    }

    @Override
    public void onRoomUnlockSuccess() {
        
    }

    @Override
    public void onComplete() {
        
    }

    @Override
    public void onException(Exception exn) {
        this.listener.onException(exn);
    }

    @Override
    public void onFailure(GarbevanNetError error) {
        this.listener.onFailure(error);
    }
}
