/*
 * Turns timestamps counted in seconds into calendar fields and formatted strings, multiplying by
 * 1000 before each Calendar or Date call and using the device's default time zone and locale.
 */
package com.ixravex.app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	public static int getDayOfMonth(final long date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date * 1000);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	public static int getMonth(final long date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date * 1000);
		// Calendar.MONTH counts from 0, so January returns 1.
		return cal.get(Calendar.MONTH) + 1;
	}

	public static int getYear(final long date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date * 1000);
		return cal.get(Calendar.YEAR);
	}

	public static int getDayOfWeek(final long date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date * 1000);
		int index = cal.get(Calendar.DAY_OF_WEEK);
		// Maps Calendar's Sunday=1..Saturday=7 to Monday=0..Sunday=6: Monday 2 becomes 0, Saturday
		// 7 becomes 5 and Sunday 1 becomes 6.
		if (index == 1) {
			index = 6;
		} else {
			index -= 2;
		}
		return index;
	}

	public static boolean isWeekend(final long date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date * 1000);
		int wday = cal.get(Calendar.DAY_OF_WEEK);
		return wday == Calendar.SATURDAY || wday == Calendar.SUNDAY;
	}

	public static String formatDate(final long date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(date * 1000));
	}

	public static String formatDateDot(final long date) {
		return new SimpleDateFormat("yyyy.MM.dd").format(new Date(date * 1000));
	}

	public static String formatDateTime(final long date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(
				date * 1000));
	}

	public static String formatTime(final long date) {
		return new SimpleDateFormat("HH:mm").format(new Date(date * 1000));
	}

	/**
	 * "今天", "明天" or "后天" for the next days, else "M月d日".
	 */
	public static String getDayLabel(final long date) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(date * 1000);
		Calendar today = Calendar.getInstance();
		// today moves forward one day per label, and adding to DAY_OF_MONTH rolls over month and
		// year ends, so a date one day ahead matches on the second pass. Past dates and dates
		// three or more days ahead fall through to the month-day format.
		for (String label : new String[] { "今天", "明天", "后天" }) {
			if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
				return label;
			}
			today.add(Calendar.DAY_OF_MONTH, 1);
		}
		return new SimpleDateFormat("M月d日").format(new Date(date * 1000));
	}
}
