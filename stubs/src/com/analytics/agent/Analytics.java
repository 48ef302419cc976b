/*
 * Stand-in for the analytics SDK (page, session, event and sign-in tracking) that the app reports to.
 * The real SDK can't be had here; this one keeps what the app reports in memory and sends nothing.
 */
package com.analytics.agent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Analytics {
	private static final List<String> records = new ArrayList<String>();
	private static boolean activityTracking = true;

	private static synchronized void record(String entry) {
		records.add(entry);
	}

	public static synchronized List<String> getRecords() {
		return new ArrayList<String>(records);
	}

	public static void setActivityTracking(boolean enabled) {
		activityTracking = enabled;
	}

	public static void onPageStart(String page) {
		record("pageStart:" + page);
	}

	public static void onPageEnd(String page) {
		record("pageEnd:" + page);
	}

	public static void onResume(Context context) {
		if (activityTracking) {
			record("resume:" + context.getClass().getSimpleName());
		}
	}

	public static void onPause(Context context) {
		if (activityTracking) {
			record("pause:" + context.getClass().getSimpleName());
		}
	}

	public static void onEvent(Context context, String eventId) {
		record("event:" + eventId);
	}

	public static void onEventWithLabel(Context context, String eventId, String label) {
		record("event:" + eventId + ":" + label);
	}

	public static void onEventWithAttributes(Context context, String eventId, Map<String, String> attributes) {
		record("event:" + eventId + ":" + attributes);
	}

	public static void onSignIn(boolean signedIn) {
		record("signIn:" + signedIn);
	}

	public static void onSignIn(String account) {
		record("signIn:" + account);
	}

	public static void onSignOff() {
		record("signOff");
	}
}
