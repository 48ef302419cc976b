/*
 * Helpers shared by the place tests: a fixed login phone, permission grants, the user's uid, raw
 * server calls as that user, and text search and clicks inside dialogs. find walks the view tree
 * depth first and returns the first shown TextView, buttons included, whose text matches exactly.
 * click asserts the view exists, clicks it, then idles the main looper so posted work runs before
 * the test goes on. dialogView returns the latest showing dialog's decor view, or a fresh empty
 * View when none shows, so find returns null there rather than throwing.
 */
package com.ixravex.app.jobs.places;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixravex.app.StoreServerRule;
import com.ixravex.stubserver.StoreServer;


import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers shared by this folder's tests. */
class Places {
    /**
     * Used both to log in and to look up the uid and token, so all of them name one user.
     */
    static final String PHONE = "13800138000";

    static void grantLocationAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * optInt gives 0 when the user record has no uid field.
     */
    static int uid() { return StoreServer.user(PHONE).optInt("uid"); }

    /** A call on the server as the logged-in user (what another screen would have saved). */
    static JSONObject call(String method, String path, String... kv) throws Exception {
        // kv holds alternating keys and values sent with the request, signed with this user's
        // token.
        return StoreServerRule.call(method, path, StoreServer.tokenFor(PHONE), kv);
    }

    static View find(View v, String text) {
        // isShown skips hidden views, so only text a user could see matches.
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
        // Runs work posted by the click, such as closing the dialog, before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing dialog's views (an empty view when none shows). */
    static View dialogView() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : new View(RuntimeEnvironment.getApplication());
    }
}
