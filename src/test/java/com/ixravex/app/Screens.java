package com.ixravex.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** Lookups on a screen's views, shared by the job tests. */
public final class Screens {
    private Screens() {
    }

    /** The first view under v that shows exactly text, hidden or not. */
    public static View find(View v, String text) {
        return find(v, text, false);
    }

    /** The first view under v that shows exactly text, looking under visible views only. */
    public static View findVisible(View v, String text) {
        return find(v, text, true);
    }

    private static View find(View v, String text, boolean visibleOnly) {
        if (visibleOnly && v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text, visibleOnly);
            if (f != null) return f;
        }
        return null;
    }

    /** Clicks the visible view that shows exactly text under root, then runs the main looper. */
    public static void click(View root, String text) {
        View v = findVisible(root, text);
        assertNotNull("no view " + text, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing dialog's views. */
    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView();
    }
}
