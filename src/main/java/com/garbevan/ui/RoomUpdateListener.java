/*
 * Callbacks for room member updates, match and game start, synchronous timeouts and rematch
 * dialogs.
 */
package com.garbevan.ui;

public interface RoomUpdateListener {
    public void onUpdateRoomMembers();
    public void onMatchStarted();
    public void onGameStart();
    public void onSynchronousProcessingTimeout();
    public void onShowRematchDialog();
    public void onRematchOk();
    public void onRematchCancel();
}
