/*
 * Exercises the order screens that follow submission: the detail page, the pay screen with its
 * three payment channels and WeChat answers, paying through a friend, cancelling and confirming
 * receipt, the status tabs of the order list, logistics, and evaluation with a photo. Each test is
 * logged in as PHONE, creates orders straight on StoreServer through order() and shipped(), opens
 * activities from intents, and checks both what the screens show and the stored status read back
 * by status(). Navigation uses SubmitOrderTest's helpers: next() keeps the intent it consumed in
 * the shared static started, which giveBack() later needs to route a result, so that intent is
 * copied into a local before the next next() call replaces it.
 */
package com.ixravex.app.jobs.orders;

import static com.ixravex.app.jobs.orders.SubmitOrderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.ixravex.app.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alipay.sdk.app.PayTask;
import com.ixravex.app.Activity.AfterSaleActivity;
import com.ixravex.app.Activity.ChooseVictimActivity;
import com.ixravex.app.Activity.CoopStoreDetailActivity;
import com.ixravex.app.Activity.LoginActivity;
import com.ixravex.app.Activity.LogisticActivity;
import com.ixravex.app.Activity.OrderConfirmActivity;
import com.ixravex.app.Activity.OrderEvaluteActivity;
import com.ixravex.app.Activity.OrderListActivity;
import com.ixravex.app.Activity.StorePayActivity;
import com.ixravex.app.Activity.WebBrowserActivity;
import com.ixravex.app.Fragment.OrderStatusFragment;
import com.ixravex.app.R;
import com.ixravex.app.StoreServerRule;
import com.ixravex.app.View.ColoredRatingBar;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.wxapi.WXPayEntryActivity;
import com.ixravex.stubserver.StoreServer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageOrderTest {
    @Rule public StoreServerRule store = new StoreServerRule();

    /**
     * Every test begins logged in, because order() posts with PHONE's token and the screens expect
     * a user.
     */
    @Before
    public void login() throws Exception { store.loginAs(PHONE); }

    /** An order for one 1磅 cake picked up at shop 11 (placed as the order form would). */
    static String order() throws Exception {
        // Posts the order body directly as key/value pairs: goods 1001, unit 1001-1, pickup shop
        // 11, payType 1. It returns only the new id, and the order starts at status 1, as the pay
        // test asserts.
        return call("POST", "orders", "goodsId", "1001", "unitId", "1001-1", "cityId", "110100", "cnt", "1", "ztId", "11",
                "timeId", "2", "dayId", "1", "payType", "1", "contactName", "李四", "contactPhone", "13700000000").getString("id");
    }

    /**
     * Marks the order paid and then shipped on the server without touching the pay screen, leaving
     * it in the to-receive state that the receipt, logistics and evaluation tests need.
     */
    static String shipped() throws Exception {
        String id = order();
        StoreServer.pay(id);
        StoreServer.ship(id);
        return id;
    }

    /**
     * optInt yields 0 when the field is absent, and 0 is also the cancelled status the tests
     * check, so a missing status reads as cancelled.
     */
    static int status(String id) { return StoreServer.order(id).optInt("status"); }

    /** Picks pay option i (0 支付宝, 1 银行卡, 2 找好友代付; 微信 is preselected, not listed) and confirms. */
    static void payWith(StorePayActivity p, int i) {
        // Builds the option row fresh with a null convertView and clicks the row itself, so the
        // row's own click listener does the selecting rather than a ListView item click.
        ListView o = p.findViewById(R.id.listview);
        o.getAdapter().getView(i, null, o).performClick();
        p.findViewById(R.id.confirm).performClick();
    }

    static OrderConfirmActivity detail(String id) {
        // cityId is passed as an int extra; the wait on the content view becoming visible is what
        // signals that the order details have loaded.
        OrderConfirmActivity d = Robolectric.buildActivity(OrderConfirmActivity.class,
                new Intent().putExtra("orderId", id).putExtra("cityId", 110100)).setup().get();
        StoreServerRule.await(() -> d.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return d;
    }

    static void awaitToast(String t) {
        // Waits instead of asserting at once, because these toasts appear only after the server
        // answers; toast() checks only the latest toast as it stands now.
        StoreServerRule.await(() -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Depth-first search that returns the first EditText found under v, or null when there is
     * none; it digs the message input out of the dialog.
     */
    static EditText editIn(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editIn(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    @Test
    public void detailShowsTheOrderTakesAMessageAndLeadsToThePickupShop() throws Exception {
        String id = order();
        OrderConfirmActivity d = detail(id);
        assertTrue(text(d, R.id.orderId).contains(id));
        assertEquals("草莓奶油蛋糕", text(d, R.id.goodsName));

        // The action button opens a menu dialog; confirming with an empty message shows a toast
        // and keeps the dialog open, so the input can still be filled afterwards.
        d.findViewById(R.id.action).performClick();
        click(dialog(), "订单留言（推荐）");
        click(dialog(), "确定");
        toast("请输入留言内容");
        editIn(dialog()).setText("请尽快发货");
        click(dialog(), "确定");
        awaitToast("留言成功");
        // The message is stored as the first element of the order's messages array on the server.
        assertEquals("请尽快发货", StoreServer.order(id).getJSONArray("messages").getJSONObject(0).getString("content"));
        d.findViewById(R.id.action).performClick();
        click(dialog(), "拨打客服电话（400-000-0000）");
        assertEquals("tel:400-000-0000", shadowOf(d).getNextStartedActivity().getData().toString());

        // Paying and shipping happen server-side, so the detail is reopened: the page built
        // earlier still shows the unpaid state without the shop link.
        StoreServer.pay(id);
        StoreServer.ship(id);
        OrderConfirmActivity shipped = detail(id);
        click(shipped.findViewById(android.R.id.content), "查看门店");
        CoopStoreDetailActivity shop = next(shipped, CoopStoreDetailActivity.class);
        assertEquals("朝阳门店", text(shop, R.id.title));
        assertEquals("朝阳路1号", text(shop, R.id.address));
        shop.findViewById(R.id.action).performClick();
        click(dialog(), "确定");
        assertEquals("tel:010-10000001", shadowOf(shop).getNextStartedActivity().getData().toString());

        // Opening the shop page without any extras ends in the parameter-error toast.
        Robolectric.buildActivity(CoopStoreDetailActivity.class, new Intent()).setup();
        toast("参数错误");
    }

    @Test
    public void payingThroughTheStandInsFailsUntilATestPays() throws Exception {
        String id = order();
        OrderConfirmActivity d = detail(id);
        // Pay button on an unpaid order's detail; it leads to StorePayActivity.
        click(d.findViewById(android.R.id.content), "去支付");
        StorePayActivity pay = next(d, StorePayActivity.class);
        // Saved here because next() below overwrites started; giveBack() needs this exact intent
        // to return the pay result to the detail.
        Intent payRequest = started;
        // WeChat is the preselected channel, so confirming with no com.tencent.mm package
        // installed only shows a toast.
        pay.findViewById(R.id.confirm).performClick();
        toast("未安装微信，请切换支付方式");
        installWeChat();
        // Clears earlier requests so the check below sees only the request sent by this confirm.
        WXAPIFactory.clearSentRequests();
        pay.findViewById(R.id.confirm).performClick();
        StoreServerRule.await(() -> !WXAPIFactory.getSentRequests().isEmpty());
        // The prepay id the server issues begins with "wx" followed by the order id.
        assertTrue(((PayReq) WXAPIFactory.getSentRequests().get(0)).prepayId.startsWith("wx" + id));
        // With no result status set, the Alipay option fails and the screen stays open.
        payWith(pay, 0);
        awaitToast("支付失败");
        // The bank-card option opens PayActivity; handing its failed result back produces a
        // failure toast, leaves the order at status 1, and keeps the pay screen open.
        payWith(pay, 1);
        giveBack(next(pay, PayActivity.class), pay, started);
        toast("支付失败！");
        assertEquals(1, status(id));
        assertFalse(pay.isFinishing());

        // Status 9000 makes the next Alipay attempt succeed, which finishes the pay screen.
        PayTask.setResultStatus("9000");
        payWith(pay, 0);
        StoreServerRule.await(pay::isFinishing);
        StoreServer.pay(id); // the payment provider's notice to the shop
        assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        Intent page = shadowOf(pay).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("orderId=" + id));
        // Besides the result and the receipt page, success sends the com.octinn.payview broadcast
        // with payRet 0.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "com.octinn.payview".equals(i.getAction()) && i.getIntExtra("payRet", -1) == 0));

        // Returns the pay screen's OK result to the detail through its original request, which
        // switches the hint to paid-awaiting-confirmation.
        giveBack(pay, d, payRequest);
        assertEquals("已付款，请等待客服确认。", text(d, R.id.titleHint));
        // Moves the main looper's clock forward one second; without this the button row does not
        // hide in the wait that follows.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        StoreServerRule.await(() -> d.findViewById(R.id.btnlayout).getVisibility() == View.GONE);
        // Status 2 is paid, set by the StoreServer.pay call above and not by the screen.
        assertEquals(2, status(id));

        String second = order();
        // A second, separate order checks that a successful bank-card payment also finishes the
        // pay screen.
        PayActivity.setPayResult("success");
        StorePayActivity bank = Robolectric.buildActivity(StorePayActivity.class, new Intent().putExtra("orderId", second)).setup().get();
        payWith(bank, 1);
        giveBack(next(bank, PayActivity.class), bank, started);
        assertTrue(bank.isFinishing());
        toast("付款成功");
    }

    /**
     * Registers a com.tencent.mm package with the shadow PackageManager; both the int and the long
     * version code are set.
     */
    static void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.versionCode = 1000;
        wx.setLongVersionCode(1000);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** WeChat opens WXPayEntryActivity with its pay answer; returns what that screen starts. */
    static Intent weChatAnswers(int errCode) {
        // Serialises a PayResp carrying errCode into extras, the form in which WeChat delivers its
        // answer to WXPayEntryActivity.
        PayResp r = new PayResp();
        r.errCode = errCode;
        android.os.Bundle b = new android.os.Bundle();
        r.toBundle(b);
        WXPayEntryActivity e = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(b)).setup().get();
        // The entry screen finishes at once and forwards to StorePayActivity; both CLEAR_TOP and
        // SINGLE_TOP are masked and required, so the existing pay screen receives the answer as a
        // new intent instead of a second copy being created.
        assertTrue(e.isFinishing());
        Intent back = shadowOf(e).getNextStartedActivity();
        assertEquals(StorePayActivity.class.getName(), back.getComponent().getClassName());
        int top = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(top, back.getFlags() & top);
        return back;
    }

    @Test
    public void weChatsPayAnswerComesBackToThePayScreen() throws Exception {
        String id = order();
        installWeChat();
        WXAPIFactory.clearSentRequests();
        // The controller is kept so newIntent() can hand WeChat's answer to this same pay screen
        // instance.
        org.robolectric.android.controller.ActivityController<StorePayActivity> c =
                Robolectric.buildActivity(StorePayActivity.class, new Intent().putExtra("orderId", id)).setup();
        StorePayActivity pay = c.get();
        pay.findViewById(R.id.confirm).performClick();
        StoreServerRule.await(() -> !WXAPIFactory.getSentRequests().isEmpty());

        // errCode -2 leaves the screen open and starts nothing; errCode 0 below finishes it with
        // RESULT_OK, the receipt page and the payview broadcast.
        c.newIntent(weChatAnswers(-2)); // the user cancelled in WeChat
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());

        c.newIntent(weChatAnswers(0));
        assertTrue(pay.isFinishing());
        toast("付款成功");
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(WebBrowserActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "com.octinn.payview".equals(i.getAction()) && i.getIntExtra("payRet", -1) == 0));
    }

    @Test
    public void aFriendIsAskedToPayThroughWeChat() throws Exception {
        String id = order();
        // The name and price extras are passed the way the detail supplies them for the friend-pay
        // request.
        StorePayActivity pay = Robolectric.buildActivity(StorePayActivity.class,
                new Intent().putExtra("orderId", id).putExtra("name", "草莓奶油蛋糕").putExtra("price", "198.0")).setup().get();
        // Option 2 is friend pay, which refuses to proceed with a toast until WeChat is installed.
        payWith(pay, 2);
        toast("必须安装了微信才能代付！");
        installWeChat();
        pay.findViewById(R.id.confirm).performClick();
        // The upset button shares the request; peek in the wait leaves the intent queued for the
        // get that follows.
        ChooseVictimActivity victim = next(pay, ChooseVictimActivity.class);
        victim.findViewById(R.id.upset).performClick();
        StoreServerRule.await(() -> shadowOf(victim).peekNextStartedActivity() != null);
        Intent share = shadowOf(victim).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        // The shared text is the stored message plus the pay link, which ends in the order id; the
        // server keeps the message without the link, and the order is still unpaid at status 1.
        assertEquals("考验咱俩关系的时候到了, 给我买个礼物呗, 么么哒！ http://m.site.example/pay/" + id, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("考验咱俩关系的时候到了, 给我买个礼物呗, 么么哒！", StoreServer.order(id).getString("shareOpinion"));
        assertEquals(1, status(id));

        // The friend paid by WeChat: WeChat's pay answer comes back to the pay screen as a new intent.
        org.robolectric.android.controller.ActivityController<StorePayActivity> wx = Robolectric.buildActivity(StorePayActivity.class,
                new Intent().putExtra("orderId", id)).setup();
        // The onWeiXinPaySuccess extra alone is enough for a fresh pay screen to finish with the
        // success toast.
        wx.newIntent(new Intent().putExtra("onWeiXinPaySuccess", true));
        assertTrue(wx.get().isFinishing());
        toast("付款成功");
    }

    @Test
    public void cancelAndConfirmReceiptFromTheDetail() throws Exception {
        // Two orders are needed: an unpaid one to cancel and a shipped one to receive.
        String first = order(), second = shipped();
        OrderConfirmActivity d = detail(first);
        click(d.findViewById(android.R.id.content), "取消订单");
        click(dialog(), "确定");
        awaitToast("取消订单成功");
        assertEquals("此订单已取消。如有退款，将在三个工作日内完成。", text(d, R.id.titleHint));
        // 0 is cancelled; receiving below moves the shipped order to 5 and opens evaluation with
        // itemId 1001, the goods id.
        assertEquals(0, status(first));

        OrderConfirmActivity r = detail(second);
        click(r.findViewById(android.R.id.content), "确认收货");
        click(dialog(), "确定");
        awaitToast("订单已确认");
        assertEquals(5, status(second));
        click(r.findViewById(android.R.id.content), "评价");
        assertEquals(1001, opened(r, OrderEvaluteActivity.class).getIntExtra("itemId", 0));
    }

    /** Shows tab t of the order list and returns its fragment (orders of that type). */
    static OrderStatusFragment tabAt(OrderListActivity a, int t, int type) {
        StoreServerRule.awaitAnswers(); // a page dropped and re-added while its load is out would load twice
        ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.pager)).setCurrentItem(t);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof OrderStatusFragment && f.getArguments().getInt("type") == type) return (OrderStatusFragment) f;
        return null;
    }

    static ListView rows(Fragment f) { return f.getView().findViewById(R.id.lv); }

    /**
     * Builds every adapter position fresh, pull header and footer included, and matches on the
     * visible order-number line; returns null when no row matches.
     */
    static View row(ListView lv, String orderId) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (findVisible(v, "订单号： " + orderId) != null) return v;
        }
        return null;
    }

    /** The list (not its empty hint) is up and has the order's row. */
    static boolean shows(Fragment f, String orderId) {
        // Requires the list itself to be visible, because an empty list shows its hint instead.
        return rows(f).getVisibility() == View.VISIBLE && row(rows(f), orderId) != null;
    }

    @Test
    public void listsShowOrdersByStatusAndCancelReceiveAndHideThem() throws Exception {
        // Read before any order is placed, so index 0 is the order the user already has, a granted
        // refund.
        String refunded = StoreServer.ordersOf(uid()).get(0).getString("id"); // seeded: a refund the shop granted
        String unpaid = order(), paid = order(), shipped = shipped();
        StoreServer.pay(paid);
        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class, new Intent().putExtra("position", 1)).setup().get();
        // Tabs 0 to 4 hold types 0, 1, 2, 3 and 5. The all tab counts 4 (the refund plus the three
        // new orders), each of the unpaid, paid and shipped tabs counts 1, and type 5 counts 0.
        int[] types = {0, 1, 2, 3, 5}, counts = {4, 1, 1, 1, 0};
        for (int t = 0; t < 5; t++) {
            OrderStatusFragment f = tabAt(a, t, types[t]);
            int n = counts[t];
            // n is copied into a local because the lambda may only capture effectively final
            // values.
            StoreServerRule.await(() -> rows(f).getAdapter().getCount() - 2 == n); // less the pull header and footer
        }

        OrderStatusFragment toPay = tabAt(a, 1, 1);
        click(row(rows(toPay), unpaid), "取消订单");
        click(dialog(), "确定");
        awaitToast("取消订单成功");
        assertEquals(0, status(unpaid));
        StoreServerRule.await(() -> !shows(toPay, unpaid));

        OrderStatusFragment toReceive = tabAt(a, 3, 3);
        click(row(rows(toReceive), shipped), "查看物流");
        assertEquals(shipped, opened(a, LogisticActivity.class).getStringExtra("orderId"));
        click(row(rows(toReceive), shipped), "确认收货");
        click(dialog(), "确认");
        awaitToast("订单已确认");
        assertEquals(5, status(shipped));
        opened(a, OrderEvaluteActivity.class);

        OrderStatusFragment all = tabAt(a, 0, 0);
        // Reloads the all tab so that the cancel made on the to-pay tab shows as a cancelled row.
        all.onRefresh(); // pulled down
        StoreServerRule.await(() -> shows(all, unpaid) && findVisible(row(rows(all), unpaid), "● 已取消") != null);
        // Deleting a paid order is refused with a toast; the cancelled one is instead flagged
        // hidden on the server and disappears from the list.
        row(rows(all), paid).performLongClick();
        click(dialog(), "确认");
        toast("此状态订单无法删除");
        row(rows(all), unpaid).performLongClick();
        click(dialog(), "确认");
        StoreServerRule.await(() -> StoreServer.order(unpaid).optBoolean("hidden"));
        StoreServerRule.await(() -> !shows(all, unpaid));

        row(rows(all), paid).performClick();
        assertEquals(paid, opened(a, OrderConfirmActivity.class).getStringExtra("orderId"));

        // The after-sale screen's first fragment lists the refunded order, and its detail hint
        // reads refunded.
        AfterSaleActivity after = Robolectric.buildActivity(AfterSaleActivity.class).setup().get();
        OrderStatusFragment service = (OrderStatusFragment) after.getSupportFragmentManager().getFragments().get(0);
        StoreServerRule.await(() -> shows(service, refunded));
        assertNotNull(findVisible(row(rows(service), refunded), "● 已退款"));
        row(rows(service), refunded).performClick();
        assertEquals(refunded, opened(after, OrderConfirmActivity.class).getStringExtra("orderId"));
        assertEquals("已退款", text(detail(refunded), R.id.titleHint));

        // Without a user, the list shows a login toast and opens the login screen.
        AppPreferences.clearUser(a);
        OrderListActivity out = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        toast("请先登录");
        opened(out, LoginActivity.class);
        // Opened with weixin=true, the list asks for a login; returning RESULT_OK after logging in
        // shows the gift-order title.
        OrderListActivity wx = Robolectric.buildActivity(OrderListActivity.class, new Intent().putExtra("weixin", true)).setup().get();
        Intent login = shadowOf(wx).getNextStartedActivity();
        store.loginAs(PHONE);
        shadowOf(wx).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals("微信送礼订单", text(wx, R.id.actionBarTitle)); // the gift orders it was opened for
    }

    @Test
    public void logisticsShowTheOrderSteps() throws Exception {
        String id = shipped();
        LogisticActivity l = Robolectric.buildActivity(LogisticActivity.class, new Intent().putExtra("orderId", id)).setup().get();
        ListView steps = l.findViewById(R.id.listview);
        // The adapter is null until the steps load; the shipped order has exactly four steps.
        StoreServerRule.await(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 4);
        // Expected indicators: two completed steps, the current "shipped" step, and one not yet
        // reached, "signed for".
        int[] icons = {R.drawable.logistics_complete, R.drawable.logistics_complete, R.drawable.logistics_current, R.drawable.logistics_undo};
        for (int i = 0; i < 4; i++) {
            View step = steps.getAdapter().getView(i, null, steps);
            assertEquals(icons[i], shadowOf(step.findViewById(R.id.indicator).getBackground()).getCreatedFromResId());
        }
        assertNotNull(findVisible(steps.getAdapter().getView(2, null, steps), "已发货"));
        assertNotNull(findVisible(steps.getAdapter().getView(3, null, steps), "已签收"));

        // Without orderId the screen shows the parameter-error toast and finishes.
        LogisticActivity none = Robolectric.buildActivity(LogisticActivity.class, new Intent()).setup().get();
        toast("参数错误");
        assertTrue(none.isFinishing());
    }

    @Test
    public void anOrderIsEvaluatedWithAPhotoAndTheEvaluationEdited() throws Exception {
        String id = shipped();
        // Receipt is confirmed on the server first, moving status to 5; a finished evaluation then
        // moves it to 6.
        call("POST", "orders/" + id + "/receive");
        OrderEvaluteActivity e = Robolectric.buildActivity(OrderEvaluteActivity.class, new Intent().putExtra("orderId", id)
                .putExtra("itemId", 1001).putExtra("name", "草莓奶油蛋糕").putExtra("cityId", 110100)).setup().get();
        // The special-rating row becomes visible once the page has loaded, and it must be rated
        // too.
        StoreServerRule.await(() -> e.findViewById(R.id.specialLayout).getVisibility() == View.VISIBLE);
        // Empty text is refused first; after the text and three ratings, the unrated special
        // rating is refused next.
        e.findViewById(R.id.confirm).performClick();
        toast("还是说点什么吧");
        ((EditText) e.findViewById(R.id.input)).setText("蛋糕很好吃，送货也快");
        ((ColoredRatingBar) e.findViewById(R.id.descRating)).setRating(5);
        ((ColoredRatingBar) e.findViewById(R.id.shippingRating)).setRating(4);
        ((ColoredRatingBar) e.findViewById(R.id.serviceRating)).setRating(5);
        e.findViewById(R.id.confirm).performClick();
        toast("您还有未评分的项目");
        ((ColoredRatingBar) e.findViewById(R.id.specialRating)).setRating(3);
        // The checkbox is what makes the stored comment anonymous (1).
        e.findViewById(R.id.checkbox).performClick();

        android.widget.GridView photos = e.findViewById(R.id.gv);
        // Position 0 of the grid is the add-photo slot, and it opens the camera-or-album dialog.
        photos.performItemClick(null, 0, 0);
        click(dialog(), "拍照");
        // The camera intent's EXTRA_OUTPUT uri uses the content scheme.
        assertEquals("content", ((Uri) shadowOf(e).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        photos.performItemClick(null, 0, 0);
        click(dialog(), "相册照片");
        Intent pick = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Writes a real 40x40 PNG into the files dir so that the pick result points at a readable
        // image.
        File png = new File(e.getFilesDir(), "cake.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // A count of 2 means the picked photo plus the add slot.
        StoreServerRule.await(() -> photos.getAdapter().getCount() == 2);

        e.findViewById(R.id.confirm).performClick();
        StoreServerRule.await(e::isFinishing);
        assertEquals(6, status(id));
        JSONObject c = call("GET", "orders/" + id + "/comments").getJSONArray("comments").getJSONObject(0);
        assertEquals("蛋糕很好吃，送货也快", c.getString("content"));
        assertEquals(1, c.getInt("anonymous"));
        assertEquals(3, c.getJSONObject("rate").getInt("special"));
        assertEquals(1, c.getJSONArray("photos").length());

        // update=true loads the saved comment into the input; editing only the text keeps the one
        // stored photo.
        OrderEvaluteActivity edit = Robolectric.buildActivity(OrderEvaluteActivity.class, new Intent().putExtra("orderId", id)
                .putExtra("itemId", 1001).putExtra("update", true)).setup().get();
        EditText text = edit.findViewById(R.id.input);
        StoreServerRule.await(() -> text.getText().toString().equals("蛋糕很好吃，送货也快"));
        text.setText("蛋糕很好吃，奶油不腻");
        edit.findViewById(R.id.confirm).performClick();
        StoreServerRule.await(edit::isFinishing);
        c = call("GET", "orders/" + id + "/comments").getJSONArray("comments").getJSONObject(0);
        assertEquals("蛋糕很好吃，奶油不腻", c.getString("content"));
        assertEquals(1, c.getJSONArray("photos").length());
    }
}
