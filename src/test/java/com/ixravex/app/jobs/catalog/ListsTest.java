/*
 * Robolectric tests cover the favourites screen (goods and guide tabs, edit mode, deleting), the
 * review tabs, the consult question list and chat, and the image gallery. Each test runs signed in
 * as the seed user, with 北京 saved as the city. Server state is seeded and checked through
 * Catalog.call alongside the screens, so each check compares what the UI shows with what the stub
 * server holds. The helpers count data rows without the pull-to-refresh header and footer, and
 * look up fragments by class.
 */
package com.ixravex.app.jobs.catalog;

import static com.ixravex.app.jobs.catalog.Catalog.*;
import static org.junit.Assert.*;
import static com.ixravex.app.Screens.find;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ixravex.app.Activity.FilterActivity;
import com.ixravex.app.Activity.GalleryActivity;
import com.ixravex.app.Activity.MyFavouriteActivity;
import com.ixravex.app.Activity.ShopConsultActivity;
import com.ixravex.app.Activity.ShopConsultChatActivity;
import com.ixravex.app.Activity.ShopEvaluateActivity;
import com.ixravex.app.Activity.ShopItemDetailActivity;
import com.ixravex.app.Activity.WebBrowserActivity;
import com.ixravex.app.Fragment.FavourListFragment;
import com.ixravex.app.Fragment.FavouriteFragment;
import com.ixravex.app.Fragment.ShopEvaluateFragment;
import com.ixravex.app.R;
import com.ixravex.app.StoreServerRule;
import com.ixravex.app.model.Wish;
import com.ixravex.app.util.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Favourites, reviews, consult Q&A and chat, and the image gallery. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    @Rule public StoreServerRule store = new StoreServerRule();

    @Before
    public void login() throws Exception {
        store.loginAs(PHONE);
        Wish bj = new Wish();
        bj.setCityId(110100);
        bj.setName("北京");
        // Screens that fall back to the saved city then use 北京, matching the cityId used in the
        // server calls.
        AppPreferences.saveCity(RuntimeEnvironment.getApplication(), bj);
    }

    /** A list's own rows (without the pull header and footer). */
    static ListAdapter items(ListView l) {
        ListAdapter a = l.getAdapter();
        // Pull-to-refresh lists wrap their adapter with header and footer rows, whose count would
        // include those extras; unwrapping leaves only the data rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Before the first page arrives the list may have no adapter, which counts as zero rows.
     */
    static int count(ListView l) { return l.getAdapter() == null ? 0 : items(l).getCount(); }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        // The first fragment of the class, in the manager's order, is returned; none at all fails
        // the test.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError("no " + c.getSimpleName());
    }

    @Test
    public void favouriteGoodsAreAddedAndDroppedOnTheDetailAndDeletedInEditMode() throws Exception {
        FilterActivity f = GoodsTest.grid("{\"cate\":\"cake\",\"cityId\":110100}");
        StoreServerRule.await(() -> rows(GoodsTest.gv(f)) == 2);
        View favor = GoodsTest.detail(f, 0).findViewById(R.id.favor); // 草莓奶油蛋糕
        assertFalse(favor.isSelected());
        favor.performClick();
        // The favourite call is asynchronous, and the view is marked selected only after it
        // completes.
        StoreServerRule.await(favor::isSelected);
        assertEquals(1001, call("GET", "favorites/goods").getJSONArray("items").getJSONObject(0).getInt("id"));
        // A second favourite goes straight to the server so the list starts with two goods of
        // different kinds.
        call("POST", "favorites", "type", "goods", "id", "2001");
        MyFavouriteActivity a = Robolectric.buildActivity(MyFavouriteActivity.class, new Intent()).setup().get();
        ListView list = fragment(a, FavourListFragment.class).getView().findViewById(R.id.xlv);
        StoreServerRule.await(() -> count(list) == 2);
        assertNotNull(find(a.findViewById(R.id.indicator), "收藏的礼品"));
        // The first page came back shorter than a full page, so loading more must not add rows.
        fragment(a, FavourListFragment.class).onLoadMore(); // a short page was the last one
        idle();
        assertEquals(2, count(list));

        items(list).getView(0, null, list).findViewById(R.id.itemLayout).performClick();
        ShopItemDetailActivity d = next(a, ShopItemDetailActivity.class);
        // Saved before anything else calls next(), because giveBack must be handed the intent that
        // opened this detail.
        Intent request = started;
        assertEquals(1001, started.getIntExtra("itemId", 0));
        View held = d.findViewById(R.id.favor);
        StoreServerRule.await(held::isSelected);
        held.performClick(); // un-favoured on the detail: its row goes
        StoreServerRule.await(() -> !held.isSelected());
        d.findViewById(R.id.back).performClick();
        // The list updates from the detail's returned result, without a reload, so the count is
        // checked right away.
        giveBack(d, a, request);
        assertEquals(1, count(list));
        assertEquals("红玫瑰花束", text(items(list).getView(0, null, list), R.id.name));
        assertEquals(1, call("GET", "favorites/goods").getJSONArray("items").length());

        a.findViewById(R.id.edit).performClick();
        // Edit mode shows a selection marker on each row.
        View row = items(list).getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.selectHint).getVisibility());
        a.findViewById(R.id.homeBack).performClick();
        assertFalse("back in the header does nothing while editing", a.isFinishing());
        ((CheckBox) a.findViewById(R.id.selectAll)).setChecked(true);
        // The row leaves the local list at once, while the server deletion is awaited below.
        a.findViewById(R.id.delete).performClick();
        assertEquals(0, count(list));
        StoreServerRule.await(() -> {
            // call throws checked exceptions, which the lambda cannot pass on, so a failed call
            // counts as not yet done.
            try { return call("GET", "favorites/goods").getJSONArray("items").length() == 0; } catch (Exception e) { return false; }
        });
        // With edit mode still on, system back ends it and keeps the screen open.
        a.onBackPressed();
        assertFalse("system back leaves edit mode first", a.isFinishing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.edit).getVisibility());
    }

    @Test
    public void favouriteGuidesOpenTheirPageAndAreDeleted() throws Exception {
        call("POST", "favorites", "type", "guide", "id", "501");
        MyFavouriteActivity a = Robolectric.buildActivity(MyFavouriteActivity.class, new Intent()).setup().get();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        FavouriteFragment guides = fragment(a, FavouriteFragment.class);
        ListView list = guides.getView().findViewById(R.id.xlv);
        StoreServerRule.await(() -> count(list) == 1);
        assertEquals("生日蛋糕怎么选", text(items(list).getView(0, null, list), R.id.words));
        // A guide opens as a web page rather than as a goods detail.
        items(list).getView(0, null, list).performClick();
        next(a, WebBrowserActivity.class);

        a.findViewById(R.id.edit).performClick();
        a.findViewById(R.id.delete).performClick(); // nothing chosen: nothing goes
        idle();
        assertEquals(1, count(list));
        assertEquals(1, call("GET", "favorites").getJSONArray("items").length());
        // In edit mode, tapping a row selects it instead of opening it.
        items(list).getView(0, null, list).performClick();
        assertTrue("one of one chosen ticks select-all", ((CheckBox) a.findViewById(R.id.selectAll)).isChecked());
        a.findViewById(R.id.delete).performClick();
        StoreServerRule.await(() -> count(list) == 0);
        assertEquals(0, call("GET", "favorites").getJSONArray("items").length());
    }

    @Test
    public void reviewsShowCountsInTheTabsUnderStickyHeadersWithAPhotoGallery() throws Exception {
        review("奶油很新鲜，孩子很喜欢", "[]");
        // This second review carries two photos, which gives the photo tab its count of 1 and the
        // row its picture grid.
        review("包装精美，和图片一样", "[\"http://127.0.0.1:1/p1.png\",\"http://127.0.0.1:1/p2.png\"]");
        ShopEvaluateActivity a = Robolectric.buildActivity(ShopEvaluateActivity.class,
                new Intent().putExtra("goodsId", 1001).putExtra("cityId", 110100)).setup().get();
        View tabs = a.findViewById(R.id.indicator);
        // Tab titles carry the counts from the server, so the wait lasts until both numbers are
        // shown.
        StoreServerRule.await(() -> find(tabs, "全部2") != null && find(tabs, "有图1") != null);
        // The first fragment is the all-reviews tab.
        ShopEvaluateFragment all = (ShopEvaluateFragment) a.getSupportFragmentManager().getFragments().get(0);
        assertEquals(2, all.adapter.getCount());
        assertNotNull("the section's sticky header", find(all.getView(), "本城市评价"));
        View photoRow = null;
        // The rows are built from the adapter, and the last one whose photo grid is visible is
        // kept.
        for (int i = 0; i < all.adapter.getCount(); i++) {
            View v = all.adapter.getView(i, null, null);
            if (v.findViewById(R.id.pics_gv).getVisibility() == View.VISIBLE) photoRow = v;
        }
        GridView pics = photoRow.findViewById(R.id.pics_gv);
        assertEquals(2, pics.getAdapter().getCount());
        // Tapping the second photo opens a preview dialog whose counter starts at that photo.
        pics.performItemClick(pics.getAdapter().getView(1, null, pics), 1, 1);
        idle();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2 / 2"));
    }

    @Test
    public void goodsWithoutReviewsSayNobodyHasReviewed() {
        // Goods 3001 has no reviews in the seed data.
        ShopEvaluateActivity a = Robolectric.buildActivity(ShopEvaluateActivity.class,
                new Intent().putExtra("goodsId", 3001).putExtra("cityId", 110100)).setup().get();
        ShopEvaluateFragment all = (ShopEvaluateFragment) a.getSupportFragmentManager().getFragments().get(0);
        StoreServerRule.await(() -> all.getView().findViewById(R.id.noLayout).getVisibility() == View.VISIBLE);
        assertEquals("还没有人发布评论", text(all.getView(), R.id.noTitle));
        assertNotNull(find(a.findViewById(R.id.indicator), "全部"));
    }

    @Test
    public void consultQuestionsPageAndANewOneIsKept() throws Exception {
        // Twenty-one questions are one more than the first page of 20, so the list needs a second
        // page.
        for (int i = 1; i <= 21; i++) call("POST", "goods/1001/consults", "cityId", "110100", "content", "第" + i + "个问题：可以配送吗");
        ShopConsultActivity a = Robolectric.buildActivity(ShopConsultActivity.class,
                new Intent().putExtra("goodsId", 1001).putExtra("cityId", 110100)).setup().get();
        ListView list = a.findViewById(R.id.listview);
        StoreServerRule.await(() -> count(list) == 20);
        a.onLoadMore();
        // The second page adds only the 21st question, which ends up last.
        StoreServerRule.await(() -> count(list) == 21);
        assertEquals("咨询：第21个问题：可以配送吗", text(items(list).getView(20, null, list), R.id.ask));
        // A third load finds nothing further, so the count stays at 21.
        a.onLoadMore();
        idle();
        assertEquals(21, count(list));

        EditText input = a.findViewById(R.id.input);
        // An empty question is refused with a toast; the next one is refused for being too short.
        a.findViewById(R.id.send).performClick();
        toast("请输入要咨询的内容");
        input.setText("能送吗");
        a.findViewById(R.id.send).performClick();
        toast("这么点字描述不清吧？说的详细点吧");
        input.setText("蛋糕可以写祝福语吗");
        a.findViewById(R.id.send).performClick();
        // The accepted question is inserted at the top of the list at once, giving 22 rows.
        StoreServerRule.await(() -> count(list) == 22);
        toast("您的咨询我们已经收到，我们的客服会尽快处理。谢谢");
        assertEquals("咨询：蛋糕可以写祝福语吗", text(items(list).getView(0, null, list), R.id.ask));
        // The server keeps the new question; its first page of 20 ends with it.
        JSONArray held = call("GET", "goods/1001/consults", "page", "1", "pageSize", "20").getJSONArray("items");
        assertEquals("蛋糕可以写祝福语吗", held.getJSONObject(held.length() - 1).getString("content"));
    }

    @Test
    public void theConsultChatShowsTheTalkOldestFirstAndSends() throws Exception {
        // One earlier question makes up the start of the conversation.
        call("POST", "goods/1001/consults", "cityId", "110100", "content", "请问可以提前一天订吗");
        ShopConsultChatActivity a = Robolectric.buildActivity(ShopConsultChatActivity.class, new Intent().putExtra("cityId", 110100)
                .putExtra("goodsId", 1001).putExtra("goodsName", "草莓奶油蛋糕").putExtra("price", "￥198")).setup().get();
        ListView list = a.findViewById(R.id.listview);
        StoreServerRule.await(() -> count(list) == 1);
        assertEquals("草莓奶油蛋糕", text(a, R.id.name));
        EditText input = a.findViewById(R.id.input);
        // Too short a message is refused in the chat too.
        input.setText("几点");
        a.findViewById(R.id.send).performClick();
        toast("这么点字描述不清吧？说的详细点吧");
        input.setText("蛋糕能写祝福语吗");
        a.findViewById(R.id.send).performClick();
        StoreServerRule.await(() -> count(list) == 2);
        assertEquals("蛋糕能写祝福语吗", text(items(list).getView(1, null, list), R.id.feedbk_msg));
        // A message just sent shows 刚刚 as its time.
        assertEquals("刚刚", text(items(list).getView(1, null, list), R.id.feedback_time));
        a.onRefresh(); // pulled down: the talk again from the server, newest at the bottom
        StoreServerRule.await(() -> count(list) == 2);
        assertEquals("请问可以提前一天订吗", text(items(list).getView(0, null, list), R.id.feedbk_msg));
        assertEquals("蛋糕能写祝福语吗", text(items(list).getView(1, null, list), R.id.feedbk_msg));

        // The goods header links back to the product detail.
        a.findViewById(R.id.itemLayout).performClick();
        next(a, ShopItemDetailActivity.class);
        assertEquals(1001, started.getIntExtra("itemId", 0));
    }

    @Test
    public void theGalleryPagesThroughThePicturesWithACounter() {
        // The gallery receives the picture URLs, the start position and arrays of locations and
        // scales. Position 1 is the second picture, so the counter reads 2 / 3.
        Intent i = new Intent().putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList("http://127.0.0.1:1/a.png",
                "http://127.0.0.1:1/b.png", "http://127.0.0.1:1/c.png"))).putExtra("position", 1)
                .putExtra("locations", new int[] {0, 0}).putExtra("scales", new int[] {70, 70}).putExtra("suffix", "");
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, i).setup().get();
        ViewPager pager = g.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 3", text(g, R.id.savepic));
        // Moving the pager updates the counter from the new page.
        pager.setCurrentItem(2);
        idle();
        assertEquals("3 / 3", text(g, R.id.savepic));
    }
}
