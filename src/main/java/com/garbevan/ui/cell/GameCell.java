/*
 * Fills a game row with icon, title, grade and achievement progress. The first setUpCell loads the
 * icon through the controller's cache storage, falls back to the default game drawable, and shows
 * the game's own achievement points. The second takes an already loaded bitmap and an explicit
 * point count, so callers can show a value other than the one stored in the Game. Both overloads
 * look up the same seven child views and share the title limit and grade handling.
 */
package com.garbevan.ui.cell;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.CacheStorage;
import com.garbevan.Game;
import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.ui.util.CellUtil;
import com.garbevan.ui.util.CellUtil.CELL_TYPE;

public class GameCell extends FrameLayout {

	/**
	 * Row inflated from the achievement game layout; View.inflate with this frame as parent
	 * returns the frame itself, so lookups search the inflated children.
	 */
	private View gameCell;
	private Context context;
	private GarbevanController controller;
	public GameCell(Context aContext,GarbevanController controller) {
		super(aContext);
		this.context = aContext;
		gameCell = View.inflate(aContext, R.layout.pn_achievement_game_cell, this);
		this.controller = controller;
	}
	
	public void setUpCell(Game game) {
		CELL_TYPE type = CELL_TYPE.GAME_CELL;
		Configuration config = context.getResources().getConfiguration();
        int orientation = config.orientation;
		
		ImageView iconView 			= (ImageView)gameCell.findViewById(R.id.ImageView01);
		TextView gameTitle 			= (TextView)gameCell.findViewById(R.id.TextView01);
		ImageView gradeIconView 	= (ImageView)gameCell.findViewById(R.id.ImageView03);
		TextView gradeTitle 		= (TextView)gameCell.findViewById(R.id.TextView02);
		TextView gradePoint 		= (TextView)gameCell.findViewById(R.id.TextView04);
		ImageView achievementIcon 	= (ImageView)gameCell.findViewById(R.id.ImageView02);
		TextView achievementPoint 	= (TextView)gameCell.findViewById(R.id.TextView03);
		
		CacheStorage cache = controller.getCacheStorage();
		CellUtil.setIcon(type, cache, iconView, game.getIconUrl(), R.drawable.pn_default_game_icon);
		
		int maxLength = 15;
		
		CellUtil.setText(maxLength,orientation,type,gameTitle, game.getGameTitle());
		CellUtil.setGrade(orientation, type, gradeTitle, gradePoint, gradeIconView, game.isGradeEnabled(), game.getGradeName(),game.getGradePoint(),false);
		CellUtil.setAchievement(type, achievementPoint, achievementIcon, game.getAchievementPoint(), game.getAchievementTotal());
		
		
	}
	
	/**
	 * Unlike the one-argument overload, this one neither touches the cache nor uses the controller
	 * for the icon; the bitmap is shown as given.
	 */
	public void setUpCell(Game game, Bitmap gameIcon, int point){
		CELL_TYPE type = CELL_TYPE.GAME_CELL;
		Configuration config = context.getResources().getConfiguration();
        int orientation = config.orientation;
		
		ImageView iconView 			= (ImageView)gameCell.findViewById(R.id.ImageView01);
		TextView gameTitle 			= (TextView)gameCell.findViewById(R.id.TextView01);
		ImageView gradeIconView 	= (ImageView)gameCell.findViewById(R.id.ImageView03);
		TextView gradeTitle 		= (TextView)gameCell.findViewById(R.id.TextView02);
		TextView gradePoint 		= (TextView)gameCell.findViewById(R.id.TextView04);
		ImageView achievementIcon 	= (ImageView)gameCell.findViewById(R.id.ImageView02);
		TextView achievementPoint 	= (TextView)gameCell.findViewById(R.id.TextView03);
		
		iconView.setImageBitmap(gameIcon);
		
		int maxLength = 15;
		
		CellUtil.setText(maxLength,orientation,type,gameTitle, game.getGameTitle());
		CellUtil.setGrade(orientation, type, gradeTitle, gradePoint, gradeIconView, game.isGradeEnabled(), game.getGradeName(),game.getGradePoint(),false);
		// The count shown is the caller's point paired with the game's total; for example, point
		// 40 with a total of 100 reaches CellUtil as 40 and 100.
		CellUtil.setAchievement(type, achievementPoint, achievementIcon, point, game.getAchievementTotal());
	}
}
