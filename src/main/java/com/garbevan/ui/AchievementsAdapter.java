/*
 * Lists one group per install, with that game's achievements unlocked by the given username as
 * children, loaded lazily. mAchievements holds a slot per install that stays null until loaded;
 * the first getChildrenCount call for a group starts a request and reports 0, and the completion
 * callback refreshes the list so the count is asked again and answered from the slot. reset() must
 * run before the list uses the adapter, since it creates mAchievements.
 */
package com.garbevan.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.garbevan.Achievement;
import com.garbevan.Game;
import com.garbevan.Install;
import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.AchievementManagerListener;
import com.garbevan.ui.cell.AchievementCell;
import com.garbevan.ui.cell.GameCell;

import java.util.ArrayList;
import java.util.List;

public class AchievementsAdapter extends BaseExpandableListAdapter
{
    private String mUsername;
    private List<Install> mInstalls;
    private BaseActivity mActivity;
    private LazyAdapter.OnLoadItemsListener mListener;

    /**
     * Parallel to mInstalls: null means not yet loaded, and a list, possibly empty, means done.
     */
    private ArrayList<List<Achievement>> mAchievements;

    public AchievementsAdapter(BaseActivity activity, String username, List<Install> installs, LazyAdapter.OnLoadItemsListener listener)
    {
        mActivity = activity;
        mUsername = username;
        mInstalls = installs;
        mListener = listener;
    }

    public void reset()
    {
        // Calling again discards every loaded slot, so each group reloads when next counted.
        mAchievements = new ArrayList<List<Achievement>>();
        for (Install install : mInstalls)
            mAchievements.add(null);
    }

    public Object getChild(int groupPosition, int childPosition)
    {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition)
    {
        return 0;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        AchievementCell achievementCell = (AchievementCell) convertView;
        if (achievementCell == null)
            achievementCell = new AchievementCell(mActivity, mActivity.getGarbevanNet());

        Achievement achievement = mAchievements.get(groupPosition).get(childPosition);
        achievementCell.setUpCell(achievement, true);

        return achievementCell;
    }

    public int getChildrenCount(int groupPosition)
    {
        if (mAchievements.get(groupPosition) != null)
            return mAchievements.get(groupPosition).size();

        // Lets the owner show progress; onLoadFinish is called from onComplete or onException.
        mListener.onLoadStart();

        Install install = mInstalls.get(groupPosition);
        Game game = install.getGame();

        mActivity.getGarbevanNet().getAchievementManager().unlocks(mUsername, game.getGameId(), new AchievementManagerListener()
        {
            public void onAchievementUnlockSuccess(List<Achievement> achievements) {}
            public void onFailure(GarbevanNetError error)
            {
                // An empty list marks the group done, so a failed game is not requested again and
                // shows no children.
                mAchievements.set(groupPosition, new ArrayList<Achievement>());
                mActivity.onFailure(error);
            }
            // The slot stays null here, so the next count of this group starts a new request.
            public void onException(Exception e) { mListener.onLoadFinish(); }

            public void onComplete()
            {
                // Refreshing makes the list count again, this time reading the stored slot.
                AchievementsAdapter.this.notifyDataSetChanged();
                mListener.onLoadFinish();
            }

            public void onAchievementUnlocksSuccess(List<Achievement> achievements)
            {
                // Fills the slot that the next getChildrenCount call returns from.
                mAchievements.set(groupPosition, achievements);
            }
        });

        return 0;   // the unlocks load asynchronously; the list is refreshed on completion
    }

    public Object getGroup(int groupPosition)
    {
        return null;
    }

    public int getGroupCount()
    {
        return mInstalls.size();
    }

    public long getGroupId(int groupPosition)
    {
        return 0;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        GameCell gameCell = (GameCell) convertView;
        if (gameCell == null)
            gameCell = new GameCell(mActivity, mActivity.getGarbevanNet());
        gameCell.setUpCell(mInstalls.get(groupPosition).getGame());

        return gameCell;
    }

    public boolean hasStableIds()
    {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Rows only display achievements; taps on them are not handled.
        return false;
    }
}
