/*
 * Fills one achievement row. The constructor inflates the row layout into the frame and keeps the
 * controller, and setUpCell then fills the icon, title and point fields from an Achievement. The
 * icon goes through the controller's cache storage, and the caller's flag picks a locked or
 * unlocked drawable as the fallback.
 */
package com.garbevan.ui.cell;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.Achievement;
import com.garbevan.CacheStorage;
import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.ui.util.CellUtil;
import com.garbevan.ui.util.CellUtil.CELL_TYPE;

public class AchievementCell extends FrameLayout {

	/**
	 * Same view as this frame, because View.inflate with a parent attaches the layout and returns
	 * that parent, so findViewById on it searches the inflated row.
	 */
	private View achievementCell;
	private Context context;
	private GarbevanController controller;
	public AchievementCell(Context aContext,GarbevanController controller) {
		super(aContext);
		this.context = aContext;
		achievementCell = View.inflate(aContext, R.layout.pn_achievement_cell, this);
		this.controller = controller;
	}
	
	public void setUpCell(Achievement achievement,boolean isUnlocked) {
		CELL_TYPE type = CELL_TYPE.ACHIEVEMENT_CELL;
		Configuration config = context.getResources().getConfiguration();
        int orientation = config.orientation;
		
		ImageView icon = (ImageView)achievementCell.findViewById(R.id.ImageView01);
		TextView achievementTitle = (TextView)achievementCell.findViewById(R.id.TextView01);
		TextView achievementPoint = (TextView)achievementCell.findViewById(R.id.TextView03);
		
		CacheStorage cache = controller.getCacheStorage();
		// isUnlocked only picks the fallback drawable; the same icon URL is passed either way.
		if (isUnlocked) {
			CellUtil.setIcon(type, cache, icon, achievement.getIconUrl(), R.drawable.pn_unlocked_achievement_icon);
		}
		else {
			CellUtil.setIcon(type, cache, icon, achievement.getIconUrl(), R.drawable.pn_locked_achievement_icon);
		}
		
		// The title limit of 20 goes to CellUtil with the current orientation and cell type, while
		// the point value goes through setTextNoLimit, which takes neither.
		int maxLength = 20;
		
		CellUtil.setText(maxLength,orientation,type,achievementTitle, achievement.getTitle());
		CellUtil.setTextNoLimit(achievementPoint, achievement.getValue());
		
	}
}
