/*
 * Turns a time given in seconds into a relative Chinese label. Future times, times under 40
 * seconds, seconds and minutes within the hour are all measured from now. Older times are marked
 * today or yesterday by comparing against local midnight; anything earlier gets its month, day and
 * time.
 */
package com.ixravex.app.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeFormatter {

    @SuppressWarnings("deprecation")
    public static String formatRelativeTime(long time) {
        // Converts seconds to milliseconds to match Date.getTime().
        time *= 1000;
        long delta = new Date().getTime() - time;
        if (delta < 0) {
            return "您穿越了";
        }
        if (delta < 40 * 1000) {
            return "刚刚";
        }
        if (delta < 60 * 1000) {
            int seconds = (int) (delta / 1000);
            return seconds + "秒前";
        }
        if (delta < 60 * 60 * 1000) {
            // For example, a delta of 125000 ms gives 2 minutes.
            int minutes = (int) (delta / (60 * 1000));

            return minutes + "分钟前";
        }
        Calendar c = Calendar.getInstance();

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long todayStr = c.getTimeInMillis();

        // The comparison is strict, so a time exactly at midnight goes to the older bucket.
        if (time > todayStr) {
            return "今天 " + formatHourMinute(time);
        }
        // Going back one day from today's midnight gives yesterday's midnight in the default time
        // zone.
        c.add(Calendar.DATE, -1);
        long yesStr = c.getTimeInMillis();

        if (time > yesStr) {
            return "昨天 " + formatHourMinute(time);
        } else {
            return formatMonthDayTime(time);
        }
    }

    public static String formatHourMinute(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

        return formatter.format(new Date(time));
    }

    public static String formatMonthDayTime(long time) {
        return new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(time));
    }
}
