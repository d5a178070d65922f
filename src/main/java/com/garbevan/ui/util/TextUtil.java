package com.garbevan.ui.util;

import android.content.res.Configuration;

import com.garbevan.api.util.StringUtil;

import java.util.List;

/**
 * Text helpers shared by the screens and cells: shortening, leaderboard dates and comma lists.
 */
public class TextUtil {

	/**
	 * Landscape rows are wider, so they allow half as many characters again as portrait: 20
	 * becomes 30. A longer text keeps that many characters plus an ellipsis, as the footer's
	 * user name does. A null text stays null.
	 */
	public static String getCutString(int maxLength, int orientation, String s) {
		if (s == null) return null;
		int limit = maxLength;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			limit = maxLength + maxLength / 2;
		}
		if (s.length() <= limit) {
			return s;
		}
		return s.substring(0, limit) + "…";
	}

	/**
	 * 表示用: the date shown in the monthly/daily bar, e.g. 2026/01/05. month is 1 to 12.
	 */
	public static String getDateFormatString(int year, int month, int day) {
		return String.format("%04d/%02d/%02d", year, month, day);
	}

	/**
	 * リクエスト用: the leaderboard's "period" parameter for a monthly or daily board, e.g.
	 * 2026-01-05. month is 1 to 12. The overall board sends "forever" instead.
	 */
	public static String getPeriodDateFormatString(int year, int month, int day) {
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	/**
	 * Joins the elements with commas and no trailing comma, e.g. [3, 7] gives "3,7".
	 */
	public static String getCommaString(List<?> xs) {
		return StringUtil.join(xs, ",");
	}
}
