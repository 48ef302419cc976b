package com.ixravex.app.jobs.catalog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.ixravex.app.Screens.dialog;
import static com.ixravex.app.Screens.find;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixravex.app.StoreServerRule;
import com.ixravex.stubserver.StoreServer;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers shared by this folder's tests. */
class Catalog {
    static final String PHONE = "13800138000";

    /** A call on the server as the seed user (what another screen or the shop would have done). */
    static JSONObject call(String method, String path, String... kv) throws Exception {
        return StoreServerRule.call(method, path, StoreServer.tokenFor(PHONE), kv);
    }

    /** A review of goods 1001 in 北京, left the way a buyer does: order, paid, shipped, received, evaluated. */
    static void review(String content, String photos) throws Exception {
        String id = call("POST", "orders", "goodsId", "1001", "unitId", "1001-1", "cityId", "110100", "cnt", "1", "ztId", "11",
                "timeId", "2", "dayId", "1", "payType", "1", "contactName", "李四", "contactPhone", "13700000000").getString("id");
        StoreServer.pay(id);
        StoreServer.ship(id);
        call("POST", "orders/" + id + "/receive");
        call("POST", "comments", "orderId", id, "goodsId", "1001", "cityId", "110100", "content", content, "rate", "{\"desc\":5}", "photos", photos);
    }

    static String enc(String s) throws Exception { return URLEncoder.encode(s, "UTF-8"); }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static void toast(String t) { assertEquals(t, ShadowToast.getTextOfLatestToast()); }

    /** Clicks the view showing text under root (or the row of an adapter view that shows it). */
    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The row of an adapter view whose views show text (built from its adapter). */
    static View row(AdapterView<?> list, String text) {
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list);
            if (find(v, text) != null) return v;
        }
        throw new AssertionError("no row " + text);
    }

    static int rows(AdapterView<?> list) { return list.getAdapter() == null ? 0 : list.getAdapter().getCount(); }

    static View popup() { return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(); }

    static Intent started;

    /** The screen from opens next, built with the very intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        StoreServerRule.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        started = shadowOf(from).getNextStartedActivity();
        if (started.getComponent() == null) { // a link: Android picks the screen from the manifest
            android.content.pm.ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0);
            assertNotNull("no screen for " + started.getData(), r);
            started.setClassName(r.activityInfo.packageName, r.activityInfo.name);
        }
        assertEquals(c.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(c, started).setup().get();
    }

    /** Hands a finished child's result back to the screen that started it. */
    static void giveBack(Activity child, Activity parent, Intent request) {
        StoreServerRule.await(child::isFinishing);
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }
}
