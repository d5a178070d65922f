/*
 * Shows an achievement's description text: the constructor inflates the layout into the frame, and
 * setUpCell passes the text, the current screen orientation and the description cell type to
 * CellUtil.setDescription.
 */
package com.garbevan.ui.cell;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbevan.R;
import com.garbevan.ui.util.CellUtil;
import com.garbevan.ui.util.CellUtil.CELL_TYPE;

public class AchievementDescriptionCell extends FrameLayout {
	private View achievementDescriptionCell;
	private Context context;
	public AchievementDescriptionCell(Context aContext) {
		super(aContext);
		this.context = aContext;
		achievementDescriptionCell = View.inflate(aContext, R.layout.pn_achievement_description_cell, this);
	}
	
	public void setUpCell(String description) {
		CELL_TYPE type = CELL_TYPE.ACHIEVEMENT_DESCRIPTION_CELL;
		// Orientation is read on every setUpCell call rather than stored, so a cell set up again
		// after rotation gets the current value.
		Configuration config = context.getResources().getConfiguration();
        int orientation = config.orientation;
		
        
        
		TextView achievementDesc = (TextView)achievementDescriptionCell.findViewById(R.id.TextView01);
		CellUtil.setDescription(orientation,type,achievementDesc, description);
		
	}
}
