package com.ixravex.app.jobs.places;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** View helpers shared by this folder's tests. */
class Places {
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view " + text, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing dialog's views (an empty view when none shows). */
    static View dialogView() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : new View(org.robolectric.RuntimeEnvironment.getApplication());
    }
}
