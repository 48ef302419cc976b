/*
 * Runs the app's WeChat gift flows under Robolectric against the stub store server. It covers
 * ordering a gift from a deep link with coupon, points and greeting, the gift order detail screen,
 * and the sent and received gift lists. It reuses CouponsTest's helpers and logged-in PHONE user,
 * builds more server state through call (other SMS users, gift orders, receipts), and fakes WeChat
 * with a registered package and a hand-built SendAuth response. weChatAnswers needs the app to
 * have sent its auth request first, and installWeChat clears requests recorded before it.
 */
package com.ixravex.app.jobs.coupons;

import static com.ixravex.app.StoreServerRule.call;
import static com.ixravex.app.jobs.coupons.CouponsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.ixravex.app.Screens.*;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ixravex.app.Activity.ExchangeCouponsActivity;
import com.ixravex.app.Activity.LogisticActivity;
import com.ixravex.app.Activity.OrderConfirmActivity;
import com.ixravex.app.Activity.OrderListActivity;
import com.ixravex.app.Activity.StorePayActivity;
import com.ixravex.app.Activity.WeiXinOrderActivity;
import com.ixravex.app.Activity.WeixinOrderConfirmActivity;
import com.ixravex.app.R;
import com.ixravex.app.StoreServerRule;
import com.ixravex.app.wxapi.WXEntryActivity;
import com.ixravex.stubserver.StoreServer;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeixinGiftTest {
    @Rule public StoreServerRule store = new StoreServerRule();

    /**
     * Registers a package under WeChat's name in Robolectric's package manager so the app finds
     * WeChat installed, and empties WXAPIFactory's record of sent requests so weChatAnswers reads
     * only later ones.
     */
    static void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.setLongVersionCode(1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        WXAPIFactory.clearSentRequests();
    }

    /** WeChat signs the user in (after the app's SendAuth request) and hands the code to the app's entry screen. */
    static void weChatAnswers(String code) {
        // The newest recorded request must be the app's SendAuth; with no recorded request this
        // get fails.
        SendAuth.Req asked = (SendAuth.Req) WXAPIFactory.getSentRequests().get(WXAPIFactory.getSentRequests().size() - 1);
        assertEquals("snsapi_userinfo", asked.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // The response echoes the request's state, pairing it with the request the app sent.
        resp.state = asked.state;
        Bundle b = new Bundle();
        resp.toBundle(b);
        // Only create is run: the entry screen receives the response bundle in its starting
        // intent, and idle then lets the work it posts finish.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(b)).create();
        idle();
    }

    /**
     * Derives a fixed openid from a WeChat code; assertions compare the server's sns records with
     * it, so the stub server must give a code this same openid.
     */
    static String openIdOf(String code) { return "wx" + Integer.toHexString(code.hashCode()); }

    /** Another shop user (signed up by SMS on another phone): its token. */
    static String otherUser(String phone) throws Exception {
        // SMS sign-up in two steps: the ticket from the code request goes back with the code the
        // stub server recorded for that phone.
        String ticket = call("POST", "code/sms", null, "phone", phone).getString("ticket");
        return call("POST", "user/login/sms", null, "phone", phone, "code", StoreServer.codeSentTo(phone), "ticket", ticket)
                .getString("tok");
    }

    /** A WeChat gift order of n cakes placed by the user holding auth. */
    static String giftOrder(String auth, int n) throws Exception {
        // Goods 1001, unit 1001-1 and the city are fixed; only the count n varies.
        return call("POST", "wxorders", auth, "goodsId", "1001", "unitId", "1001-1", "cityId", "110100", "cnt", "" + n,
                "payType", "1", "greeting", "生日快乐").getString("id");
    }

    static WeixinOrderConfirmActivity detail(String id) {
        WeixinOrderConfirmActivity d = Robolectric.buildActivity(WeixinOrderConfirmActivity.class,
                new Intent().putExtra("orderId", id)).setup().get();
        // The content area turns visible only once the order has loaded, so callers can read its
        // fields at once.
        StoreServerRule.await(() -> d.findViewById(R.id.orderContent).getVisibility() == View.VISIBLE);
        return d;
    }

    @Test
    public void giftOrderFromItsLinkWithAmountCouponPointsGreetingAndWeChatTakenOver() throws Exception {
        store.loginAs(PHONE);
        installWeChat();
        StoreServer.giveCoupon(uid(), "CAKE20");
        // Another user already holds the openid that wxcode1 yields, which sets up the takeover
        // checked after binding.
        call("POST", "user/sns", otherUser("13900000009"), "type", "3", "openid", openIdOf("wxcode1"), "token", "t");
        // The link's JSON sets amount 1 at 198 each and maxNum 2.
        String json = "{\"goodsId\":1001,\"cityId\":110100,\"unitId\":\"1001-1\",\"unitName\":\"1磅\",\"amount\":1,"
                + "\"goodsName\":\"草莓奶油蛋糕\",\"maxNum\":2}";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cakecake://weixinorder?intent=" + URLEncoder.encode(json, "UTF-8") + "&r=detail"));
        WeiXinOrderActivity w = Robolectric.buildActivity(WeiXinOrderActivity.class, link).setup().get();
        View root = w.getWindow().getDecorView();
        StoreServerRule.await(() -> w.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        assertEquals("草莓奶油蛋糕", text(root, R.id.itemName));
        assertEquals("￥198.00", text(root, R.id.tv_amount));
        // The first tap reaches the limit of 2; the second is refused with a toast, leaving 2 and
        // 396.00, and minNum then returns to 1.
        w.findViewById(R.id.addNum).performClick();
        w.findViewById(R.id.addNum).performClick();
        assertEquals("超过了此规格最大购买限度", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(root, R.id.showNum));
        assertEquals("￥396.00", text(root, R.id.tv_amount));
        w.findViewById(R.id.minNum).performClick();

        w.findViewById(R.id.couponselect).performClick();
        ExchangeCouponsActivity pick = next(w, ExchangeCouponsActivity.class);
        // With no coupon chosen yet, the picker checks its do-not-use box; tapping that row
        // finishes it, and the form shows no coupon.
        assertTrue(((CheckBox) pick.findViewById(R.id.dontUseCB)).isChecked());
        pick.findViewById(R.id.dontUse).performClick();
        giveBack(pick, w, started);
        assertEquals("不使用优惠券", text(root, R.id.tv_coupon));
        w.findViewById(R.id.couponselect).performClick();
        pick = next(w, ExchangeCouponsActivity.class);
        // Keeps this request, which next stored in started, for the giveBack below.
        Intent asked = started;
        ListView coupons = pick.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, row(coupons, 0).findViewById(R.id.checkBox).getVisibility());
        ((EditText) pick.findViewById(R.id.input)).setText("GIFT50");
        pick.findViewById(R.id.ok).performClick();
        StoreServerRule.await(() -> coupons.getAdapter().getCount() == 2);
        click(dialog(), "确定");
        View over = row(coupons, 0);
        // GIFT50 needs a spend of at least 300 but the form totals 198, so its checkbox is hidden
        // and tapping it only toasts.
        assertEquals(View.INVISIBLE, over.findViewById(R.id.checkBox).getVisibility());
        over.findViewById(R.id.itemLayout).performClick();
        assertEquals("要使用此优惠券至少需要消费300.0元", ShadowToast.getTextOfLatestToast());
        // Picking CAKE20 gives 198 - 20 = 178; the points toggle then takes off 1 more, giving
        // 177.
        row(coupons, 1).findViewById(R.id.itemLayout).performClick();
        giveBack(pick, w, asked);
        assertEquals("蛋糕立减20元", text(root, R.id.tv_coupon));
        assertEquals("￥178.00", text(root, R.id.tv_amount));
        w.findViewById(R.id.toggle).performClick();
        assertEquals("￥177.00", text(root, R.id.tv_amount));
        w.findViewById(R.id.changeWords).performClick();
        assertEquals("想念的话，说也说不完，关怀的心，永远不改变。送你一份小礼物，希望你喜欢！", text(root, R.id.greeting));

        // The order is refused until a WeChat account is bound.
        w.findViewById(R.id.confirm).performClick();
        assertEquals("微信送礼必须先绑定微信！", ShadowToast.getTextOfLatestToast());
        w.findViewById(R.id.weixinLayout).performClick();
        // The openid of wxcode1 already belongs to the other user, so the app asks before moving
        // it; choosing 修改 binds it to PHONE's user and removes it from the other.
        weChatAnswers("wxcode1");
        StoreServerRule.await(() -> ShadowDialog.getLatestDialog().isShowing() && findVisible(dialog(), "修改") != null);
        click(dialog(), "修改");
        StoreServerRule.await(() -> w.findViewById(R.id.weixinLayout).getVisibility() == View.GONE);
        assertEquals(openIdOf("wxcode1"), StoreServer.user(PHONE).getJSONArray("sns").getJSONObject(0).getString("openid"));
        assertEquals(0, StoreServer.user("13900000009").getJSONArray("sns").length());

        w.findViewById(R.id.confirm).performClick();
        // Confirming opens the order confirm screen for the new order and finishes the form.
        WeixinOrderConfirmActivity done = next(w, WeixinOrderConfirmActivity.class);
        assertTrue(w.isFinishing());
        // The stored order keeps the WeChat flag, the 177 total, the used coupon and the greeting
        // shown on the form.
        JSONObject o = StoreServer.ordersOf(uid()).get(0);
        assertTrue(o.getBoolean("wx"));
        assertEquals(177, o.getDouble("total"), 0.001); // 198 - 20 coupon - 1 for 120 points
        assertEquals(1, StoreServer.couponsOf(uid()).get(0).getInt("used"));
        assertEquals(text(root, R.id.greeting), o.getString("greeting"));
        assertEquals("草莓奶油蛋糕", text(done.getWindow().getDecorView(), R.id.itemName));
        // The confirm screen starts StorePayActivity right away, flagged as a WeChat order.
        Intent pay = shadowOf(done).getNextStartedActivity();
        assertEquals(StorePayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(o.getString("id"), pay.getStringExtra("orderId"));
        assertTrue(pay.getBooleanExtra("weixinOrder", false));

        // A gift with a fare (香薰礼盒 ×2): the fare per item, on the form as in the order.
        json = "{\"goodsId\":3001,\"cityId\":110100,\"unitId\":\"3001-1\",\"unitName\":\"标准装\",\"amount\":2,\"goodsName\":\"香薰礼盒\"}";
        WeiXinOrderActivity box = Robolectric.buildActivity(WeiXinOrderActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("cakecake://weixinorder?intent=" + URLEncoder.encode(json, "UTF-8") + "&r=detail"))).setup().get();
        StoreServerRule.await(() -> box.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        assertEquals("￥194.00", text(box.getWindow().getDecorView(), R.id.tv_amount)); // 2 x 89 + 2 x 8
        box.findViewById(R.id.confirm).performClick();
        next(box, WeixinOrderConfirmActivity.class);
        // Index 0 is now the box order, so the server's list puts the newest order first.
        assertEquals(194, StoreServer.ordersOf(uid()).get(0).getDouble("total"), 0.001);
    }

    @Test
    public void giftDetailShowsFriendsAndCancelsPaysAndShares() throws Exception {
        // Each Robolectric test starts without WeChat installed, which the first share attempt
        // below relies on.
        String mine = store.loginAs(PHONE);
        String friend = otherUser("13900000009");
        String unpaid = giftOrder(mine, 1);
        WeixinOrderConfirmActivity d = detail(unpaid);
        View root = d.getWindow().getDecorView();
        assertEquals("草莓奶油蛋糕", text(root, R.id.itemName));
        assertEquals("生日快乐", text(root, R.id.greeting));
        // An unpaid gift shows its unpaid actions: pay opens StorePayActivity for it, and cancel,
        // once confirmed, sets the server status to 0.
        assertEquals(View.VISIBLE, d.findViewById(R.id.unpayLayout).getVisibility());
        click(root, "去支付");
        Intent pay = shadowOf(d).getNextStartedActivity();
        assertEquals(StorePayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(unpaid, pay.getStringExtra("orderId"));
        click(root, "取消订单");
        click(dialog(), "确定");
        toast("取消订单成功");
        assertEquals(0, StoreServer.order(unpaid).getInt("status"));

        // A paid gift of 2 that the friend received once: the header counts 1 of 2, and the
        // friend's row shows status, today's date in the default time zone, and message.
        String paid = giftOrder(mine, 2);
        StoreServer.pay(paid);
        call("POST", "wxorders/" + paid + "/receive", friend, "message", "谢谢你的蛋糕");
        d = detail(paid);
        root = d.getWindow().getDecorView();
        assertEquals("已领取1个， 共2个礼品", text(root, R.id.alreadyAccepted));
        ListView friends = d.findViewById(R.id.lv);
        View f = friends.getAdapter().getView(0, null, friends);
        assertEquals("已领取", text(f, R.id.gift_status));
        assertTrue(text(f, R.id.buyTime).startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
        assertEquals("谢谢你的蛋糕", text(f, R.id.friend_message));
        // Tracking from a friend's row opens LogisticActivity with the gift order's own id.
        f.findViewById(R.id.checkExpress).performClick();
        Intent logistics = shadowOf(d).getNextStartedActivity();
        assertEquals(LogisticActivity.class.getName(), logistics.getComponent().getClassName());
        assertEquals(paid, logistics.getStringExtra("orderId"));
        // Sharing needs WeChat: without it the app shows a toast, and once it is installed an
        // intent to the WeChat package carries the greeting as its text.
        click(root, "分享给好友");
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        installWeChat();
        click(root, "分享给好友");
        Intent share = shadowOf(d).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        assertEquals("生日快乐", share.getStringExtra(Intent.EXTRA_TEXT));

        // Without an orderId extra the screen only toasts the missing-order error.
        Robolectric.buildActivity(WeixinOrderConfirmActivity.class, new Intent()).setup();
        assertEquals("参数错误,没有订单号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sentAndReceivedGiftListsOpenDeleteAndAskForWeChatFirst() throws Exception {
        String mine = store.loginAs(PHONE);
        String friend = otherUser("13900000009");
        // The sent list will hold two of PHONE's gifts, one of them cancelled; the friend's paid
        // gift, received by PHONE, goes only to the received list.
        String unpaid = giftOrder(mine, 1);
        String cancelled = giftOrder(mine, 1);
        call("POST", "orders/" + cancelled + "/cancel", mine);
        String gift = giftOrder(friend, 1);
        StoreServer.pay(gift);
        call("POST", "wxorders/" + gift + "/receive", mine, "message", "收到啦");

        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class, new Intent()).setup().get();
        // Tapping the title opens the switcher, and its WeChat row switches the screen to gift
        // orders.
        a.findViewById(R.id.actionBarTitle).performClick();
        a.findViewById(R.id.changeWeixinLayout).performClick();
        idle();
        assertEquals("微信送礼订单", text(a.getWindow().getDecorView(), R.id.actionBarTitle));
        ListView s = lists(a)[0];
        // The cancelled order, placed last, is listed first.
        StoreServerRule.await(() -> s.getAdapter() != null && s.getAdapter().getCount() == 2);
        assertEquals("订单号： " + cancelled, text(row(s, 0), R.id.order));
        // The long-click listener is called directly with a null view; row 1 is the unpaid gift,
        // which cannot be deleted.
        s.getOnItemLongClickListener().onItemLongClick(s, null, 1, 1);
        click(dialog(), "确认");
        assertEquals("此状态订单无法删除", ShadowToast.getTextOfLatestToast());
        // The cancelled order leaves the list and is marked hidden on the server, which moves the
        // unpaid gift to row 0.
        s.getOnItemLongClickListener().onItemLongClick(s, null, 0, 0);
        click(dialog(), "确认");
        StoreServerRule.await(() -> s.getAdapter().getCount() == 1);
        assertTrue(StoreServer.order(cancelled).getBoolean("hidden"));
        s.performItemClick(null, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(WeixinOrderConfirmActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(unpaid, open.getStringExtra("orderId"));

        installWeChat();
        // With no WeChat account bound, the received tab shows the bind prompt, and the list is
        // checked only after binding.
        click(a.findViewById(R.id.indicator), "收到的");
        View bond = a.findViewById(R.id.bondView);
        assertEquals(View.VISIBLE, bond.getVisibility());
        a.findViewById(R.id.bondWeixin).performClick();
        // Binding with wxcode2 hides the prompt and loads the one received gift.
        weChatAnswers("wxcode2");
        ListView received = lists(a)[1];
        StoreServerRule.await(() -> received.getAdapter() != null && received.getAdapter().getCount() == 1);
        assertEquals(View.GONE, bond.getVisibility());
        assertEquals(openIdOf("wxcode2"), StoreServer.user(PHONE).getJSONArray("sns").getJSONObject(0).getString("openid"));
        assertEquals("订单号： " + gift, text(row(received, 0), R.id.order));
        // A received gift opens the ordinary OrderConfirmActivity, not the WeChat gift screen.
        received.performItemClick(null, 0, 0);
        open = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(gift, open.getStringExtra("orderId"));
    }

    /** The sent and received lists of the WeChat panel. */
    static ListView[] lists(OrderListActivity a) {
        // Index 0 is the sent list and 1 the received one; an entry stays null while its fragment
        // has no view.
        ListView[] r = new ListView[2];
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getView() == null) continue;
            if (f instanceof com.ixravex.app.Fragment.WeixinOrderListFragment) r[0] = f.getView().findViewById(R.id.list);
            if (f instanceof com.ixravex.app.Fragment.OrderReceiveListFragment) r[1] = f.getView().findViewById(R.id.list);
        }
        return r;
    }
}
