/*
 * A mutable year, month and day holder with a 1-based month, built directly or from the system
 * clock, that can be copied and can report its weekday. The weekday is found by adding a year
 * offset, a leap-year count and DayOfWeekCalc's result, then taking that sum modulo 7.
 */
package com.ixravex.app.util;

import java.util.Calendar;

/**
 * 表示一天
 *
 */
public class CalendarDate {
    private int year;
    private int month;
    private int day;

    /**
     * 创建一个新的实例
     */
    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * 用当前系统日期获得CalendarDate对象
     */
    public static CalendarDate now() {
        // Calendar.MONTH counts from 0, so adding 1 stores months as 1 to 12.
        return new CalendarDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }


    /**
     * Counts the Gregorian leap years before the given year.
     */
    private static int countLeapDays(int y) {
        if (y == 0) {
            return 0;
        } else {
            int w = y - 1;
            // For y = 2001, w = 2000 gives 500 - 20 + 5 = 485 leap years among years 1 to 2000.
            return (w / 4) - (w / 100) + (w / 400);
        }
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * 返回一个CalendarDate对象副本
     */
    public CalendarDate copy() {
        return new CalendarDate(year, month, day);
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * 返回当前时间是周几
     *
     * @return 0至6
     */
    public int weekday() {
        // A 365-day year is 1 more than a multiple of 7 and a leap year is 2 more, so year - 1
        // plus the leap count moves the weekday for whole past years before the in-year part is
        // added.
        return (year - 1 + countLeapDays(year)
                + DayOfWeekCalc.calculate(year, month, day)) % 7;
    }

    public void setDay(int day) {
        this.day = day;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
