/*
 * Builds a friend row and fills it from a Friend in one setup call, which returns the cell so
 * creation and setup can be chained. The icon and name views are looked up once in the
 * constructor; the achievement, grade and flag views are looked up on each setup. Data flows from
 * the Friend through CellUtil helpers, and the icon is loaded through the controller's cache
 * storage.
 */
package com.garbevan.ui.cell;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.Friend;
import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.ui.util.CellUtil;
import com.garbevan.ui.util.CellUtil.CELL_TYPE;

public class FriendsCell extends FrameLayout {
	
	ImageView mIconView;
	TextView mUserNameText;
	Context mContext;
	GarbevanController mController;

	public FriendsCell(Context aContext, GarbevanController garbevan) {
		super(aContext);
		mContext = aContext;
		mController = garbevan;
		
		View subView = inflate(aContext, R.layout.pn_friends_cell, this);
	    mIconView = (ImageView)subView.findViewById(R.id.ImageView01);
		mUserNameText = (TextView)subView.findViewById(R.id.TextView01);
	}
	
	public FriendsCell setup(Friend friend) {
		
		CELL_TYPE type = CELL_TYPE.FRIEND_CELL;
		
		Resources resources = mContext.getResources();
		Configuration config = resources.getConfiguration();
        int orientation = config.orientation;
        
        // icon
        int defaultIconResId = R.drawable.pn_default_user_icon;
        // Exact, case-sensitive match against the logged-in user's name; a row whose user name
        // equals it gets the self drawable as its fallback icon instead of the generic user one.
        if (friend.getUserName().equals(mController.getCurrentUser().getUsername())) {
        	// The current user gets the self icon as default image.
        	defaultIconResId = R.drawable.pn_default_self_icon; 
        }
        mController.getCacheStorage().setIcon(mIconView, friend.getIconUrl(), defaultIconResId);
        
        // User name
        int maxlenght = 15;
		CellUtil.setText(maxlenght, orientation, type, mUserNameText, friend.getUserName());
		
		// Achievements
		TextView achiePointText = (TextView)findViewById(R.id.TextView02);
		ImageView achieIcon = (ImageView)findViewById(R.id.ImageView03);
		CellUtil.setAchievement(type, achiePointText, achieIcon,
								friend.getAchievementPoint(), friend.getAchievementTotal());
		
		// Grade
		TextView gradeText = (TextView)findViewById(R.id.TextView03);
		TextView gradePointText = (TextView)findViewById(R.id.TextView04);
		ImageView gradeImage = (ImageView)findViewById(R.id.ImageView04);
		CellUtil.setGrade(orientation, type, gradeText, gradePointText, gradeImage, 
				friend.isGradeEnabled(), friend.getGradeName(), friend.getGradePoint(), false);

		ImageView flagView = (ImageView)findViewById(R.id.ImageView05);
		CellUtil.setFlag(flagView, friend.getCountryCode());
		
		return this;
	}
}
