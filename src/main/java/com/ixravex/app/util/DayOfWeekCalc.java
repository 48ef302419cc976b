package com.ixravex.app.util;

/**
 * Day counts for the solar pickers and names for the lunar ones (years 1902–2049).
 */
public class DayOfWeekCalc {
	public static String[] monthNames = { "正月", "二月", "三月", "四月", "五月", "六月", "七月",
			"八月", "九月", "十月", "冬月", "腊月" };
	public static String[] dayNames = { "初一", "初二", "初三", "初四", "初五", "初六", "初七",
			"初八", "初九", "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八",
			"十九", "二十", "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十" };
	private static final String GAN = "甲乙丙丁戊己庚辛壬癸";
	private static final String ZHI = "子丑寅卯辰巳午未申酉戌亥";
	// Leap month of each lunar year from 1902 to 2049, one hex digit a year, 0 for none.
	private static final String LEAP_MONTHS = "0500400206005002070050040020600500307006004002070050030800600400307005004080060040a00600500308005004002070050040900600400206005003070060050020700500";
	private static final int[] DAYS = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	/** Most days month (1–12) can have: February gives 29. */
	public static int getDayCount(int month) {
		return DAYS[month - 1];
	}

	/** The year's stem-branch name, e.g. 1984 gives "甲子". */
	public static String getYearName(int year) {
		return "" + GAN.charAt((year - 4) % 10) + ZHI.charAt((year - 4) % 12);
	}

	/** The leap month of the lunar year (1–12), 0 when it has none. */
	public static int getLeapMonth(int year) {
		if (year < 1902 || year > 2049) {
			return 0;
		}
		return Character.digit(LEAP_MONTHS.charAt(year - 1902), 16);
	}

	/** The lunar month's name; a negative month names the leap month, e.g. -4 gives "闰四月". */
	public static String getMonthName(int month) {
		return month < 0 ? "闰" + monthNames[-month - 1] : monthNames[month - 1];
	}

	/** Day of the year, 1 for January 1. */
	public static int calculate(int year, int month, int day) {
		boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
		int total = day;
		for (int i = 0; i < month - 1; i++) {
			total += (i == 1 && !leap) ? 28 : DAYS[i];
		}
		return total;
	}
}
