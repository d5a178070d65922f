/*
 * Leaderboard row that shows only the board's name, passed to CellUtil.setText with a limit of 20,
 * the current orientation and the leaderboard cell type.
 */
package com.garbevan.ui.cell;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbevan.Leaderboard;
import com.garbevan.R;
import com.garbevan.ui.util.CellUtil;
import com.garbevan.ui.util.CellUtil.CELL_TYPE;

public class LeaderboardCell extends FrameLayout {

	private View leaderboardCell;
	private Context context;
	
	public LeaderboardCell(Context aContext) {
		super(aContext);
		this.context = aContext;
		leaderboardCell = View.inflate(aContext, R.layout.pn_leader_board_cell, this);
	}
	
	
	public void setUpCell(Leaderboard leaderboard) {
		CELL_TYPE type = CELL_TYPE.LEADERBOARD_CELL;
		Configuration config = context.getResources().getConfiguration();
	    int orientation = config.orientation;
	    
	    // Only this one text view is filled; any other views in the layout keep what the layout
	    // defines.
	    TextView leaderboardName = (TextView) leaderboardCell.findViewById(R.id.TextView03);
	    int maxlength = 20;
	    CellUtil.setText(maxlength,orientation,type,leaderboardName, leaderboard.getName());
	}
}
