/*
 * Drives the order form (CompleteOrderActivity) through the screens it opens for address, pickup
 * shop, extras, coupon, invoice, login and pay type, then checks both the totals on screen and the
 * order the server stored. It also defines the helpers that ManageOrderTest imports statically.
 * Navigation follows one pattern: next() waits for a started intent, stores it in the static
 * started and builds that screen from it; the test copies started into req before opening anything
 * else, and giveBack() later returns the child's result with that request. Seeding goes through
 * call() as the PHONE user, so each test logs in before seeding.
 */
package com.ixravex.app.jobs.orders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.ixravex.app.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravex.app.Activity.CompleteInvoiceActivity;
import com.ixravex.app.Activity.CompleteOrderActivity;
import com.ixravex.app.Activity.ExchangeCouponsActivity;
import com.ixravex.app.Activity.LoginActivity;
import com.ixravex.app.Activity.MapViewActivity;
import com.ixravex.app.Activity.OrderAdditionActivity;
import com.ixravex.app.Activity.OrderConfirmActivity;
import com.ixravex.app.Activity.PickConsigneeActivity;
import com.ixravex.app.Activity.PickShopActivity;
import com.ixravex.app.Activity.StorePayActivity;
import com.ixravex.app.model.Product;
import com.ixravex.app.model.ShippingAddress;
import com.ixravex.app.StoreServerRule;
import com.ixravex.app.R;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.View.WheelView;
import com.ixravex.stubserver.StoreServer;

