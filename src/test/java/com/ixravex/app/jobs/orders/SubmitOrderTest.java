package com.ixravex.app.jobs.orders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixravex.app.Activity.CompleteOrderActivity;
import com.ixravex.app.Activity.OrderConfirmActivity;
import com.ixravex.app.Activity.PickConsigneeActivity;
import com.ixravex.app.R;
import com.ixravex.app.StoreServerRule;
import com.ixravex.stubserver.StoreServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubmitOrderTest {
    static final String PHONE = "13800138000";
    @Rule public StoreServerRule store = new StoreServerRule();

    /** A call on the server as the logged-in user (seeding what another screen would have saved). */
    static JSONObject call(String method, String path, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StoreServer.current().baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("OI-AUTH", StoreServer.tokenFor(PHONE));
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        if (!method.equals("GET")) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) { o.write(b.toString().getBytes("UTF-8")); }
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    static int uid() { return StoreServer.user(PHONE).optInt("uid"); }

    /** Clicks the view showing exactly text under root. */
    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view " + text, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView();
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private CompleteOrderActivity openForm() {
        Intent i = new Intent().putExtra("goodsId", 1001).putExtra("cityId", 1).putExtra("unitId", "1001-1")
                .putExtra("unitName", "1磅").putExtra("amount", 1).putExtra("goodsName", "草莓奶油蛋糕").putExtra("r", "detail");
        CompleteOrderActivity a = Robolectric.buildActivity(CompleteOrderActivity.class, i).setup().get();
        StoreServerRule.await(() -> a.findViewById(R.id.container).getVisibility() == View.VISIBLE && text(a, R.id.tv_amount).length() > 0);
        return a;
    }

    @Test
    public void deliveryOrderIsSubmittedAndHeldByTheServer() throws Exception {
        store.loginAs(PHONE);
        call("POST", "consignees", "name", "张三", "phone", "13900000000", "cityId", "1", "countyId", "101", "address", "朝阳路8号");
        call("POST", "contacts", "name", "李四", "phone", "13700000000");
        CompleteOrderActivity a = openForm();
        System.out.println("TOTAL " + text(a, R.id.tv_amount) + " addr " + text(a, R.id.tv_address) + " contact " + text(a, R.id.tv_contact));
        a.findViewById(R.id.layout_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(dialog(), "确定");
        StoreServerRule.await(() -> text(a, R.id.tv_date).trim().length() > 0);
        System.out.println("DATE " + text(a, R.id.tv_date));
        a.findViewById(R.id.confirm).performClick();
        StoreServerRule.await(() -> !StoreServer.ordersOf(uid()).isEmpty());
        StoreServerRule.await(() -> a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        List<JSONObject> orders = StoreServer.ordersOf(uid());
        System.out.println("ORDER " + orders.get(0));
    }
}
