/*
 * Builds one leaderboard row that inflates its layout into itself and keeps the controller it was
 * given. `setUpCell` fills the row from two sources: order and score come from the `Rank`, while
 * icon, flag, name and grade come from the `User`. `isGrade` decides whether the shared
 * grade/score views show the user's grade point or the rank's score. `isSelf` picks a highlighted
 * background for the viewer's own row.
 */
package com.garbevan.ui.cell;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.garbevan.CacheStorage;
import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.Rank;
import com.garbevan.User;
import com.garbevan.ui.util.CellUtil;

public class ScoreCell extends FrameLayout{

	private View scoreCell;
	private Context context;
	GarbevanController controller;
	
    public ScoreCell(Context context, LayoutInflater inflater, GarbevanController controller) {
    	super(context);
    	this.context = context;
    	
    	// Inflating with `this` as root attaches the layout and returns the cell itself, so
    	// `scoreCell` is this view.
    	scoreCell = inflater.inflate(R.layout.pn_score_user_cell,this);
    	
    	this.controller = controller;
    }
    
    /**
     * `default_user_id` is passed straight to `CellUtil.setIcon` as the image used with the icon
     * URL. `scoreUser` supplies order and score, and `user` supplies the rest.
     */
    public void setUpCell(Rank scoreUser,User user,int default_user_id,boolean isSelf,boolean isGrade) {
    	CellUtil.CELL_TYPE cellType = CellUtil.CELL_TYPE.SCORE_CELL; 
    	
    	Configuration config = context.getResources().getConfiguration();
		int orientation = config.orientation;
		
    	ImageView icon = (ImageView) scoreCell.findViewById(R.id.ImageView01);
    	ImageView flag = (ImageView) scoreCell.findViewById(R.id.ImageView02);
    	TextView order = (TextView) scoreCell.findViewById(R.id.TextView01);
    	TextView userName = (TextView) scoreCell.findViewById(R.id.TextView02);
    	ImageView gradeIcon = (ImageView) scoreCell.findViewById(R.id.ImageView03);
    	TextView gradeName = (TextView) scoreCell.findViewById(R.id.TextView03);
    	TextView score = (TextView) scoreCell.findViewById(R.id.TextView04);
    	TableRow back = (TableRow)  scoreCell.findViewById(R.id.TableRow01);
  
  
    	// The cache comes from the controller passed to the constructor, not from
    	// `GarbevanController.getInstance()`.
    	CacheStorage cache = controller.getCacheStorage();
    	
    	CellUtil.setIcon(cellType, cache, icon, user.getIconUrl(), default_user_id);
    	CellUtil.setFlag(flag, user.getCountryCode());
    	CellUtil.setOrder(cellType,order,scoreUser);

    	{
    		// The braces only scope `maxlength`; the cap of 15 matches the nearby-match cell.
    		int maxlength = 15;
    		CellUtil.setText(maxlength, orientation, cellType, userName, user.getUsername());
    	}

    	// Both branches write the same three views, `gradeName`, `score` and `gradeIcon`. Grade
    	// mode passes the user's grade point with `true`. Score mode passes the rank's score, so a
    	// rank score of 1200 goes in as "1200".
    	if (isGrade){
    		CellUtil.setGrade(orientation, cellType, gradeName, score, gradeIcon,
    	    		user.isGradeEnabled(), user.getGradeName(),
    	    		String.valueOf(user.getGradePoint()), true);
    	}else{ 
    		CellUtil.setPoint(cellType, gradeName, score, gradeIcon,
    				user.isGradeEnabled(), user.getGradeName(),
        	    		String.valueOf(scoreUser.getScore()));
    	}

    	// Highlight the cell of the current user
    	if (isSelf){
    		// A background is set on every call in both branches, so a reused cell drops an
    		// earlier highlight.
    		back.setBackgroundResource(R.drawable.pn_special_cell_background_image_off);
    	}else{
    		back.setBackgroundResource(R.drawable.pn_cell_background);
    	}
    }
}
