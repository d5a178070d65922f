package com.garbevan.ui.util;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.Test;

/** The texts the leaderboard, dashboard and match report build with TextUtil. */
public class TextUtilTest {
	@Test
	public void leaderboardPeriodAsTheHighScoreScreenBuildsIt() {
		// A monthly board one period back from 5 January: the GMT calendar crosses the year and
		// the request and the label carry two-digit months and days.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.set(2026, Calendar.JANUARY, 5);
		cal.add(Calendar.MONTH, -1);
		int y = cal.get(Calendar.YEAR), m = cal.get(Calendar.MONTH) + 1, d = cal.get(Calendar.DATE);
		assertEquals("2025-12-05", TextUtil.getPeriodDateFormatString(y, m, d));
		assertEquals("2025/12/05", TextUtil.getDateFormatString(y, m, d));
		assertEquals("2026-03-09", TextUtil.getPeriodDateFormatString(2026, 3, 9));
	}

	@Test
	public void matchReportListsHaveNoTrailingComma() {
		assertEquals("alice,bob", TextUtil.getCommaString(Arrays.asList("alice", "bob")));
		assertEquals("120,-3", TextUtil.getCommaString(Arrays.asList(120L, -3L)));
		assertEquals("", TextUtil.getCommaString(Collections.<Integer>emptyList()));
	}

	@Test
	public void titlesAreCutByOrientation() {
		String title = "Suumo Jump Championship Edition";
		assertEquals("Suumo Jump Champions…", TextUtil.getCutString(20, Configuration.ORIENTATION_PORTRAIT, title));
		assertEquals("Suumo Jump Championship Editio…", TextUtil.getCutString(20, Configuration.ORIENTATION_LANDSCAPE, title));
		assertEquals("Suumo Jump", TextUtil.getCutString(20, Configuration.ORIENTATION_PORTRAIT, "Suumo Jump"));
	}
}
