/*
 * Exercises the coupon screens under Robolectric against the stub store server that
 * StoreServerRule provides, seeding coupons through StoreServer and then reading the rendered
 * rows. WeixinGiftTest shares these static helpers through a static import. next stores the intent
 * it consumes in started, and giveBack hands a finished child's result to its parent with that
 * intent. A caller that needs a request later must keep it before another next call replaces
 * started.
 */
package com.ixravex.app.jobs.coupons;

import static com.ixravex.app.StoreServerRule.call;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.ixravex.app.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixravex.app.Activity.CouponsActivity;
import com.ixravex.app.Activity.ExchangeCouponsActivity;
import com.ixravex.app.Activity.LoginActivity;
import com.ixravex.app.Fragment.CouponFragment;
import com.ixravex.app.R;
import com.ixravex.app.StoreServerRule;
import com.ixravex.app.model.Sku;
import com.ixravex.stubserver.StoreServer;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
    static final String PHONE = "13800138000";
    @Rule public StoreServerRule store = new StoreServerRule();

    /**
     * Reads the seeded user's id from the stub server's record; org.json's optInt gives 0 when the
     * record has no uid.
     */
    static int uid() { return StoreServer.user(PHONE).optInt("uid"); }

    /**
     * Runs the tasks queued on the main looper, so posted UI work settles before the next
     * assertion.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /**
     * Waits through StoreServerRule.await until the newest toast text equals t, for toasts that
     * appear only after a server reply.
     */
    static void toast(String t) { StoreServerRule.await(() -> t.equals(ShadowToast.getTextOfLatestToast())); }

    /**
     * Holds the last intent consumed by next; read it before the next call to next replaces it.
     */
    static Intent started;

    /** The screen from opens next (of class c), built with the very intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        // The peek only checks that a start is queued; getNextStartedActivity then removes it, so
        // a later next sees the following start.
        StoreServerRule.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(c, started).setup().get();
    }

    /** Hands a finished child's result back to the screen that started it. */
    static void giveBack(Activity child, Activity parent, Intent request) {
        // The child must have called finish before its result code and data are final.
        StoreServerRule.await(child::isFinishing);
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The list of the coupon tab of type t (0 unused, 1 used, 2 expired). */
    static ListView tab(FragmentActivity a, int t) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped, so this returns null until the tab has been
            // created; callers wait for a non-null list.
            if (f instanceof CouponFragment && f.getArguments().getInt("type") == t && f.getView() != null) {
                return f.getView().findViewById(R.id.lv);
            }
        }
        return null;
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, so it shows the adapter's current
     * data.
     */
    static View row(ListView l, int i) { return l.getAdapter().getView(i, null, l); }

    /** Scrolls list to its end, as a finger would. */
    static void scrollToEnd(AbsListView l) throws Exception {
        // The list's scroll listener is private, so reflection pulls it out and feeds it a scroll
        // event directly.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        // With n items it reports first visible n-5 and 4 visible out of n; for example, 8 items
        // give rows 3 to 6 of 8, which the assertions below expect to load the next page.
        int n = l.getAdapter().getCount();
        ((AbsListView.OnScrollListener) f.get(l)).onScroll(l, n - 5, 4, n);
    }

    @Test
    public void myCouponsAfterLoginInThreeTabsWithPagingRedeemAndUse() throws Exception {
        CouponsActivity a = Robolectric.buildActivity(CouponsActivity.class, new Intent()).setup().get();
        // Opening while logged out shows the login toast and starts LoginActivity at once.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        store.loginAs(PHONE);
        // Coupons are seeded before the login result is delivered, so the load that follows sees
        // them: ten CAKE20 with the tenth marked used, plus one OLD10 that the expired tab lists.
        for (int i = 0; i < 10; i++) StoreServer.giveCoupon(uid(), "CAKE20");
        StoreServer.couponsOf(uid()).get(9).put("used", 1);
        StoreServer.giveCoupon(uid(), "OLD10");
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        idle();

        // Nine coupons remain unused, but the first page lists 8; the scroll below brings the
        // ninth, and a second scroll adds nothing, so the count stays 9.
        StoreServerRule.await(() -> tab(a, 0) != null && tab(a, 0).getAdapter().getCount() == 8);
        ListView unused = tab(a, 0);
        View r = row(unused, 0);
        assertEquals("蛋糕立减20元", text(r, R.id.name));
        assertEquals("20", text(r, R.id.num));
        assertEquals("2099-12-31", text(r, R.id.time));
        scrollToEnd(unused);
        StoreServerRule.await(() -> unused.getAdapter().getCount() == 9);
        scrollToEnd(unused);
        idle();
        assertEquals(9, unused.getAdapter().getCount());

        // The use button opens a VIEW link whose intent query parameter holds JSON naming the
        // coupon's category.
        click(r, "立即使用");
        Intent use = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, use.getAction());
        assertEquals("cake", new JSONObject(use.getData().getQueryParameter("intent")).getString("cate"));

        click(a.findViewById(R.id.indicator), "已使用");
        StoreServerRule.await(() -> tab(a, 1) != null && tab(a, 1).getAdapter().getCount() == 1);
        assertEquals("已使用", text(row(tab(a, 1), 0), R.id.use));
        click(a.findViewById(R.id.indicator), "已过期");
        StoreServerRule.await(() -> tab(a, 2) != null && tab(a, 2).getAdapter().getCount() == 1);
        View expired = row(tab(a, 2), 0);
        assertEquals("过期券10元", text(expired, R.id.name));
        assertEquals("已过期", text(expired, R.id.use));
        // An expired coupon's button starts no screen.
        click(expired, "已过期");
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.exchange).performClick();
        idle();
        // Confirming with an empty field only toasts, and the dialog stays open for the next try.
        dialog().findViewById(R.id.ok).performClick();
        assertEquals("兑换码为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog().findViewById(R.id.input)).setText("gift50");
        // The lowercase entry is stored as GIFT50 on the server, and the new coupon is appended as
        // the tenth unused row without another scroll.
        dialog().findViewById(R.id.ok).performClick();
        toast("恭喜您，兑换优惠券成功！下单时直接点击优惠券使用即可！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10, unused.getAdapter().getCount());
        assertEquals("50", text(row(unused, 9), R.id.num));
        assertTrue(StoreServer.couponsOf(uid()).stream().anyMatch(c -> c.optString("code").equals("GIFT50")));
    }

    @Test
    public void aTypedCodeIsOnlyListedLocallyWhenLoggedOut() throws Exception {
        // The exchange screen gets the goods, unit, price and currently selected index as extras;
        // no user is logged in here.
        Intent i = new Intent().putExtra("goodsId", "1001").putExtra("unitId", "1001-1").putExtra("price", 198.0)
                .putExtra("selected", 0);
        ExchangeCouponsActivity e = Robolectric.buildActivity(ExchangeCouponsActivity.class, i).setup().get();
        e.findViewById(R.id.ok).performClick();
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
        ((EditText) e.findViewById(R.id.input)).setText("CAKE20");
        // Without a session the code stays local: it appears as one row, the input is cleared, and
        // no coupon reaches the server.
        e.findViewById(R.id.ok).performClick();
        ListView l = e.findViewById(R.id.listView);
        StoreServerRule.await(() -> l.getAdapter().getCount() == 1);
        assertEquals("", ((EditText) e.findViewById(R.id.input)).getText().toString());
        View r = row(l, 0);
        assertEquals("消耗优惠券（20.0）", text(r, R.id.name));
        assertEquals("CAKE20", text(r, R.id.scope));
        // Tapping the row finishes the screen with a Sku whose scope is the typed code.
        r.findViewById(R.id.itemLayout).performClick();
        assertTrue(e.isFinishing());
        assertEquals("CAKE20", ((Sku) shadowOf(e).getResultIntent().getSerializableExtra("data")).getScope());
        assertTrue(StoreServer.couponsOf(uid()).isEmpty());
    }
}
