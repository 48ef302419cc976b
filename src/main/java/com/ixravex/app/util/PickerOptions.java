/*
 * Builds the label arrays for date pickers, both Gregorian and lunar, taking month names, day
 * counts and leap months from DayOfWeekCalc.
 */
package com.ixravex.app.util;

public class PickerOptions {
	/*************************** 日期 ***************************/
	
	public static String[] getYearOptions() {
		// 1902 through 2049 inclusive is 148 years, so index i-1902 fills every slot.
		String[] years = new String[148];
		for (int i = 1902; i <= 2049; i++) {
			years[i - 1902] = i + "年";
		}
		return years;
	}
	
	public static String[] getMonthOptions() {
		String[] months = new String[12];
		for (int i = 1; i <= 12; i++) {
			months[i - 1] = i + "月";
		}
		return months;
	}
	
	public static String[] getDayOptions(int month) {
		int max = DayOfWeekCalc.getDayCount(month);
		String[] days = new String[max];
		for (int i = 1; i <= max; i++) {
			days[i - 1] = i + "日";
		}
		return days;
	}
	/*************************** 日期-农历 ***************************/
	public static String[] getGanzhiYearOptions() {
		String[] years = new String[148];
		for (int i = 1902; i <= 2049; i++) {
			years[i - 1902] = DayOfWeekCalc.getYearName(i) + "年(" + i + ")";
		}
		return years;
	}
	
	public static String[] getLunarMonthNames(){
		// Returns the array held by DayOfWeekCalc itself, so a change made by one caller shows up
		// for every later caller.
		return DayOfWeekCalc.monthNames;
	}
	
	public static String[] getLunarDayNames(){
		return DayOfWeekCalc.dayNames;
	}
	
	public static String[] getLunarMonthOptions(int year) {
		int l = DayOfWeekCalc.getLeapMonth(year);
		int count = (l != 0 ? 13 : 12);
		String[] months = new String[count];
		for (int i = 0; i < count; i++) {
			// Example with leap month l=4: indices 0-3 get months 1-4, index 4 gets
			// getMonthName(-4), and indices 5-12 get months 5-12 through getMonthName(i).
			if (l != 0) {
				// 有闰月
				if (i < l) {
					months[i] = DayOfWeekCalc.getMonthName(i + 1);
				}else if(i==l){
					months[i] = DayOfWeekCalc.getMonthName(l*-1);
				}else if(i>l){
					months[i] = DayOfWeekCalc.getMonthName(i);
				}
			} else {
				months[i] = DayOfWeekCalc.getMonthName(i + 1);
			}
		}
		return months;
	}
	
}
