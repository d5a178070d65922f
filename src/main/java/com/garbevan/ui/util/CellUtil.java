package com.garbevan.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garbevan.CacheStorage;
import com.garbevan.R;
import com.garbevan.Rank;
import com.garbevan.api.util.CountryUtil;

import java.util.List;

/**
 * Fills the views of the list cells and the button tables. The cell type names the row being
 * filled; every type is laid out the same way here.
 */
public class CellUtil {

	public static enum CELL_TYPE {
		ACHIEVEMENT_CELL,
		ACHIEVEMENT_DESCRIPTION_CELL,
		FRIEND_CELL,
		GAME_CELL,
		INTERNET_MATCH_FIND_ROOM_USER_CELL,
		INTERNET_MATCH_JOINED_ROOM_HEADER_CELL,
		INTERNET_MATCH_JOINED_ROOM_MEMBER_CELL,
		LEADERBOARD_CELL,
		LOADMORE_FRIEND_CELL,
		LOADMORE_RANK_CELL,
		LOBBY_CELL,
		NEARBY_MATCH_JOINED_USER_CELL,
		SCORE_CELL,
	}

	/**
	 * Signal images by NetworkDefined.ConnectionLevel.getInt: 1 High ... 6 Unmeasurement.
	 */
	private static final int[] signalImages = new int[] {
		R.drawable.pn_signal_image_0,
		R.drawable.pn_signal_image_1,
		R.drawable.pn_signal_image_2,
		R.drawable.pn_signal_image_3,
		R.drawable.pn_signal_image_4,
		R.drawable.pn_signal_image_5,
	};

	/**
	 * Adds the buttons in rows of columns to the table; the caller empties it first. Each button
	 * is at least as wide as the button background, so labels do not wrap it.
	 */
	public static void setupTable(Context context, List<View> buttons, TableLayout table, int columns, Bitmap buttonBackground) {
		table.setStretchAllColumns(true);
		TableRow row = null;
		for (int i = 0; i < buttons.size(); i++) {
			if (i % columns == 0) {
				row = new TableRow(context);
				row.setGravity(Gravity.CENTER_HORIZONTAL);
				table.addView(row);
			}
			View button = buttons.get(i);
			if (buttonBackground != null) {
				button.setMinimumWidth(buttonBackground.getWidth());
			}
			row.addView(button, new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * The flag comes from CountryUtil; a null or unknown code hides the view.
	 */
	public static void setFlag(ImageView view, String countryCode) {
		Bitmap flag = CountryUtil.getFlagImage(view, countryCode);
		if (flag == null) {
			view.setImageDrawable(null);
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setImageBitmap(flag);
			view.setVisibility(View.VISIBLE);
		}
	}

	public static void setIcon(CELL_TYPE type, CacheStorage cache, ImageView view, String iconUrl, int defaultResId) {
		cache.setIcon(view, iconUrl, defaultResId);
	}

	public static void setBigIcon(CELL_TYPE type, CacheStorage cache, ImageView view, String iconUrl, int defaultResId) {
		cache.setBigIcon(view, iconUrl, defaultResId);
	}

	/**
	 * Shortened by TextUtil.getCutString for this limit and orientation.
	 */
	public static void setText(int maxLength, int orientation, CELL_TYPE type, TextView view, String text) {
		view.setText(TextUtil.getCutString(maxLength, orientation, text));
	}

	public static void setTextNoLimit(TextView view, String text) {
		view.setText(text);
	}

	/**
	 * The description wraps over as many lines as it needs in either orientation.
	 */
	public static void setDescription(int orientation, CELL_TYPE type, TextView view, String description) {
		view.setText(description);
	}

	/**
	 * Shows "point/total", or the point alone when the total is not known (0).
	 */
	public static void setAchievement(CELL_TYPE type, TextView pointText, ImageView icon, int point, int total) {
		if (total > 0) {
			pointText.setText(String.format("%d/%d", point, total));
		} else {
			pointText.setText(String.valueOf(point));
		}
		icon.setImageResource(R.drawable.pn_achievement_icon_small);
	}

	/**
	 * Without grades the name, point and icon are hidden. isScoreColumn is set where the point
	 * view is a leaderboard's score column: it then shows the grade point in any case.
	 */
	public static void setGrade(int orientation, CELL_TYPE type, TextView gradeNameView, TextView gradePointView, ImageView gradeIcon,
			boolean gradeEnabled, String gradeName, String gradePoint, boolean isScoreColumn) {
		int visibility = gradeEnabled ? View.VISIBLE : View.INVISIBLE;
		gradeNameView.setVisibility(visibility);
		gradeIcon.setVisibility(visibility);
		gradePointView.setVisibility(gradeEnabled || isScoreColumn ? View.VISIBLE : View.INVISIBLE);
		gradeNameView.setText(gradeName == null ? "" : gradeName);
		gradePointView.setText(gradePoint == null ? "" : gradePoint);
		gradeIcon.setImageResource(R.drawable.pn_grade_icon_small);
	}

	/**
	 * A score leaderboard row: the grade name and icon as setGrade shows them, and the score.
	 */
	public static void setPoint(CELL_TYPE type, TextView gradeNameView, TextView scoreView, ImageView gradeIcon,
			boolean gradeEnabled, String gradeName, String score) {
		int visibility = gradeEnabled ? View.VISIBLE : View.INVISIBLE;
		gradeNameView.setVisibility(visibility);
		gradeIcon.setVisibility(visibility);
		gradeNameView.setText(gradeName == null ? "" : gradeName);
		gradeIcon.setImageResource(R.drawable.pn_grade_icon_small);
		scoreView.setVisibility(View.VISIBLE);
		scoreView.setText(score);
	}

	/**
	 * The rank number, or "-" for a missing or unranked entry.
	 */
	public static void setOrder(CELL_TYPE type, TextView view, Rank rank) {
		if (rank == null || !rank.isRanked()) {
			view.setText("-");
		} else {
			view.setText(String.valueOf(rank.getRank()));
		}
	}

	/**
	 * No signal is measured to oneself, so the own row shows none.
	 */
	public static void setSignal(ImageView view, int speedLevel, boolean isSelf) {
		if (isSelf || speedLevel < 1 || speedLevel > signalImages.length) {
			view.setVisibility(View.INVISIBLE);
			return;
		}
		view.setImageResource(signalImages[speedLevel - 1]);
		view.setVisibility(View.VISIBLE);
	}
}
