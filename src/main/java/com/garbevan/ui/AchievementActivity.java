/*
 * Shows the user's achievements in an expandable list with one group per installed game. Group 0
 * lists the current game's achievements, locked and unlocked, and later groups list only what was
 * unlocked in that game. onCreate starts three requests whose callbacks may arrive in any order;
 * each sets its has- flag and calls makeExpandableList, which builds the adapter only once all
 * three flags are true. Tapping a group loads or reuses that game's unlocks and expands it, and
 * tapping an achievement in group 0 rebuilds the adapter with a description row under it.
 */
package com.garbevan.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.garbevan.Achievement;
import com.garbevan.Game;
import com.garbevan.Install;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanNetError;
import com.garbevan.R;
import com.garbevan.User;
import com.garbevan.ui.cell.AchievementCell;
import com.garbevan.ui.cell.AchievementDescriptionCell;
import com.garbevan.ui.cell.GameCell;
import com.garbevan.ui.parts.GarbevanAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AchievementActivity extends BaseActivity implements AchievementActivityListener
{
    /**
     * Groups in order; the adapter treats index 0 as the current game's group.
     */
    private List<Install> mInstallGames;
    /**
     * Unlocked achievements keyed by game id; an entry acts as a cache, so a group's unlocks are
     * requested only once.
     */
    private Map<String, List<Achievement>> mUnlockAchievements;
    private List<Achievement> mCurrentGameAchievements;
    private ExpandableListView mListView;
    private MyExpandableListAdapter mAdapter;
    /**
     * Set by the three request callbacks; makeExpandableList does nothing until all are true.
     */
    private boolean hasInstallGames;
    private boolean hasUnlockAchievements;
    private boolean hasCurrentGameAchievements;
    /**
     * Group to expand when makeExpandableList next completes; set from the position echoed back
     * with each unlock result.
     */
    private int clickPosition = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mListView = (ExpandableListView) View.inflate(this, R.layout.pn_achievement, null);
        setGarbevanContent(mListView);
        setGarbevanTitle(getResources().getString(R.string.PN_UI_Achievements));
        
        // The progress indicator stays up until makeExpandableList finishes or onFailure closes
        // it.
        showProgress();
        hasInstallGames = false;
        hasUnlockAchievements = false;
        hasCurrentGameAchievements = false;
        mInstallGames = new ArrayList<Install>();
        mUnlockAchievements = new HashMap<String, List<Achievement>>();
        
        GarbevanController garbevanController = getGarbevanNet();
        User currentUser = garbevanController.getCurrentUser();
        garbevanController.getCurrentUserInstalls(this);
        // Position 0 tags the current game's unlocks for group 0, so makeExpandableList first
        // expands that group.
        garbevanController.getUnlockAchievements(currentUser.getGameId(), this, 0);
        garbevanController.getCurrentGameAchievements(this);
        
    }

    private void makeExpandableList() {
        // Runs only after installs, current-game achievements and an unlock result are in;
        // resetting hasUnlockAchievements below makes each later run wait for a new unlock result.
        if(hasInstallGames && hasUnlockAchievements && hasCurrentGameAchievements) {
            if(mAdapter == null) {
                mAdapter = new MyExpandableListAdapter(this, mInstallGames, mUnlockAchievements, mCurrentGameAchievements);
                mListView.setAdapter(mAdapter);
                mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        showProgress();
                        getUnlockAchievements(mInstallGames.get(groupPosition).getGame().getGameId(), groupPosition);
                        // Returning true stops the list from toggling the group itself; expansion
                        // happens in makeExpandableList once the unlocks are ready, so a tap on an
                        // open group leaves it open.
                        return true;
                    }
                });
                mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        if(groupPosition == 0) {
                            // A tap on the description row itself falls through to the list's
                            // default handling.
                            if(mAdapter.isShowDescription && mAdapter.selectableChild + 1 == childPosition) {
                                return false;
                            }
                            
                            boolean before = mAdapter.isShowDescription();
                            
                            // Rows after the description row are one past their achievement index;
                            // e.g. with selectableChild 2 the description is row 3, so row 5 maps
                            // to achievement 4.
                            if(mAdapter.isShowDescription
                                    && mAdapter.selectableChild + 1 < childPosition)
                                childPosition--;
                            
                            Achievement tmp = mAdapter.mCurrentGameAchievements.get(childPosition);
                            
                            // An achievement with a non-empty description gets a description row
                            // under it; one without removes any row already shown.
                            if(tmp.getDescription() != null 
                                    && ! tmp.getDescription().equals("")) {
                                makeDescription(true, childPosition);
                            }
                            else if(before) {
                                makeDescription(false, -1);
                            }
                            
                        }
                        // childPosition now holds the achievement index, which in a rebuilt
                        // adapter is the achievement's own row because the description row follows
                        // it.
                        mListView.setSelectedChild(groupPosition, childPosition, true);
                        return true;
                    }
                });
            }
            else {
                // Later passes keep the adapter and only hand it the unlock map again.
                mAdapter.setUnlockAchievements(mUnlockAchievements);
            }
            hasUnlockAchievements = false;
            // clickPosition is 0 on the first pass, so group 0 opens once everything has loaded.
            if(!mListView.isGroupExpanded(clickPosition)) {
                mListView.expandGroup(clickPosition);
            }
            closeProgress();
        }
    }
    
    /**
     * A fresh adapter re-filters secret achievements against the current unlocks, so group 0 is
     * expanded again after the swap; false with -1 means no description row.
     */
    public void makeDescription(boolean showDescription, int childPosition) {
        mAdapter = new MyExpandableListAdapter(this, mInstallGames, mUnlockAchievements, mCurrentGameAchievements);
        mAdapter.isShowDescription(showDescription);
        mAdapter.setSelectableChild(childPosition);
        mListView.setAdapter(mAdapter);
        mListView.expandGroup(0);
    }
    
    // タップされた時に呼ばれる
    private void getUnlockAchievements(String gameId, int position) {
        // Uncached games go to the network with the position passed along; cached ones rebuild
        // right away through the same flags.
        if(mUnlockAchievements.get(gameId) == null) {
            getGarbevanNet().getUnlockAchievements(gameId, this, position);
        }
        else {
            clickPosition = position;
            hasUnlockAchievements = true;
            makeExpandableList();
        }
    }
    
    public void didGetCurrentUserInstalls(List<Install> installs)
    {
        for(Install install : installs) {
            // Copied into the existing list, which the adapter holds as its group list.
            mInstallGames.add(install);
        }

        hasInstallGames = true;
        makeExpandableList();
    }

    public void didGetUnlockAchievements(String gameId, List<Achievement> achievements, int position)
    {
        garbevanController.syncAchievements();
        // Stored first so makeExpandableList and the adapter it builds can read it.
        mUnlockAchievements.put(gameId, achievements);
        hasUnlockAchievements = true;
        clickPosition = position;
        makeExpandableList();
    }
    
    public void didGetCurrentGameAchievements(List<Achievement> achievements) {
        // Kept unfiltered; the adapter drops secret achievements that are not unlocked.
        mCurrentGameAchievements = achievements;
        hasCurrentGameAchievements = true;
        makeExpandableList();
    }
    
    public void onFailure(GarbevanNetError error)
    {
        closeProgress();
        // When openErrorView returns false, a dialog with the error's title and message is shown;
        // its OK button only dismisses it.
        if(!openErrorView(error)) {
            final GarbevanAlertDialog alert = new GarbevanAlertDialog(this,
                    getString(error.getErrorTitle()),
                    getString(error.getErrorMessage()),
                    0);
            alert.getOkButton().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alert.cancel();
                }
            });
            alert.show();
        }
    }
    
    public void onException(Exception e)
    {
        openErrorView();
    }
    @Override
    public void onDeviceStateChange(boolean wifi) {};
    
    /**
     * Group 0 shows the filtered current-game achievements plus an optional description row; each
     * later group shows the unlocked achievements of that install's game.
     */
    class MyExpandableListAdapter extends BaseExpandableListAdapter
    {
        private final Context mContext;
        private final List<Install> mInstallGames;
        private Map<String, List<Achievement>> mUnlockAchievements;
        /**
         * Filtered copy of the current game's achievements; its indexes are the ones the child
         * click handler and getChildView use.
         */
        private final List<Achievement> mCurrentGameAchievements = new ArrayList<Achievement>(0);
        /**
         * Index of the achievement whose description row sits directly below it; -1 when none.
         */
        private int selectableChild = -1;
        private boolean isShowDescription = false;
        
        public MyExpandableListAdapter(
                Context context, 
                List<Install> installGames,
                Map<String, List<Achievement>> unlockAchievements,
                List<Achievement> cga)
        {
            // Secret achievements are kept only when found among the unlocks stored for the first
            // install's game id; that id needs an entry in the map whenever cga holds a secret
            // achievement.
            for(Achievement a : cga) {
                if(a.isSecret()) {
                    if(getAchievementForId(
                            a.getAchievementId(), 
                            unlockAchievements.get(installGames.get(0).getGame().getGameId())
                                    ) == null) {
                        continue;
                    }
                }
                mCurrentGameAchievements.add(a);
            }
            mContext = context;
            mInstallGames = installGames;
            mUnlockAchievements = unlockAchievements;
        }
        
        public void setUnlockAchievements(Map<String, List<Achievement>> unlockAchievements) {
            mUnlockAchievements = unlockAchievements;
        }
        public Object getChild(int groupPosition, int childPosition)
        {
            return null;
        }

        public long getChildId(int groupPosition, int childPosition)
        {
            return 0;
        }

        /**
         * Linear search by achievement id; null when the id is not in unlocks.
         */
        private Achievement getAchievementForId(int id, List<Achievement> unlocks) {
            for ( Achievement unlock : unlocks) {
                if ( unlock.getAchievementId() == id )
                    return unlock;
            }
            return null;
        }
        
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            View achievementCell = convertView;
            // Only an AchievementCell is reused, since description rows are separate cells built
            // fresh each time.
            if (achievementCell == null || !(convertView instanceof AchievementCell))
                achievementCell = new AchievementCell(mContext, getGarbevanNet());

            
            Achievement achievement;
            List<Achievement> unlocks = mUnlockAchievements.get(mInstallGames.get(groupPosition).getGame().getGameId());
            // A game with no stored unlocks shows every group 0 achievement as locked.
            if(unlocks == null)
                unlocks = new ArrayList<Achievement>();
            
            
            if(groupPosition == 0) {
                achievement = null;
                // The description row shows the text of the achievement just above it, hence
                // childPosition - 1.
                if(isShowDescription && selectableChild + 1 == childPosition) {
                    achievement = mCurrentGameAchievements.get(childPosition - 1);
                    AchievementDescriptionCell cell = 
                            new AchievementDescriptionCell(mContext);
                    cell.setUpCell(achievement.getDescription());
                    achievementCell = cell;
                }
                else {
                    // Same shift as the child click handler: rows past the description row step
                    // back one to their achievement index.
                    if(isShowDescription && selectableChild + 1 < childPosition)
                        childPosition--;
                    
                    achievement = mCurrentGameAchievements.get(childPosition);
                    // When unlocked, the unlock record is drawn instead of the current-game entry,
                    // marked unlocked.
                    Achievement unlock = getAchievementForId(achievement.getAchievementId(), unlocks);
                    
                    if(unlock == null) {
                        // locked
                        ((AchievementCell)achievementCell).setUpCell(achievement, false);
                    }
                    else {
                        ((AchievementCell)achievementCell).setUpCell(unlock, true);
                    }
                }
            }
            else {
                // Unlocked
                achievement = unlocks.get(childPosition);
                ((AchievementCell)achievementCell).setUpCell(achievement, true);
            }

            return achievementCell;
        }

        public int getChildrenCount(int groupPosition)
        {
            int count = 0;
            
            // Group 0 counts one extra row while a description is shown; other groups count 0
            // until their unlocks are stored.
            if(groupPosition == 0) {
                count = mCurrentGameAchievements.size();
                if(isShowDescription)
                    count++;
            }
            else {
                Install install = mInstallGames.get(groupPosition);
                List<Achievement> unlockAchievements = mUnlockAchievements.get(install.getGame().getGameId());
                if(unlockAchievements != null)
                    count = unlockAchievements.size();
            }
            
            return count;
        }

        public Object getGroup(int groupPosition)
        {
            return null;
        }

        public int getGroupCount()
        {
            return mInstallGames.size();
        }

        public long getGroupId(int groupPosition)
        {
            return 0;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {

            View gameCell = convertView;
            if (gameCell == null)
                gameCell = new GameCell(mContext, getGarbevanNet());
            
            Game game = mInstallGames.get(groupPosition).getGame();

            GarbevanController controller = GarbevanController.getInstance();
            // Logged out, the cell shows the config's game icon and a point total summed from the
            // stored unlocks' values, e.g. values "10" and "25" give 35; each value must parse as
            // an int.
            if (!controller.isLogin()) {
                int point = 0;
                List<Achievement> unlockAchievement = mUnlockAchievements.get(game.getGameId());
                for(Achievement achievement : unlockAchievement) {
                    point += Integer.parseInt(achievement.getValue());
                }
                ((GameCell) gameCell).setUpCell(game, controller.getConfig().gameIcon, point);
                return gameCell;
            }

            ((GameCell) gameCell).setUpCell(game);
            return gameCell;
        }

        public boolean hasStableIds()
        {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        };
        
        public void isShowDescription(boolean boo) {
            isShowDescription = boo;
        }
        
        public boolean isShowDescription() {
            return isShowDescription;
        }
        public void setSelectableChild(int selectIndex) {
            selectableChild = selectIndex;
        }
    }
}
