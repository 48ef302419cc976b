/*
 * Wraps three SharedPreferences files. One holds the single current session, stored field by
 * field. Another holds configuration and user attributes, which the getters read with fixed
 * defaults. The third is read only for the city code. loadSession treats an empty session_id as no
 * session, so clearSession followed by loadSession gives null. Writes use commit, which blocks
 * until the values are on disk.
 */
package com.ixravex.app.stat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixravex.app.stat.model.SessionEvent;

public class PrefStore {

    public static SessionEvent loadSession(Context context) {
        // Mode 0 is MODE_PRIVATE. The key names must match those in saveSession, or a saved
        // session cannot be read back.
        SharedPreferences preferences = context.getSharedPreferences("octinn_stat_session", 0);
        String sessionId = preferences.getString("session_id", "");
        SessionEvent event = null;
        // Only session_id decides whether a session exists. The other keys fall back to empty
        // strings and 0, the same defaults that SessionEvent uses.
        if (!TextUtils.isEmpty(sessionId)) {
            event = new SessionEvent();
            event.sessionId = sessionId;
            event.startTime = preferences.getString("start_time", "");
            event.startMillis = preferences.getLong("start_millis", 0);
            event.endTime = preferences.getString("end_time", "");
            event.endMillis = preferences.getLong("end_millis", 0);
            event.activities = preferences.getString("activities", "");
        }
        return event;
    }

    /**
     * Overwrites every session key each time, so the file holds exactly one session. A null event
     * throws NullPointerException before anything is committed.
     */
    public static void saveSession(Context context, SessionEvent event) {
        SharedPreferences.Editor editor = context.getSharedPreferences("octinn_stat_session", 0).edit();
        editor.putString("session_id", event.sessionId);
        editor.putString("start_time", event.startTime);
        editor.putLong("start_millis", event.startMillis);
        editor.putString("end_time", event.endTime);
        editor.putLong("end_millis", event.endMillis);
        editor.putString("activities", event.activities);
        editor.commit();
    }

    public static void saveFirstBoot(Context context, boolean firstBoot) {
        context.getSharedPreferences("octinn_stat_conf", 0)
                .edit().putBoolean("first_boot", firstBoot).commit();
    }

    public static void clearSession(Context context) {
        context.getSharedPreferences("octinn_stat_session", 0)
                .edit().clear().commit();
    }

    /**
     * The birth, gender, user id and birth count getters return -1 when the key is absent, the
     * same marker DeviceInfo uses for unset values.
     */
    public static int getBirthYear(Context context) {
        return context.getSharedPreferences("octinn_stat_conf", 0).getInt("birth_year", -1);
    }

    public static int getBirthMonth(Context context) {
        return context.getSharedPreferences("octinn_stat_conf", 0).getInt("birth_month", -1);
    }

    public static int getBirthDay(Context context) {
        return context.getSharedPreferences("octinn_stat_conf", 0).getInt("birth_day", -1);
    }

    public static int getBirthIslunar(Context context) {
        return context.getSharedPreferences("octinn_stat_conf", 0).getInt("birth_islunar", -1);
    }

    public static int getGender(Context context) {
        return context.getSharedPreferences("octinn_stat_conf", 0).getInt("gender", -1);
    }

    public static int getUserId(Context context) {
        return context.getSharedPreferences("octinn_stat_conf", 0).getInt("userid", -1);
    }

    /**
     * Defaults to true, so a fresh install counts as a first boot until saveFirstBoot(context,
     * false) is stored.
     */
    public static boolean isFirstBoot(Context context) {
        return context.getSharedPreferences("octinn_stat_conf", 0).getBoolean("first_boot", true);
    }

    public static int getBirthCount(Context context) {
        return context.getSharedPreferences("octinn_stat_conf", 0).getInt("birthcnt", -1);
    }

    /**
     * The stored keys differ from the JSON keys: devicetok, lat and lng here, against
     * device_token, latitude and longitude in addDeviceInfo.
     */
    public static String getDeviceToken(Context context) {
        return context.getSharedPreferences("octinn_stat_conf", 0).getString("devicetok", "");
    }

    public static String getLatitude(Context context) {
        return context.getSharedPreferences("octinn_stat_conf", 0).getString("lat", "");
    }

    public static String getLongitude(Context context) {
        return context.getSharedPreferences("octinn_stat_conf", 0).getString("lng", "");
    }

    /**
     * Read from AppPreferences' "usermsg" file, defaulting to 0 like DeviceInfo.cityId.
     */
    public static int getCityCode(Context context) {
        return context.getSharedPreferences("usermsg", 0).getInt("cityCode", 0);
    }
}