import java.lang.reflect.Method;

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
    /**
     * Account used by both test classes; call() and uid() look the user up by this number.
     */
    static final String PHONE = "13800138000";
    @Rule public StoreServerRule store = new StoreServerRule();

    /** A call on the server as the logged-in user (seeding what another screen would have saved). */
    static JSONObject call(String method, String path, String... kv) throws Exception {
        // kv holds alternating keys and values, and the token is always the one for PHONE,
        // whatever user is currently logged in on the device.
        return StoreServerRule.call(method, path, StoreServer.tokenFor(PHONE), kv);
    }

    /**
     * optInt gives 0 when the user has no uid field.
     */
    static int uid() { return StoreServer.user(PHONE).optInt("uid"); }

    /** Clicks the view showing exactly text under root. */
    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Static and shared by both test classes: the intent that next() consumed most recently,
     * overwritten by every later call.
     */
    static Intent started;

    /** The screen from opens next, built with the very intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        // peek leaves the intent queued, so the following getNextStartedActivity() returns that
        // same intent.
        StoreServerRule.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, started);
        assertEquals(c.getName(), started.getComponent().getClassName());
        // The screen is built from the intent the opener sent, so it sees the same extras, and
        // giveBack() can match that intent to its request code.
        return Robolectric.buildActivity(c, started).setup().get();
    }

    /** Hands a finished child's result back to the screen that started it. */
    static void giveBack(Activity child, Activity parent, Intent request) {
        // Waits for the child to finish, passes its result code and intent to the parent's
        // onActivityResult by way of the original request intent, then runs the work this posts.
        StoreServerRule.await(child::isFinishing);
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen a started, checked by class. */
    static Intent opened(Activity a, Class<?> c) {
        // Consumes the next started intent; if nothing was started, the following line fails on
        // null.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static void toast(String t) { assertEquals(t, ShadowToast.getTextOfLatestToast()); }

    /** Opens the coupon list from the form and picks its first coupon. */
    static void pickFirstCoupon(CompleteOrderActivity a) {
        a.findViewById(R.id.couponselect).performClick();
        ExchangeCouponsActivity coupons = next(a, ExchangeCouponsActivity.class);
        Intent req = started;
        ListView cl = coupons.findViewById(R.id.listView);
        // Clicks row 0 built fresh from the adapter without waiting, so the coupon list must
        // already be filled when the screen opens.
        cl.getAdapter().getView(0, null, cl).findViewById(R.id.itemLayout).performClick();
        giveBack(coupons, a, req);
    }

    /**
     * Defaults to goods 1001 with an amount of 1.
     */
    static CompleteOrderActivity openForm(String unitId) { return openForm(1001, unitId, 1); }

    /** The form as the price calendar opens it, for amount items. */
    static CompleteOrderActivity openForm(int goodsId, String unitId, int amount) {
        // cityId is an int extra; the form counts as ready only once the container is visible and
        // a total has been shown.
        Intent i = new Intent().putExtra("goodsId", goodsId).putExtra("cityId", 110100).putExtra("unitId", unitId)
                .putExtra("unitName", "1磅").putExtra("amount", amount).putExtra("goodsName", "草莓奶油蛋糕").putExtra("r", "detail");
        CompleteOrderActivity a = Robolectric.buildActivity(CompleteOrderActivity.class, i).setup().get();
        StoreServerRule.await(() -> a.findViewById(R.id.container).getVisibility() == View.VISIBLE && text(a, R.id.tv_amount).length() > 0);
        return a;
    }

    /** Opens the time dialog, turns the first wheel to day and confirms. */
    static void pickTime(CompleteOrderActivity a, int day) {
        // idle() lets the dialog show before its wheel is looked up; the wheel with id hour takes
        // the day index.
        a.findViewById(R.id.layout_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((WheelView) dialog().findViewById(R.id.hour)).setCurrentItem(day);
        click(dialog(), "确定");
        // Waits until the dialog has closed and the chosen slot has filled the date field, then
        // runs the remaining posted work.
        StoreServerRule.await(() -> !ShadowDialog.getLatestDialog().isShowing() && text(a, R.id.tv_date).trim().length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void seedAddressAndContact() throws Exception {
        // Two addresses with different fares: the form starts on the second one (朝阳路8号, fare 5 in
        // the test below), and the other one (海淀路1号) costs 15.
        call("POST", "consignees", "name", "王五", "phone", "13900000001", "cityId", "110100", "countyId", "110108", "address", "海淀路1号");
        call("POST", "consignees", "name", "张三", "phone", "13900000000", "cityId", "110100", "countyId", "110105", "address", "朝阳路8号");
        call("POST", "contacts", "name", "李四", "phone", "13700000000");
    }

    @Test
    public void deliveryOrderWithPickedAddressTimeCouponAndPointsIsHeldByTheServer() throws Exception {
        store.loginAs(PHONE);
        seedAddressAndContact();
        // Redeems CAKE20, which the coupon list later shows as a 20 yuan discount.
        call("POST", "coupons/redeem", "code", "CAKE20");
        CompleteOrderActivity a = openForm(1001, "1001-2", 2);
        assertTrue(text(a, R.id.tv_address).contains("朝阳路8号"));
        assertEquals("￥5.00", text(a, R.id.devery_price)); // the saved address's fare holds the 2-pound unit's 5, as the order's does
        assertEquals("李四  13700000000", text(a, R.id.tv_contact));

        a.findViewById(R.id.layout_address).performClick();
        PickConsigneeActivity pick = next(a, PickConsigneeActivity.class);
        Intent req = started;
        ListView list = pick.findViewById(R.id.list);
        StoreServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        int at = -1;
        // at stays -1 if no row holds the wanted address; items that are not ShippingAddress
        // compare as the empty string.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (String.valueOf(list.getAdapter().getItem(i) instanceof ShippingAddress
                    ? ((ShippingAddress) list.getAdapter().getItem(i)).getFullAddress() : "").contains("海淀路1号")) at = i;
        list.performItemClick(null, at, 0);
        giveBack(pick, a, req);
        assertTrue(text(a, R.id.tv_address).contains("海淀路1号"));
        // Switching to the other address raises the fare from 5 to 15.
        assertEquals("￥15.00", text(a, R.id.devery_price));

        pickTime(a, 1);
        // The date text is passed as the assertion message so that a mismatch shows it.
        assertTrue(text(a, R.id.tv_date), text(a, R.id.tv_date).matches("\\d+月\\d+日 10:00-14:00"));
        String time = text(a, R.id.tv_date).trim();
        a.findViewById(R.id.layoutPay).performClick();
        click(dialog(), "在线支付");

        pickFirstCoupon(a);
        assertEquals("蛋糕立减20元", text(a, R.id.tv_coupon));

        // Turns on paying with points, which takes 1 yuan off for 120 points.
        a.findViewById(R.id.toggle).performClick();
        ((EditText) a.findViewById(R.id.edit_remark)).setText("请写生日快乐");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("可用120积分抵1元", text(a, R.id.tv_score));
        assertEquals("￥590.00", text(a, R.id.tv_amount)); // 2 x 298 + 15 - 20 - 1

        a.findViewById(R.id.confirm).performClick();
        StoreServerRule.await(a::isFinishing);
        Intent confirm = opened(a, OrderConfirmActivity.class);
        // The detail receives the order as a Product entity whose total fee is the string 590.0.
        assertEquals("590.0", ((Product) confirm.getSerializableExtra("entity")).getTotalFee());
        OrderConfirmActivity detail = Robolectric.buildActivity(OrderConfirmActivity.class, confirm).setup().get();
        // For an online-payment order, the detail opens the pay screen by itself with the same
        // price.
        assertEquals("590.0", opened(detail, StorePayActivity.class).getStringExtra("price"));
        assertNotNull(findVisible(detail.findViewById(R.id.couponsLayout), "-￥20.0"));
        assertEquals("-￥1.0", text(detail, R.id.pointPrice));
        assertEquals("￥15.0", text(detail, R.id.deliveryPrice));
        assertEquals(time, text(detail, R.id.shippingTime));
        // Index 0 of ordersOf is the order just placed, ahead of the one the user already had.
        JSONObject o = StoreServer.ordersOf(uid()).get(0);
        assertEquals(590, o.getDouble("total"), 0.001);
        assertEquals("海淀路1号", o.getJSONObject("consignee").getString("address"));
        assertEquals("请写生日快乐", o.getString("remark"));
        assertEquals("李四", o.getString("contactName"));
        assertEquals(1, o.getInt("status"));
    }

    @Test
    public void pickupOrderWithShopFoundOnTheMapExtrasAndInvoice() throws Exception {
        store.loginAs(PHONE);
        call("POST", "contacts", "name", "李四", "phone", "13700000000");
        CompleteOrderActivity a = openForm("1001-1");
        // pay5 switches the form to pickup, relabelling the address row to the pickup-shop title.
        a.findViewById(R.id.pay5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("自提门店", text(a, R.id.titleConsignee));

        a.findViewById(R.id.layout_address).performClick();
        PickShopActivity shops = next(a, PickShopActivity.class);
        Intent req = started;
        StoreServerRule.await(() -> text(shops, R.id.city).length() > 0);
        EditText search = shops.findViewById(R.id.inputaddress);
        // Searching with empty input is refused with a toast; a keyword fills the result list.
        search.performClick();
        shops.findViewById(R.id.search).performClick();
        toast("请输入地址");
        search.setText("中关村");
        shops.findViewById(R.id.search).performClick();
        ListView results = shops.findViewById(R.id.listview);
        StoreServerRule.await(() -> results.getAdapter() != null);
        results.performItemClick(null, 0, 0);
        MapViewActivity map = next(shops, MapViewActivity.class);
        Intent mapReq = started;
        // The map page exposes a JavaScript interface under the name Android; calling
        // showStoreId(12) through reflection acts as the page's choice of shop 12.
        Object page = shadowOf((WebView) map.findViewById(R.id.user_agreement)).getJavascriptInterface("Android");
        Method pick = page.getClass().getMethod("showStoreId", int.class);
        pick.setAccessible(true);
        pick.invoke(page, 12);
        // Results return in stacking order: map to shop list first, then shop list to form.
        giveBack(map, shops, mapReq);
        giveBack(shops, a, req);
        assertEquals("中关村店", text(a, R.id.tv_consigneeName));

        a.findViewById(R.id.accessoryLayout).performClick();
        OrderAdditionActivity extras = next(a, OrderAdditionActivity.class);
        req = started;
        // Adds one set of tableware and one digit candle; confirming is refused until a digit is
        // picked for the candle.
        extras.findViewById(R.id.shoufeiCanjuAdd).performClick();
        extras.findViewById(R.id.shoufeiDigitalCandleAdd).performClick();
        extras.findViewById(R.id.confirm).performClick();
        toast("还有收费数字蜡烛没有选择数字");
        assertFalse(extras.isFinishing());
        GridView digits = extras.findViewById(R.id.chageNumGrid);
        // The first digit cell is stored as "[5]" in the saved accessories.
        digits.getAdapter().getView(0, null, digits).findViewById(R.id.digitalNum).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(dialog(), "确定");
        ((EditText) extras.findViewById(R.id.cardMsg)).setText("生日快乐");
        ((EditText) extras.findViewById(R.id.cardName)).setText("小明");
        ((EditText) extras.findViewById(R.id.chocolateMsg)).setText("宝贝生日快乐");
        assertEquals("￥8.00", text(extras, R.id.tv_amount));
        extras.findViewById(R.id.confirm).performClick();
        giveBack(extras, a, req);
        assertEquals("￥8.00", text(a, R.id.accessoryPrice));

        a.findViewById(R.id.invoiceDesc).performClick();
        CompleteInvoiceActivity invoice = next(a, CompleteInvoiceActivity.class);
        req = started;
        // options that failed to load: the type label stays put, and back with invoicing on asks first
        String api = System.getProperty("store.api");
        System.setProperty("store.api", "http://127.0.0.1:1/");
        CompleteInvoiceActivity failed = Robolectric.buildActivity(CompleteInvoiceActivity.class, req).setup().get();
        StoreServerRule.awaitAnswers();
        System.setProperty("store.api", api);
        failed.findViewById(R.id.invoiceType).performClick();
        failed.findViewById(R.id.enableToggle).performClick();
        // With invoicing turned on, back asks for confirmation first, and choosing 返回 finishes the
        // screen.
        failed.onBackPressed();
        click(dialog(), "返回");
        assertTrue(failed.isFinishing());
        StoreServerRule.await(() -> text(invoice, R.id.invoiceType).length() > 0);
        invoice.findViewById(R.id.enableToggle).performClick();
        invoice.findViewById(R.id.company).performClick();
        invoice.findViewById(R.id.ok).performClick();
        // A company title is required; an empty one is refused with a toast.
        toast("抬头为空");
        ((EditText) invoice.findViewById(R.id.input)).setText("某某公司");
        invoice.findViewById(R.id.ok).performClick();
        giveBack(invoice, a, req);
        assertEquals("普通-公司", text(a, R.id.invoiceDesc));

        a.findViewById(R.id.layoutPay).performClick();
        click(dialog(), "到店付款");
        pickTime(a, 1);
        // 198 for the cake plus 8 for the extras; pickup adds no fare.
        assertEquals("￥206.00", text(a, R.id.tv_amount));
        a.findViewById(R.id.confirm).performClick();
        StoreServerRule.await(a::isFinishing);
        JSONObject o = StoreServer.ordersOf(uid()).get(0);
        assertEquals(206, o.getDouble("total"), 0.001);
        assertEquals(12, o.getJSONObject("shop").getInt("id"));
        // 2 is the code stored for paying at the shop.
        assertEquals(2, o.getInt("payType"));
        assertEquals("某某公司", o.getString("invoice"));
        JSONObject acc = new JSONObject(o.getString("accessories"));
        assertEquals("[5]", acc.getJSONArray("digits").toString());
        assertEquals("生日快乐", acc.getString("card"));
        assertEquals("小明", acc.getString("signature"));
        assertEquals("宝贝生日快乐", acc.getString("chocolateBrand"));
        OrderConfirmActivity detail = Robolectric.buildActivity(OrderConfirmActivity.class, opened(a, OrderConfirmActivity.class)).setup().get();
        assertEquals("￥8.0", text(detail, R.id.attachmentPrice));
        assertNotNull(findVisible(detail.findViewById(R.id.extraInfoLayout), "餐具 ×1\n数字蜡烛 5\n巧克力牌：宝贝生日快乐\n贺卡：生日快乐\n贺卡署名：小明"));
    }

    @Test
    public void formChecksAddressTimeContactAndShop() throws Exception {
        store.loginAs(PHONE);
        // The deep link carries the form's extras as URI-encoded JSON in its intent parameter and
        // opens the same form.
        CompleteOrderActivity link = Robolectric.buildActivity(CompleteOrderActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("cakecake://completeorder?r=detail&intent=" + Uri.encode("{\"goodsId\":1001,\"cityId\":110100,\"unitId\":\"1001-1\",\"unitName\":\"1磅\",\"goodsName\":\"草莓奶油蛋糕\",\"amount\":1}")))).setup().get();
        StoreServerRule.await(() -> link.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        assertEquals("草莓奶油蛋糕", text(link, R.id.goodsName));

        // With no consignee saved, a time alone is not enough: the first refusal is about delivery
        // info.
        CompleteOrderActivity bare = openForm("1001-1");
        pickTime(bare, 1);
        bare.findViewById(R.id.confirm).performClick();
        toast("请填写收货信息");

        call("POST", "consignees", "name", "张三", "phone", "13900000000", "cityId", "110100", "countyId", "110105", "address", "朝阳路8号");
        CompleteOrderActivity a = openForm("1001-1");
        // Checks run in order: time, then contact, and in pickup mode, shop.
        a.findViewById(R.id.confirm).performClick();
        toast("请选择配送时间");
        pickTime(a, 1);
        a.findViewById(R.id.confirm).performClick();
        toast("请填写订购人信息");
        a.findViewById(R.id.pay5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.confirm).performClick();
        toast("请填写门店信息");
        assertEquals(1, StoreServer.ordersOf(uid()).size()); // the seeded after-sale order only

        // The map screen opened without its other extras shows the parameter-error toast and
        // finishes.
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, new Intent().putExtra("cityId", 110100)).setup().get();
        toast("参数错误");
        assertTrue(map.isFinishing());
    }

    /** Extras lift the price over a coupon's threshold; dropping a set of them makes the coupon unusable at submit. The fare counts too. */
    @Test
    public void aCouponOverItsThresholdIsRefusedAndALoginIsAskedFirst() throws Exception {
        store.loginAs(PHONE);
        seedAddressAndContact();
        // GIFT50 takes 50 off, and the server holds it to a 300 minimum.
        call("POST", "coupons/redeem", "code", "GIFT50");
        CompleteOrderActivity a = openForm(1002, "1002-1", 1);
        pickTime(a, 1);
        a.findViewById(R.id.accessoryLayout).performClick();
        OrderAdditionActivity extras = next(a, OrderAdditionActivity.class);
        Intent req = started;
        for (int i = 0; i < 9; i++) extras.findViewById(R.id.shoufeiCanjuAdd).performClick(); // 258 + 9 x 5
        extras.findViewById(R.id.confirm).performClick();
        giveBack(extras, a, req);
        assertEquals("￥303.00", text(a, R.id.tv_amount));

        pickFirstCoupon(a);
        // 303 - 50 = 253.
        assertEquals("￥253.00", text(a, R.id.tv_amount));

        a.findViewById(R.id.accessoryLayout).performClick();
        extras = next(a, OrderAdditionActivity.class);
        req = started;
        // Removing one set of tableware leaves 258 + 8 x 5 = 298, below the coupon's minimum.
        extras.findViewById(R.id.shoufeiCanjuMin).performClick();
        extras.findViewById(R.id.confirm).performClick();
        giveBack(extras, a, req);

        // The session ended meanwhile: confirming asks for a login; the login broadcast submits.
        AppPreferences.clearUser(a);
        a.findViewById(R.id.confirm).performClick();
        opened(a, LoginActivity.class);
        store.loginAs(PHONE);
        // After logging in, the com.octinn.giftlog broadcast makes the form submit; the server
        // rejects the coupon, and the dialog offers to order without it.
        a.sendBroadcast(new Intent("com.octinn.giftlog").setPackage(a.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findVisible(dialog(), "您所选择的优惠券不能用于此物品"));
        click(dialog(), "不用优惠券下单");
        StoreServerRule.await(a::isFinishing);
        assertEquals("￥298.00", text(a, R.id.tv_amount));
        JSONObject o = StoreServer.ordersOf(uid()).get(0);
        // couponId 0 means no coupon was applied, and the total is charged in full.
        assertEquals(0, o.getInt("couponId"));
        assertEquals(258, o.getDouble("goodsFee"), 0.001);
        assertEquals(298, o.getDouble("total"), 0.001); // 258 + 8 x 5

        // The server checks the minimum with the fare too: goods 298 alone are under 300, with the unit's fare 5 they reach it.
        a = openForm(1001, "1001-2", 1);
        pickTime(a, 1);
        pickFirstCoupon(a);
        // 298 + 5 - 50 = 253; unlike the first order, this one is accepted with the coupon
        // applied.
        assertEquals("￥253.00", text(a, R.id.tv_amount));
        a.findViewById(R.id.confirm).performClick();
        StoreServerRule.await(a::isFinishing);
        o = StoreServer.ordersOf(uid()).get(0);
        assertEquals(50, o.getDouble("couponOff"), 0.001);
        assertEquals(253, o.getDouble("total"), 0.001);
    }
}
