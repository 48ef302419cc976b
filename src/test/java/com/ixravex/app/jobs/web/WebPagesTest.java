/*
 * Tests of the web pages around the bridge: the cake, flower and gift tabs, and
 * WebBrowserActivity's page choice, full-screen modes and menus. Further tests cover the launch
 * statistics record, image upload and display, and file download, all against the stub store
 * server. Page URLs are read from the WebView's last loaded URL via last(). The saved city feeds
 * the tab URLs, so it is stored before the main frame is built. The browser is opened through
 * open(), which points any intent, a deep link included, at WebBrowserActivity.
 */
package com.ixravex.app.jobs.web;

import static com.ixravex.app.Screens.find;
import static com.ixravex.app.jobs.web.WebBridgeTest.reply;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixravex.app.Activity.MainFrameActivity;
import com.ixravex.app.Activity.WebBrowserActivity;
import com.ixravex.app.Fragment.CakeFragment;
import com.ixravex.app.Fragment.FlowerFragment;
import com.ixravex.app.Fragment.GiftFragment;
import com.ixravex.app.R;
import com.ixravex.app.StoreServerRule;
import com.ixravex.app.image.ImageHelper;
import com.ixravex.app.model.Wish;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.UploadConfig;
import com.ixravex.app.stat.StatApi;
import com.ixravex.app.stat.util.DeviceUtils;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.FileDownloadTask;
import com.ixravex.app.util.ImageUploader;
import com.ixravex.stubserver.StoreServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web tabs, the in-app browser (styles, full screen, menus), statistics upload, image loading and file download. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @Rule public StoreServerRule store = new StoreServerRule();

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Must run before the main frame is built, since the tabs take the city when they load.
     */
    static void saveCity(int id, String name) {
        Wish city = new Wish();
        city.setCityId(id);
        city.setName(name);
        AppPreferences.saveCity(app(), city);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(MainFrameActivity main, Class<T> type) {
        return (T) main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    static String last(WebView w) {
        // Null until the WebView has loaded anything, which is why awaits compare it against null.
        return shadowOf(w).getLastLoadedUrl();
    }

    static WebBrowserActivity open(Intent i) {
        // Sets the component explicitly, so an ACTION_VIEW deep link opens the browser without
        // intent resolution.
        i.setClass(app(), WebBrowserActivity.class);
        return Robolectric.buildActivity(WebBrowserActivity.class, i).setup().get();
    }

    @Test
    public void cakeAndFlowerTabsLoadTheCityPageShowTheOfflineLayerAndReopenAppLinks() {
        saveCity(440300, "深圳");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        View cake = tab(main, CakeFragment.class).getView();
        WebView w = cake.findViewById(R.id.webview);
        assertEquals("深圳", ((TextView) cake.findViewById(R.id.chooseCity)).getText().toString());
        // Both shop tabs put the saved city id and r=cakecake into the page query.
        assertEquals("https://m.partyshop.example/shop/cake?cityId=440300&r=cakecake", last(w));
        assertEquals("https://m.flowershop.example/shop/flower?cityId=440300&r=cakecake",
                last(tab(main, FlowerFragment.class).getView().findViewById(R.id.webview)));

        WebViewClient client = shadowOf(w).getWebViewClient();
        // A host-lookup error must show the offline layer; refresh hides it and reloads the same
        // city page.
        client.onReceivedError(w, WebViewClient.ERROR_HOST_LOOKUP, "offline", last(w));
        assertEquals(View.VISIBLE, cake.findViewById(R.id.nowangLayout).getVisibility());
        cake.findViewById(R.id.refresh).performClick();
        assertEquals(View.GONE, cake.findViewById(R.id.nowangLayout).getVisibility());
        assertEquals("https://m.partyshop.example/shop/cake?cityId=440300&r=cakecake", last(w));

        // A link with this scheme is taken over by the app. It is reopened as an ACTION_VIEW
        // intent with the cakecake scheme and the same path and query.
        assertTrue(client.shouldOverrideUrlLoading(w, "birthdayplus://goods?id=1001"));
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("cakecake://goods?id=1001", link.getDataString());
        // An https link is also taken over, but it is loaded into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(w, "https://m.partyshop.example/shop/cake/1001"));
        assertEquals("https://m.partyshop.example/shop/cake/1001", last(w));
    }

    @Test
    public void giftTabShowsTheServerTabsOrTheGiftPage() {
        saveCity(440300, "深圳");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        View gift = tab(main, GiftFragment.class).getView();
        WebView w = gift.findViewById(R.id.webview);
        // The gift tab's entries come from the server, so this waits for the first page load.
        StoreServerRule.await(() -> last(w) != null);
        assertEquals("https://m.shop.example/shop/select?cityId=440300", last(w));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) gift.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(3, tabs.getChildCount()); // 精选, 最新, 生日蛋糕 (鲜花 is not sold in 深圳)
        assertNotNull(find(tabs.getChildAt(1), "最新"));
        tabs.getChildAt(1).performClick();
        assertEquals("https://m.shop.example/strategy/last", last(w));
        tabs.getChildAt(2).performClick();
        assertEquals("https://m.shop.example/strategy?cate=cake", last(w));

        // With a city that has no entries, the gift tab loads the plain gift page instead of the
        // tab bar.
        saveCity(320200, "无锡"); // a city with no entries
        MainFrameActivity other = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        WebView w2 = tab(other, GiftFragment.class).getView().findViewById(R.id.webview);
        StoreServerRule.await(() -> last(w2) != null);
        assertEquals("https://m.shop.example/shop/gift", last(w2));
    }

    @Test
    public void browserLoadsThePageOfEachStyleAndOfADeepLink() throws Exception {
        // Style 0 and style 2 open fixed pages, style 3 opens the "extra" URL, and a bare "url"
        // extra opens that URL.
        assertEquals("http://webapp.example/agreement.html", last(open(new Intent().putExtra("style", 0)).findViewById(R.id.user_agreement)));
        assertEquals("http://webapp.example/features/timedsms", last(open(new Intent().putExtra("style", 2)).findViewById(R.id.user_agreement)));
        assertEquals("https://m.shop.example/a", last(open(new Intent().putExtra("style", 3).putExtra("extra", "https://m.shop.example/a")).findViewById(R.id.user_agreement)));
        assertEquals("https://m.shop.example/b", last(open(new Intent().putExtra("url", "https://m.shop.example/b")).findViewById(R.id.user_agreement)));

        JSONObject page = new JSONObject().put("url", "https://m.shop.example/p?a=1&r=old").put("title", "活动");
        // The intent parameter carries the page JSON, URL-encoded.
        WebBrowserActivity b = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("cakecake://web?intent=" + URLEncoder.encode(page.toString(), "utf-8") + "&r=banner&event=promo")));
        // The link's r replaces the page's own r, so p?a=1&r=old becomes p?a=1&r=banner. Its event
        // value becomes umengPageName.
        assertEquals("https://m.shop.example/p?a=1&r=banner", last(b.findViewById(R.id.user_agreement)));
        assertEquals("promo", b.umengPageName);
        b = open(new Intent(Intent.ACTION_VIEW, Uri.parse("cakecake://web?intent="
                + URLEncoder.encode(page.put("fullScreen", 1).toString(), "utf-8"))));
        assertEquals(1, reply(b.findViewById(R.id.user_agreement), "fullScreenRet").getJSONObject("ret").getInt("mode"));
        assertEquals(View.GONE, b.findViewById(R.id.titleLayout).getVisibility());

        // Without an active network, opening a page must only show the network toast.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(new Intent().putExtra("style", 2));
        assertEquals("请检查网络设置后重试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenModesAndMenusOfThePage() throws Exception {
        WebBrowserActivity b = open(new Intent().putExtra("style", 3).putExtra("extra", "https://m.shop.example/a"));
        WebView w = b.findViewById(R.id.user_agreement);
        View title = b.findViewById(R.id.titleLayout);
        b.fullScreen("{\"mode\":1}");
        assertEquals(1, reply(w, "fullScreenRet").getJSONObject("ret").getInt("mode"));
        assertEquals(View.GONE, title.getVisibility());
        // Mode 2 keeps the title bar visible, turns the title text white and answers setMenuRet.
        b.fullScreen("{\"mode\":2}"); // the menu is redrawn in white (and the page told so)
        assertEquals(0, reply(w, "setMenuRet").getInt("errCode"));
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(0xffffffff, ((TextView) b.findViewById(R.id.titleTv)).getCurrentTextColor());
        b.fullScreen("{\"mode\":0}");
        // Mode 0 also answers setMenuRet. It is read here so that it cannot be mistaken for the
        // answer to the setMenu call that follows.
        reply(w, "setMenuRet");
        assertEquals(View.VISIBLE, b.findViewById(R.id.gapView).getVisibility());

        b.setMenu("[{\"label\":\"规则\",\"javascript\":\"showRule()\"}]");
        assertEquals(0, reply(w, "setMenuRet").getInt("errCode"));
        assertEquals("规则", ((TextView) b.findViewById(R.id.actionLayoutWord)).getText().toString());
        b.findViewById(R.id.actionLayout).performClick();
        // A menu entry's javascript is run as javascript:oibridge.<value>.
        assertEquals("javascript:oibridge.showRule()", last(w));
        b.setMenu("[{bad");
        assertEquals(1, reply(w, "setMenuRet").getInt("errCode"));

        // setMenu2 hides the single action item and adds one view per entry. An entry with a uri
        // starts that URI, and one with javascript runs it in the page.
        b.setMenu2("[{\"label\":\"客服\",\"uri\":\"tel:4000\"},{\"icon\":\"share\",\"javascript\":\"share()\"}]");
        assertEquals(0, reply(w, "setMenu2Ret").getInt("errCode"));
        ViewGroup top = b.findViewById(R.id.topMenuLinearLyout);
        assertEquals(View.GONE, b.findViewById(R.id.actionLayout).getVisibility());
        assertEquals(2, top.getChildCount());
        top.getChildAt(0).performClick();
        assertEquals("tel:4000", shadowOf(b).getNextStartedActivity().getDataString());
        top.getChildAt(1).performClick();
        assertEquals("javascript:oibridge.share()", last(w));
    }

    @Test
    public void launchRecordIsUploadedToTheStatAddress() throws Exception {
        StatApi.onLaunch(app());
        // Upload is async, so this polls until a report carrying client_time has arrived.
        StoreServerRule.await(() -> StoreServer.reports().stream().anyMatch(r -> r.toString().contains("client_time")));
        JSONObject launch = null;
        // Scans every item of every report; the launch record is the item of type 1, and the last
        // one found wins.
        for (JSONObject r : StoreServer.reports()) for (int i = 0; i < r.getJSONArray("items").length(); i++)
            if (r.getJSONArray("items").getJSONObject(i).getInt("type") == 1) launch = r.getJSONArray("items").getJSONObject(i);
        JSONObject data = launch.getJSONObject("data");
        assertFalse(data.getString("client_time").isEmpty());
        assertEquals(DeviceUtils.getUdid(app()), data.getString("udid"));
        assertEquals(DeviceUtils.getChannelId(app()), data.getString("channel_id"));
        assertEquals("1.0", data.getString("version_name"));
        assertEquals(1, data.getInt("version_code"));
    }

    @Test
    public void serverImageIsShownAndAFileDownloaded() throws Exception {
        store.loginAs(WebBridgeTest.PHONE);
        File png = new File(app().getFilesDir(), "up.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // One-element arrays let the anonymous callbacks hand a value back to the test thread.
        String[] url = new String[1];
        ImageUploader.uploadImageFile(app(), png.getPath(), new Callback<UploadConfig>() {
            public void onStart() {}
            // A successful upload delivers its address in onProgress; onComplete writes text
            // starting with "failed", which the assertion message would then show.
            public void onProgress(int code, UploadConfig c) { url[0] = c.getUrl(); }
            public void onComplete(ApiException e) { url[0] = "failed " + e.getMessage(); }
        });
        StoreServerRule.await(() -> url[0] != null);
        assertTrue(url[0], url[0].startsWith(store.server.baseUrl() + "files/"));

        ImageView image = new ImageView(app());
        ImageHelper.getInstance().display(url[0], image);
        StoreServerRule.await(() -> { // Volley's ImageLoader hands out its answers after a 100 ms pause
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() instanceof BitmapDrawable;
        });
        // A width of 6 shows that the displayed bitmap is the uploaded 6×3 image.
        assertEquals(6, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        File[] got = new File[1];
        // Downloads the uploaded address into the cache directory as down.png; onError fails the
        // test at once.
        new FileDownloadTask(url[0], app().getCacheDir().getPath(), "down.png", new FileDownloadTask.DownloadListener2() {
            public void onStart() {}
            public void onProgress(long size, long total) {}
            public void onError(ApiException e) { fail(e.getMessage()); }
            public void onSuccess(File f) { got[0] = f; }
            public void onCancel() {}
        }).execute();
        StoreServerRule.await(() -> got[0] != null);
        // The downloaded file must be byte-for-byte the uploaded PNG.
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(got[0].toPath()));
    }
}
