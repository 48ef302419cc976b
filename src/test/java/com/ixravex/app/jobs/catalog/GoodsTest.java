/*
 * Robolectric tests drive the goods grid opened from a deep link, its filter menu, the product
 * detail, the price calendar and the browsing history against the stub store server that the rule
 * provides. The helpers build the grid from a JSON query. They read cell names off views the
 * adapter builds, open a detail by clicking a cell, and operate the filter menu's popups. Screens
 * are chained with Catalog.next, which records the intent it consumed in Catalog.started, and with
 * giveBack, which needs that same intent. Server answers arrive asynchronously, so checks wait
 * through StoreServerRule.await rather than asserting at once.
 */
package com.ixravex.app.jobs.catalog;

import static com.ixravex.app.jobs.catalog.Catalog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.ixravex.app.Screens.dialog;
import static com.ixravex.app.Screens.find;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixravex.app.Activity.BrowseHistoryActivity;
import com.ixravex.app.Activity.ChooseCityActivity;
import com.ixravex.app.Activity.CompleteOrderActivity;
import com.ixravex.app.Activity.FilterActivity;
import com.ixravex.app.Activity.FilterMenuActivity;
import com.ixravex.app.Activity.GalleryActivity;
import com.ixravex.app.Activity.LoginActivity;
import com.ixravex.app.Activity.PriceCalendarActivity;
import com.ixravex.app.Activity.ShopConsultActivity;
import com.ixravex.app.Activity.ShopEvaluateActivity;
import com.ixravex.app.Activity.ShopItemDetailActivity;
import com.ixravex.app.Activity.ShopItemDetailImgActivity;
import com.ixravex.app.Activity.WeiXinOrderActivity;
import com.ixravex.app.R;
import com.ixravex.app.StoreServerRule;
import com.ixravex.app.model.Wish;
import com.ixravex.app.util.AppPreferences;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The goods grid and its filter menu, the product detail, the price calendar and the browsing history. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
    /**
     * Each test gets its own stub server; tests that need a signed-in user call loginAs on it, and
     * the rest run signed out.
     */
    @Rule public StoreServerRule store = new StoreServerRule();

    /** The grid as a link opens it (the "intent" query holds URL-encoded JSON). */
    static FilterActivity grid(String json) throws Exception {
        // The JSON is URL-encoded so its quotes, braces and colons survive as a single query
        // value; the grid parses it back out of the "intent" parameter.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("cakecake://filter?intent=" + enc(json) + "&r=home"));
        // setup() runs the lifecycle through resume, so the first page request is already on its
        // way when this returns.
        return Robolectric.buildActivity(FilterActivity.class, i).setup().get();
    }

    static GridView gv(FilterActivity f) { return f.findViewById(R.id.gv); }

    /**
     * The row view is built fresh from the adapter at pos instead of being read from laid-out
     * children, so it works before the grid has been measured.
     */
    static String name(GridView gv, int pos) { return text(gv.getAdapter().getView(pos, null, gv), R.id.name); }

    /**
     * The cell's listener is attached in getView, so a click on a freshly built, detached cell
     * still starts the detail screen.
     */
    static ShopItemDetailActivity detail(FilterActivity f, int pos) {
        GridView g = gv(f);
        g.getAdapter().getView(pos, null, g).findViewById(R.id.itemLayout).performClick();
        ShopItemDetailActivity d = next(f, ShopItemDetailActivity.class);
        // The detail loads its goods from the server after it starts; an empty name means the
        // answer has not been applied yet.
        StoreServerRule.await(() -> !text(d, R.id.name).isEmpty());
        return d;
    }

    @Test
    public void theGridListsTheCategorysGoodsSortedByTheTappedTab() throws Exception {
        // A cityId is given, so the grid loads at once without opening the city chooser.
        FilterActivity f = grid("{\"cate\":\"cake\",\"title\":\"生日蛋糕\",\"cityId\":110100}");
        StoreServerRule.await(() -> rows(gv(f)) == 2);
        assertEquals("生日蛋糕", text(f, R.id.title));
        View tabs = f.findViewById(R.id.indicator);
        assertEquals(4, ((ViewGroup) tabs).getChildCount()); // 默认 价格 销量 筛选
        // Idling runs the pending scroll or page work; the seed has only two cakes, so a second
        // page must not add rows.
        idle();
        assertEquals("the next (empty) page adds nothing", 2, rows(gv(f)));
        click(tabs, "价格"); // up arrow: cheapest first
        StoreServerRule.await(() -> rows(gv(f)) == 2);
        assertEquals("草莓奶油蛋糕", name(gv(f), 0));
        click(tabs, "价格"); // again: dearest first
        // The wait checks the first name as well as the count, because the count is already 2
        // before the re-sorted page replaces the list.
        StoreServerRule.await(() -> rows(gv(f)) == 2 && name(gv(f), 0).equals("巧克力慕斯"));
        assertEquals(View.GONE, f.findViewById(R.id.noResult).getVisibility());
    }

    @Test
    public void withNoCityTheChooserOpensFirstThenTheGridLoads() throws Exception {
        // Without a cityId, the grid starts the chooser before it loads anything.
        FilterActivity f = grid("{\"cate\":\"flower\"}");
        Intent chooser = shadowOf(f).getNextStartedActivity();
        assertEquals(ChooseCityActivity.class.getName(), chooser.getComponent().getClassName());
        assertTrue(chooser.getBooleanExtra("just", false));
        Wish city = new Wish();
        city.setCityId(110100);
        city.setName("北京");
        // This delivers the chooser's answer by hand: RESULT_OK with a Wish under "city", as the
        // chooser would return it.
        shadowOf(f).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().putExtra("city", city));
        StoreServerRule.await(() -> rows(gv(f)) == 1);
        assertEquals("红玫瑰花束", name(gv(f), 0));
        assertEquals("鲜花", text(f, R.id.title));
    }

    static FilterMenuActivity menu(FilterActivity f) {
        // The menu screen is started through a click, so next() can pop its intent and record it
        // in started.
        click(f.findViewById(R.id.indicator), "筛选"); // the checked tab
        return next(f, FilterMenuActivity.class);
    }

    /** Opens a group's popup and taps its option (none: the price range row). */
    static View pick(FilterMenuActivity m, String group, String option) {
        // The group's row is built from the menu list's adapter, and the click opens that group's
        // option popup.
        click(row(m.findViewById(R.id.list), group), group);
        ListView options = popup().findViewById(R.id.list);
        if (option != null) click(row(options, option), option);
        // The price range row is the last row of the options list, so it is taken from the last
        // index. When no option is given it is clicked to open its inputs; either way it is
        // returned for range().
        View range = options.getAdapter().getView(options.getAdapter().getCount() - 1, null, options);
        if (option == null) range.performClick();
        return range;
    }

    static void range(View r, String lo, String hi) {
        ((EditText) r.findViewById(R.id.smallEt)).setText(lo);
        ((EditText) r.findViewById(R.id.bigEt)).setText(hi);
        // Confirming checks the range. Invalid input shows a toast and leaves the popup open, so
        // range() can be called again on the same row.
        click(popup(), "确定");
    }

    @Test
    public void theFilterMenuNarrowsTheGridAndChecksThePriceRange() throws Exception {
        FilterActivity f = grid("{\"cate\":\"cake\",\"cityId\":110100}");
        StoreServerRule.await(() -> rows(gv(f)) == 2);
        FilterMenuActivity m = menu(f);
        // started is copied now because each later call to menu() overwrites it, and giveBack
        // needs the intent that opened this particular menu.
        Intent request = started;
        pick(m, "品牌", "甜点坊"); // multi select
        click(popup(), "确定");
        assertEquals("甜点坊", text(row(m.findViewById(R.id.list), "品牌"), R.id.hint));
        View r = pick(m, "价格", null); // a range of one's own
        // A range of 0 to 0 counts as nothing entered.
        range(r, "0", "0");
        toast("您还未输入价格区间哦~");
        // A maximum below the minimum is rejected.
        range(r, "300", "200");
        toast("最大值比最小值小");
        range(r, "50", "100");
        // An accepted range shows as low—high in the group's hint.
        assertEquals("50—100", text(row(m.findViewById(R.id.list), "价格"), R.id.hint));
        m.findViewById(R.id.confirm).performClick();
        giveBack(m, f, request);
        // No seeded cake costs between 50 and 100, so the reloaded grid is empty and the no-result
        // view shows.
        StoreServerRule.await(() -> f.findViewById(R.id.noResult).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(gv(f)));

        m = menu(f); // again: one of the given prices (single select) instead
        request = started;
        pick(m, "价格", "200元以上");
        click(popup(), "确定");
        assertEquals("200元以上", text(row(m.findViewById(R.id.list), "价格"), R.id.hint));
        m.findViewById(R.id.confirm).performClick();
        giveBack(m, f, request);
        StoreServerRule.await(() -> rows(gv(f)) == 1);
        assertEquals("巧克力慕斯", name(gv(f), 0));
        assertEquals(View.GONE, f.findViewById(R.id.noResult).getVisibility());

        m = menu(f); // 重置, then the toggle row alone
        request = started;
        // Clearing drops both the brand and the price chosen in the earlier rounds, so only the
        // toggle below narrows the grid.
        m.findViewById(R.id.clear).performClick();
        ListView groups = m.findViewById(R.id.list);
        // Row 0 is the header row, which carries the bookable toggle rather than an option group.
        click(groups.getAdapter().getView(0, null, groups), "可预订"); // in the header row
        m.findViewById(R.id.confirm).performClick();
        giveBack(m, f, request);
        StoreServerRule.await(() -> rows(gv(f)) == 1 && name(gv(f), 0).equals("巧克力慕斯")); // the one presale cake
    }

    @Test
    public void aLinksFilterAdditionNarrowsTheGrid() throws Exception {
        // The link's filterAddition price of 200-100000 matches the menu's 200元以上 option, as the
        // assertion further down checks.
        FilterActivity f = grid("{\"cate\":\"cake\",\"cityId\":110100,\"filterAddition\":{\"price\":\"200-100000\"}}");
        StoreServerRule.await(() -> rows(gv(f)) == 1);
        assertEquals("巧克力慕斯", name(gv(f), 0)); // the cake of 200元以上 only
        FilterMenuActivity m = menu(f); // the menu shows the link's price as chosen
        assertEquals("200元以上", text(row(m.findViewById(R.id.list), "价格"), R.id.hint));
    }

    @Test
    public void theFilterMenuShowsTheGridsCityAndPicksARegion() throws Exception {
        // The grid starts empty because the shop has no goods for this city.
        FilterActivity f = grid("{\"cate\":\"cake\",\"cityId\":120100}"); // a city the shop doesn't serve
        StoreServerRule.await(() -> f.findViewById(R.id.noResult).getVisibility() == View.VISIBLE);
        FilterMenuActivity m = menu(f);
        Intent request = started;
        assertEquals("天津", text(m, R.id.chooseCityName));
        ListView groups = m.findViewById(R.id.list);
        // The city layout inside the header row opens a province-and-district picker in a popup
        // window.
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.chooseCityLayout).performClick(); // the header row
        // The picker appears only after its region data arrives, so the test waits for the popup
        // window to exist.
        StoreServerRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View picker = popup();
        click(row(picker.findViewById(R.id.provinceLv), "上海"), "上海");
        click(row(picker.findViewById(R.id.countryLv), "浦东新区"), "浦东新区");
        idle();
        // The header shows the chosen region as province-district.
        assertEquals("上海-浦东新区", text(m, R.id.chooseCityName));
        m.findViewById(R.id.confirm).performClick();
        giveBack(m, f, request);
        StoreServerRule.await(() -> rows(gv(f)) == 2); // the cakes sold in 上海
        assertEquals(View.GONE, f.findViewById(R.id.noResult).getVisibility());
    }

    @Test
    public void theDetailShowsTheGoodsAndOpensItsLinks() throws Exception {
        // Seeds one review of goods 1001 through the full order flow in Catalog, so the detail has
        // a review count and text to show.
        review("蛋糕很好吃，送货也快", "[]");
        FilterActivity f = grid("{\"cate\":\"cake\",\"cityId\":110100}");
        StoreServerRule.await(() -> rows(gv(f)) == 2);
        ShopItemDetailActivity d = detail(f, 0);
        assertEquals("草莓奶油蛋糕", text(d, R.id.name));
        assertEquals("￥198", text(d, R.id.price));
        assertEquals("￥228", text(d, R.id.oriPrice));
        assertEquals("已选 1磅", text(d, R.id.sku));
        // Only the prefix is checked; the title may carry more text after the count.
        assertTrue(text(d, R.id.reviewTitle), text(d, R.id.reviewTitle).startsWith("评价(1)"));
        assertNotNull(find(d.findViewById(R.id.reviewList), "蛋糕很好吃，送货也快"));

        LinearLayout pics = d.findViewById(R.id.pics);
        assertEquals(1, pics.getChildCount());
        ImageView pic = (ImageView) pics.getChildAt(0);
        // Each attempt advances the main looper by 100 ms so the loader's delayed delivery can
        // run. The width check tells the server's 8 px picture apart from any placeholder
        // drawable.
        StoreServerRule.await(() -> { // the server's 8 px goods picture (Volley's ImageLoader answers after 100 ms)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return pic.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 8;
        });
        pics.getChildAt(0).performClick();
        GalleryActivity g = next(d, GalleryActivity.class);
        // The gallery counter reads position / total, here the only picture.
        assertEquals("1 / 1", text(g, R.id.savepic));

        d.findViewById(R.id.detailImg).performClick();
        ShopItemDetailImgActivity img = next(d, ShopItemDetailImgActivity.class);
        WebView page = img.findViewById(R.id.pics);
        // Robolectric's WebView loads nothing, so the test invokes onPageFinished by hand. The
        // screen then pushes its data into the page as a javascript: URL, which becomes the last
        // loaded URL.
        assertEquals("file:///android_asset/www/cakeMain.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/www/cakeMain.html"); // the page has loaded
        String js = shadowOf(page).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:data=") && js.contains("detail-1001.png"));

        d.findViewById(R.id.order).performClick();
        CompleteOrderActivity order = next(d, CompleteOrderActivity.class);
        // An order form that cannot use its intent finishes itself, so isFinishing() being false
        // shows it read the goods.
        assertFalse("the order form read the link", order.isFinishing());
        d.findViewById(R.id.weixinPresent).performClick();
        assertFalse(next(d, WeiXinOrderActivity.class).isFinishing());
        d.findViewById(R.id.consult).performClick();
        next(d, ShopConsultActivity.class);
        // The consult screen is opened through a link, so next() resolved it from the manifest and
        // the goods id travels inside the JSON "intent" query.
        assertTrue(started.getData().getQueryParameter("intent").contains("\"goodsId\":1001"));
        d.findViewById(R.id.reviewTitle).performClick();
        // The reviews screen is only peeked at, without being built: its class and the goodsId
        // extra are enough.
        Intent reviews = shadowOf(d).getNextStartedActivity();
        assertEquals(ShopEvaluateActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals(1001, reviews.getIntExtra("goodsId", 0));
        // This test never signs in, so tapping favourite sends the user to login instead of
        // calling the server.
        d.findViewById(R.id.favor).performClick(); // signed out: the login screen first
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    /** The n-th day with a price, over the month grids (each after its month's title). */
    static View pricedDay(LinearLayout months, int n) {
        // Children alternate between a month title and that month's container, so the loop starts
        // at 1 and steps by 2. Each container's first child is the day grid. n counts down on
        // every cell whose price starts with ￥: for n=2, the first priced cell leaves 1 and the
        // second returns. If there are fewer priced days than n, it returns null.
        for (int m = 1; m < months.getChildCount(); m += 2) {
            GridView days = (GridView) ((ViewGroup) months.getChildAt(m)).getChildAt(0);
            for (int i = 0; i < days.getAdapter().getCount(); i++) {
                View v = days.getAdapter().getView(i, null, days);
                if (text(v, R.id.price).startsWith("￥") && --n == 0) return v;
            }
        }
        return null;
    }

    @Test
    public void theCalendarTakesASpecADayAndAnAmountToTheOrderForm() throws Exception {
        FilterActivity f = grid("{\"cate\":\"cake\",\"cityId\":110100}");
        StoreServerRule.await(() -> rows(gv(f)) == 2);
        ShopItemDetailActivity d = detail(f, 0);
        d.findViewById(R.id.sku).performClick();
        PriceCalendarActivity c = next(d, PriceCalendarActivity.class);
        LinearLayout months = c.findViewById(R.id.container);
        // At least one title and one month grid must exist before they can be read.
        StoreServerRule.await(() -> months.getChildCount() >= 2);
        // The title format is a four-digit year, 年, a one- or two-digit month and 月.
        assertTrue(text(months.getChildAt(0), R.id.date).matches("\\d{4}年\\d{1,2}月"));

        c.findViewById(R.id.topLayout).performClick();
        ExpandableListView norms = c.findViewById(R.id.norms);
        // The spec grid is the only child of group 0 in the expandable list; a fresh child view is
        // built to reach its cells.
        View specs = norms.getExpandableListAdapter().getChildView(0, 0, true, null, norms);
        click(row(specs.findViewById(R.id.gv), "2磅"), "2磅");
        assertEquals("已选 2磅", text(c, R.id.chooseHint));
        c.findViewById(R.id.confirm).performClick(); // the panel closes: the calendar of 2磅
        // The wait looks at a price prefix rather than at cells appearing, because the cells for
        // the earlier spec are already present until the new calendar replaces them.
        StoreServerRule.await(() -> pricedDay(months, 1) != null && text(pricedDay(months, 1), R.id.price).startsWith("￥3"));

        View day = pricedDay(months, 2); // not tomorrow, which the order form would offer first anyway
        String price = text(day, R.id.price);
        day.performClick();
        idle();
        assertEquals(price, text(c, R.id.cPriceCalendar));
        assertTrue(text(c, R.id.cPriceHintCalendar).startsWith("已补贴"));
        // The amount starts at 1, so two taps make 3.
        c.findViewById(R.id.addNumCalendar).performClick();
        c.findViewById(R.id.addNumCalendar).performClick();
        assertEquals("3", text(c, R.id.showNumCalendar));
        // Nine more taps would reach 12, but the limit holds the amount at 10 and shows a toast.
        for (int i = 0; i < 9; i++) c.findViewById(R.id.addNumCalendar).performClick();
        toast("超过了此规格最大购买限度");
        assertEquals("10", text(c, R.id.showNumCalendar));
        // One step down leaves 9, which is the amount the order intent must carry.
        c.findViewById(R.id.minNumCalendar).performClick();

        c.findViewById(R.id.orderCalendar).performClick();
        Intent o = shadowOf(c).getNextStartedActivity();
        assertEquals(CompleteOrderActivity.class.getName(), o.getComponent().getClassName());
        assertEquals(1001, o.getIntExtra("goodsId", 0));
        assertEquals(110100, o.getIntExtra("cityId", 0));
        assertEquals("1001-2", o.getStringExtra("unitId"));
        assertEquals(9, o.getIntExtra("amount", 0));
        assertEquals("草莓奶油蛋糕", o.getStringExtra("goodsName"));
        assertFalse(o.getStringExtra("timeValue").isEmpty());
        // The seed user is signed in before the order form is built from the calendar's intent.
        store.loginAs(PHONE);
        CompleteOrderActivity form = Robolectric.buildActivity(CompleteOrderActivity.class, o).setup().get();
        StoreServerRule.await(() -> text(form, R.id.tv_price).length() > 0);
        // awaitAnswers lets every outstanding server answer land, including the form's price check
        // for the chosen day, before the date and total are read.
        StoreServerRule.awaitAnswers(); // the price check for the day the form took from the calendar
        assertFalse(text(form, R.id.tv_date).startsWith("明天"));
        // The total is 9 times the day's unit price with two decimals; a day showing ￥300 would
        // give ￥2700.00.
        assertEquals(String.format("￥%.2f", 9 * Double.parseDouble(price.substring(1))), text(form, R.id.tv_price));
    }

    @Test
    public void aSoldOutSpecCannotBeChosen() throws Exception {
        FilterActivity f = grid("{\"cate\":\"flower\",\"cityId\":110100}");
        StoreServerRule.await(() -> rows(gv(f)) == 1);
        ShopItemDetailActivity d = detail(f, 0);
        d.findViewById(R.id.sku).performClick();
        PriceCalendarActivity c = next(d, PriceCalendarActivity.class);
        c.findViewById(R.id.topLayout).performClick();
        ExpandableListView norms = c.findViewById(R.id.norms);
        View specs = norms.getExpandableListAdapter().getChildView(0, 0, true, null, norms);
        // The out-of-stock spec is refused with a toast and the hint does not change; the next tap
        // shows that an in-stock spec is still accepted.
        click(row(specs.findViewById(R.id.gv), "33枝"), "33枝");
        toast("没有库存啦");
        click(row(specs.findViewById(R.id.gv), "11枝"), "11枝");
        assertEquals("已选 11枝", text(c, R.id.chooseHint));
    }

    @Test
    public void theHistoryListsViewedGoodsOpensDeletesAndClears() throws Exception {
        FilterActivity f = grid("{\"cate\":\"cake\",\"cityId\":110100}");
        StoreServerRule.await(() -> rows(gv(f)) == 2);
        // Opening each detail records that goods in the history kept in preferences, which the
        // history screen then reads.
        detail(f, 0);
        detail(f, 1);
        BrowseHistoryActivity h = Robolectric.buildActivity(BrowseHistoryActivity.class, new Intent()).setup().get();
        GridView list = h.findViewById(R.id.gv);
        assertEquals(2, rows(list));
        row(list, "草莓奶油蛋糕").findViewById(R.id.itemLayout).performClick();
        ShopItemDetailActivity d = next(h, ShopItemDetailActivity.class);
        assertEquals(1001, started.getIntExtra("itemId", 0));
        // The r extra marks the history list as where the detail was opened from.
        assertEquals("cakecake_history", started.getStringExtra("r"));
        StoreServerRule.await(() -> text(d, R.id.name).equals("草莓奶油蛋糕"));

        // A long press asks for confirmation before one entry is removed.
        row(list, "巧克力慕斯").findViewById(R.id.itemLayout).performLongClick();
        assertNotNull(find(dialog(), "删除此浏览记录？"));
        click(dialog(), "删除");
        assertEquals(1, rows(list));
        // The action button clears the whole history, leaving an empty string in preferences.
        h.findViewById(R.id.action).performClick();
        assertEquals(View.VISIBLE, h.findViewById(R.id.noResult).getVisibility());
        assertEquals("", AppPreferences.getHistory(h));
    }

    @Test
    public void aBrokenHistoryShowsTheEmptyView() {
        // The history key of the "data" preferences holds text that is not valid JSON; the screen
        // must fall back to its empty view instead of showing the grid.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putString("history", "{oops").commit();
        BrowseHistoryActivity h = Robolectric.buildActivity(BrowseHistoryActivity.class, new Intent()).setup().get();
        assertEquals(View.VISIBLE, h.findViewById(R.id.noResult).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.gv).getVisibility());
    }
}
