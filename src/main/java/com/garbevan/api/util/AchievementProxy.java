/*
 * Keeps an in-memory list of achievements loaded from a local plist and keeps its unlock state in
 * step with Preferences and the server. fetch merges server master data into the list, pull
 * applies server unlocks locally, and push sends every locally unlocked id; each one sends a
 * request only while logged in. Three adapter listeners translate manager callbacks into calls on
 * the caller's Listener. lock guards the list across these callbacks and the public calls.
 */
package com.garbevan.api.util;

import android.content.Context;

import com.garbevan.Achievement;
import com.garbevan.Leaderboard;
import com.garbevan.Lobby;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanNetError;
import com.garbevan.api.manager.AchievementManagerListener;
import com.garbevan.api.manager.GameManagerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AchievementProxy {

    /**
     * Each operation reports one success or one failure here. The adapters below swallow manager
     * exceptions and completion calls, so those never reach this listener.
     */
    public interface Listener {
        void onAchievementPullSuccess(List<Achievement> unlockAchievements);
        void onAchievementPushSuccess(List<Achievement> unlockAchievements);
        void onAchievementFetchSuccess(List<Achievement> unlockAchievements);

        void onAchievementPullFailure(GarbevanNetError error);
        void onAchievementPushFailure(GarbevanNetError error);
        void onAchievementFetchFailure(GarbevanNetError error);
    }

    private GarbevanController mController;
    private Context mContext;
    private List<Achievement> mAchievements;
    private Listener mListener;

    /**
     * Marks each server-reported unlock on the matching local object and persists it. Ids the
     * local list does not contain are dropped, so the listener receives only local objects.
     */
    private AchievementManagerListener pullListener = new AchievementManagerListener() {
        @Override
        public void onException(Exception exn) {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onFailure(GarbevanNetError error) {
            mListener.onAchievementPullFailure(error);
        }

        @Override
        public void onAchievementUnlocksSuccess(List<Achievement> unlockAchievements) {
        	List<Achievement> achievements = new ArrayList<Achievement>();
        	for (Achievement a: unlockAchievements) {
        		Achievement b = findById(a.getAchievementId());
        		if (b == null) {
        			continue;
        		}
        		setUnlock(b, true);
            	achievements.add(b);
        	}
            mListener.onAchievementPullSuccess(achievements);
        }

        @Override
        public void onAchievementUnlockSuccess(List<Achievement> unlockAchievements) {
        }
    };

    private AchievementManagerListener pushListener = new AchievementManagerListener() {
        @Override
        public void onException(Exception exn) {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onFailure(GarbevanNetError error) {
            mListener.onAchievementPushFailure(error);
        }

        @Override
        public void onAchievementUnlockSuccess(List<Achievement> unlockAchievements) {
            mListener.onAchievementPushSuccess(unlockAchievements);
        }

        @Override
        public void onAchievementUnlocksSuccess(List<Achievement> unlockAchievements) {
        }
    };

    private GameManagerListener fetchListener = new GameManagerListener() {
        @Override
        public void onException(Exception exn) {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onFailure(GarbevanNetError error) {
            mListener.onAchievementFetchFailure(error);
        }

        @Override
        public void onGameAchievementsSuccess(List<Achievement> achievements) {
        	// New ids are appended, and the list is re-sorted after each insert. Known ids get
        	// their title, description and value copied but keep their unlock flag. findById locks
        	// the same monitor again, which Java allows because intrinsic locks are reentrant. The
        	// listener receives the server list, not the merged one.
        	synchronized(lock) {
	        	for (Achievement a: achievements) {
	        		Achievement b = findById(a.getAchievementId());
	        		if (b == null) {
	        			mAchievements.add(a);
	        			Collections.sort(mAchievements, Achievement.Comparator);
	        		} else {
	            		b.setTitle(a.getTitle());
	            		b.setDescription(a.getDescription());
	            		b.setValue(a.getValue());
	        		}
        		}
        	}
            mListener.onAchievementFetchSuccess(achievements);
        }

		@Override
		public void onLobbiesSuccess(List<Lobby> lobbies) {
		}

        @Override
        public void onGameLeaderboardsSuccess(List<Leaderboard> leaderboards) {
        }
    };

    /**
     * Field initializers finish before the constructor body runs, so lock exists when the
     * constructor's fetch and any later callback use it.
     */
    private Object lock = new Object();

    public AchievementProxy(GarbevanController controller, Context context, Listener listener) {
        mListener = listener;
        mContext = context;
        mController = controller;
        // The local list comes from the plist at the configured path. Unlock flags are then
        // restored from Preferences before the first fetch merges in server data.
        mAchievements = PlistParser.getLocalAchievements(mContext, controller.getConfig().plistPath);
        for (Achievement a: mAchievements) {
        	boolean unlocked = Preferences.isUnlocked(mContext, a.getAchievementId());
        	a.setUnlocked(unlocked);
        }
        fetch();
    }

    /**
     * Passing true records an unlock in Preferences and false records a lock, so the stored flag
     * matches the object.
     */
    private void setUnlock(Achievement a, boolean unlocked) {
    	a.setUnlocked(unlocked);
    	if (unlocked) {
    		Preferences.saveUnlockAchievement(mContext, a.getAchievementId());
    	} else {
    		Preferences.saveLockAchievement(mContext, a.getAchievementId());
    	}
    }

    /**
     * Gets all of achievements
     * @return list of achievements.
     */
    public List<Achievement> all() {
    	// Returns the live list that the proxy mutates; the lock covers only the read of the
    	// reference.
    	synchronized(lock) {
    		return mAchievements;
    	}
    }

    /**
     * A linear scan that returns the first match, or null when the id is absent.
     */
    public Achievement findById(int achievementId) {
    	synchronized(lock) {
	        for (Achievement a: mAchievements) {
	        	if (a.getAchievementId() == achievementId) {
	        		return a;
	        	}
	        }
	        return null;
    	}
    }

    /**
     * Clear unlock status of each achievements
     */
    public void clear() {
    	// Clears stored flags before resetting the in-memory ones; the server is not told.
    	Preferences.clearAchievements(mContext);
    	synchronized(lock) {
    		for (Achievement a: mAchievements) {
    			a.setUnlocked(false);
    		}
    	}
    }

    /**
     * Unlocks achievements, and pushes unlocking status to Garbevan.
     */
    public void unlock(Achievement... achievements) {
    	// Each id must exist locally, because findById returns null for an unknown id and the call
    	// then throws NullPointerException. The local object is changed, not the one passed in,
    	// and push runs once after the whole loop.
    	for (Achievement achievement: achievements) {
    		Achievement a = achievement;
    		int id = a.getAchievementId();
        	synchronized(lock) {
        		findById(id).setUnlocked(true);
        		Preferences.saveUnlockAchievement(mContext, id);
        	}
    	}
		push();
    }

    public void unlock(List<Achievement> achievements) {
    	this.unlock(achievements.toArray(new Achievement[0]));
    }

    /**
     * Pulls achievement unlock status from Garbevan Server.
     */
    public boolean pull() {
        // A return of true means the request was sent, not that it succeeded. When logged out,
        // nothing is sent.
        if (mController.isLogin()) {
            mController.getAchievementManager().unlocks(null, null, pullListener);
            return true;
        }
        return false;
    }

    /**
     * Pushes unlocking achievements to Garbevan Server.
     */
    public boolean push() {
        if (mController.isLogin()) {
            // Sends every locally unlocked id, not just the new ones. With none unlocked no
            // request goes out, but the method still returns true.
            List<Integer> achievementIds = new ArrayList<Integer>();
            synchronized(lock) {
            	for (Achievement a: mAchievements) {
            		if (a.isUnlocked()) {
            			achievementIds.add(a.getAchievementId());
            		}
            	}
            }
            if (achievementIds.size() > 0) {
                mController.getAchievementManager().unlock(achievementIds, pushListener);
            }
            return true;
        }
        return false;
    }

    /**
     * Fetches achievement master data from Garbevan Server,
     * this API is called automatically when constructing object.
     */
    public boolean fetch() {
        // As with pull, true only means that a request was issued.
        if (mController.isLogin()) {
            mController.getGameManager().achievements(fetchListener);
            return true;
        }
        return false;
    }
}
