/*
 * Tests of the JavaScript bridge, exercised on both of its hosts: CakeFragment inside the main
 * frame and a WebBrowserActivity opened on a page. Each test calls a bridge method directly,
 * drives any screen it starts by hand, and then reads the answer with reply(). Such answers come
 * back as a javascript:oibridge.<name>Ret('…') URL that is loaded into the page's WebView. Results
 * of started activities are fed back with receiveResult, and dialog choices are made with pick().
 * The methods covered are login, user info, city choice, image choice and upload, sharing,
 * payment, and the small calls.
 */
package com.ixravex.app.jobs.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.ixravex.app.Screens.find;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.analytics.agent.Analytics;
import com.ixravex.app.Activity.ChooseCityActivity;
import com.ixravex.app.Activity.MainFrameActivity;
import com.ixravex.app.Activity.StorePayActivity;
import com.ixravex.app.Activity.WebBrowserActivity;
import com.ixravex.app.Fragment.CakeFragment;
import com.ixravex.app.R;
import com.ixravex.app.StoreServerRule;
import com.ixravex.app.model.Wish;
import com.ixravex.app.stat.util.Md5Util;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.wxapi.WXEntryActivity;
import com.ixravex.stubserver.StoreServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The JavaScript bridge of the web tabs (WebBridgeFragment) and of WebBrowserActivity (BaseJSActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    @Rule public StoreServerRule store = new StoreServerRule();
    /**
     * Phone number of the user the stub server knows; tests use it to look up its uid and token.
     */
    static final String PHONE = "13800138000";

    /** The JSON of the last `javascript:oibridge.<name>('…')` the page got (waits for it). */
    static JSONObject reply(WebView w, String name) throws Exception {
        // Every answer URL begins with this prefix and ends with the two characters "')", which
        // the decode loop below strips.
        String p = "javascript:oibridge." + name + "('";
        // Answers may arrive only after an async server call, so this polls. String.valueOf turns
        // a null last URL into "null", which never matches the prefix.
        StoreServerRule.await(() -> String.valueOf(shadowOf(w).getLastLoadedUrl()).startsWith(p));
        String s = shadowOf(w).getLastLoadedUrl();
        // Without this reset, a later call for the same name would match the previous answer still
        // sitting in the last loaded URL.
        w.loadUrl("about:blank"); // so the next reply is told apart
        StringBuilder b = new StringBuilder(); // undo escapeJs
        // Walks from the end of the prefix up to the closing "')". A backslash is dropped and the
        // character after it is kept as is, so the text a\'b becomes a'b.
        for (int i = p.length(); i < s.length() - 2; i++) b.append(s.charAt(i) == '\\' ? s.charAt(++i) : s.charAt(i));
        return new JSONObject(b.toString());
    }

    /**
     * Returns the first CakeFragment the main frame added; get() throws if there is none.
     */
    static CakeFragment cake(MainFrameActivity main) {
        return (CakeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CakeFragment).findFirst().get();
    }

    static WebView web(Activity a) {
        // In WebBrowserActivity the page's WebView has the id user_agreement.
        return a.findViewById(R.id.user_agreement);
    }

    static WebBrowserActivity browser() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity.class);
        // Style 3 opens the URL given in the "extra" field, as WebPagesTest also checks.
        i.putExtra("style", 3).putExtra("extra", "https://m.shop.example/page");
        return Robolectric.buildActivity(WebBrowserActivity.class, i).setup().get();
    }

    static View city(ListView list, String name) {
        // Scans rows from the first position after the header views, builds each with getView and
        // searches it for the text. It returns null while the adapter is unset or no row matches
        // yet, which lets await poll until the city list has loaded.
        if (list.getAdapter() != null) for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View t = find(list.getAdapter().getView(i, null, list), name);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Clicks the entry with the given text in the most recently shown dialog, then idles so the
     * resulting start of an activity has been run.
     */
    static void pick(String item) {
        Dialog d = ShadowDialog.getLatestDialog();
        find(d.getWindow().getDecorView(), item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginSavesTheTokenFetchesTheUserAndABadTokenFails() throws Exception {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        WebView w = cake(main).getView().findViewById(R.id.webview);
        // The bridge takes the uid as a string, so it is built from the int the server stores.
        String uid = "" + StoreServer.user(PHONE).getInt("uid");
        String tok = StoreServer.tokenFor(PHONE);
        // A correct uid and token pair must give errCode 0 and a toast. It must also leave the
        // token and the server's user name saved locally.
        cake(main).login(new JSONObject().put("uid", uid).put("tok", tok).toString());
        assertEquals(0, reply(w, "loginRet").getInt("errCode"));
        assertEquals("登录成功：", ShadowToast.getTextOfLatestToast());
        assertEquals(tok, AppPreferences.loadUser().getToken());
        assertEquals("小米", AppPreferences.loadUser().getName());

        WebBrowserActivity b = browser();
        // The same uid with a token the server did not issue must give errCode 1.
        b.login(new JSONObject().put("uid", uid).put("tok", "forged").toString());
        assertEquals(1, reply(web(b), "loginRet").getInt("errCode"));
    }

    @Test
    public void getUserAnswersUidSignedTokenAndCity() throws Exception {
        // loginAs returns the token the server issued, which the signed value below is built from.
        String tok = store.loginAs(PHONE);
        Wish city = new Wish();
        city.setCityId(440300);
        city.setName("深圳");
        // The city is saved before the main frame is built, so getUser reports its id.
        AppPreferences.saveCity(RuntimeEnvironment.getApplication(), city);
        int uid = StoreServer.user(PHONE).getInt("uid");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        cake(main).getUser();
        JSONObject ret = reply(cake(main).getView().findViewById(R.id.webview), "getUserRet").getJSONObject("ret");
        assertEquals("" + uid, ret.getString("uid"));
        // The page gets a hash instead of the raw token: the MD5 of the uid and the token joined
        // as text. For uid 5 and token "t", that is md5("5t").
        assertEquals(Md5Util.md5(uid + tok), ret.getString("tok"));
        assertEquals("440300", ret.getString("cityId"));
        WebBrowserActivity b = browser();
        b.getUserInfo();
        assertEquals(Md5Util.md5(uid + tok), reply(web(b), "getUserRet").getJSONObject("ret").getString("tok"));
    }

    @Test
    public void chooseCityOnABrowserPageAnswersTheCityOrACancel() throws Exception {
        // Grants the location, phone-state and storage permissions up front, before the city
        // screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebBrowserActivity b = browser();
        b.chooseCity();
        // The bridge opens the city picker for a result and sets the "just" extra on it.
        IntentForResult next = shadowOf(b).getNextStartedActivityForResult();
        assertTrue(next.intent.getBooleanExtra("just", false));
        // Robolectric does not run the started activity, so the picker is built from the captured
        // intent.
        ChooseCityActivity c = Robolectric.buildActivity(ChooseCityActivity.class, next.intent).setup().get();
        ListView list = c.findViewById(R.id.import_contact_listview);
        StoreServerRule.await(() -> city(list, "深圳") != null);
        city(list, "深圳").performClick();
        // Hands the picker's result intent back to the browser as its onActivityResult.
        shadowOf(b).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        JSONObject ret = reply(web(b), "chooseCityRet");
        assertEquals(0, ret.getInt("errCode"));
        assertEquals("深圳", ret.getJSONObject("ret").getString("cityName"));
        // The answered cityId must match the Wish that the picker put under the "city" extra.
        assertEquals(((Wish) shadowOf(c).getResultIntent().getSerializableExtra("city")).getCityId(),
                ret.getJSONObject("ret").getInt("cityId"));

        b.chooseCity();
        next = shadowOf(b).getNextStartedActivityForResult();
        // A cancelled pick must answer errCode 1 with an empty cityName.
        shadowOf(b).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
        ret = reply(web(b), "chooseCityRet");
        assertEquals(1, ret.getInt("errCode"));
        assertEquals("", ret.getJSONObject("ret").getString("cityName"));
    }

    @Test
    public void chosenImageIsUploadedAndItsAddressAnswered() throws Exception {
        // Logs in before the image flow, which ends in an upload to the stub server.
        store.loginAs(PHONE);
        // the tab: a photo taken, then cropped into the camera's file
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        WebView w = cake(main).getView().findViewById(R.id.webview);
        cake(main).chooseImage();
        // Picks the camera entry in the source dialog, which starts the capture intent checked
        // below.
        pick("拍照");
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the camera app writes there
        // The capture output is handed over as a content URI instead of a file path.
        assertEquals("content", photo.getScheme());
        // The camera writes to EXTRA_OUTPUT, so its result carries no data; the app then starts
        // the crop on that same URI.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(photo, crop.intent.getData());
        // The crop activity is granted write access to the URI, because it writes the cropped
        // image back to it.
        assertTrue((crop.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // No camera or cropper runs, so the test writes a 4×4 PNG itself. It puts the file under
        // files/365Gift/images, named by the URI's last path segment, where the app reads the
        // cropped image from.
        try (FileOutputStream out = new FileOutputStream(new File(main.getFilesDir(), "365Gift/images/" + photo.getLastPathSegment()))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        JSONObject ret = reply(w, "chooseImageRet");
        assertEquals(0, ret.getInt("errCode"));
        // The uploaded image's address must lie under the stub server's files/ path.
        assertTrue(ret.toString(), ret.getJSONObject("ret").getJSONArray("images").getString(0).startsWith(store.server.baseUrl() + "files/"));

        // the browser: from the gallery or the camera, cropped into returned data; a cancelled pick answers no image
        WebBrowserActivity b = browser();
        b.chooseImage();
        pick("从相册选取");
        IntentForResult gallery = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The gallery result reuses the earlier content URI as the picked image.
        shadowOf(b).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        crop = shadowOf(b).getNextStartedActivityForResult();
        // In the browser, the crop asks for return-data, so its result carries the bitmap in the
        // "data" extra instead of a file.
        assertTrue(crop.intent.getBooleanExtra("return-data", false));
        shadowOf(b).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        ret = reply(web(b), "chooseImageRet");
        assertEquals(1, ret.getJSONObject("ret").getJSONArray("images").length());
        b.chooseImage();
        pick("拍照");
        camera = shadowOf(b).getNextStartedActivityForResult();
        shadowOf(b).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop = shadowOf(b).getNextStartedActivityForResult();
        // In the browser's camera path, the crop input is the capture output URI, and read access
        // to it is granted.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        assertEquals("content", crop.intent.getData().getScheme());
        assertTrue((crop.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        b.chooseImage();
        pick("从相册选取");
        // Cancels the gallery pick. The answer checked below keeps its images array at the top
        // level, not under "ret".
        shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ret = reply(web(b), "chooseImageRet");
        assertEquals(1, ret.getInt("errCode"));
        assertEquals(0, ret.getJSONArray("images").length());
    }

    @Test
    public void doShareGoesToWeChatSmsOrTheAppAndAnswers() throws Exception {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        WebView w = cake(main).getView().findViewById(R.id.webview);
        // Malformed JSON must end with a toast, and no answer to the page is checked.
        cake(main).doShare("{bad");
        assertEquals("分享参数不对", ShadowToast.getTextOfLatestToast());
        // The sms type must open an ACTION_SENDTO intent that carries the text as sms_body.
        cake(main).doShare("{\"type\":\"sms\",\"text\":\"好礼\",\"url\":\"https://m.shop.example/g\"}");
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("好礼", sms.getStringExtra("sms_body"));
        // With no QQ app installed, the answer must echo the type with errCode 1.
        cake(main).doShare("{\"type\":\"qq\",\"text\":\"好礼\"}"); // no QQ here
        JSONObject ret = reply(w, "doShareRet");
        assertEquals("qq", ret.getJSONObject("ret").getString("type"));
        assertEquals(1, ret.getInt("errCode"));

        WebBrowserActivity b = browser();
        b.doShare("{\"type\":\"qzone\",\"text\":\"好礼\",\"url\":\"https://m.shop.example/g\"}");
        Intent send = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // For qzone, the shared text is the text with the url appended right after it and no
        // separator.
        assertEquals("好礼https://m.shop.example/g", send.getStringExtra(Intent.EXTRA_TEXT));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionCode = 1;
        // Installs a package named like WeChat so that the bridge takes the WeChat path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // Clears requests that WXAPIFactory recorded earlier, so that get(0) below is this share.
        WXAPIFactory.clearSentRequests();
        b.doShare("{\"type\":\"weixin\",\"title\":\"礼物\",\"url\":\"https://m.shop.example/g\"}");
        assertTrue(WXAPIFactory.getSentRequests().get(0) instanceof SendMessageToWX.Req);
        // Command type 2 with error code 0 is the response delivered to WXEntryActivity. Creating
        // that activity with this intent makes the browser answer weixin with errCode 0.
        Intent answer = new Intent().putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", 0);
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        ret = reply(web(b), "doShareRet");
        assertEquals("weixin", ret.getJSONObject("ret").getString("type"));
        assertEquals(0, ret.getInt("errCode"));
    }

    @Test
    public void payOrderStandInsAnswerUnpaidAndPayViewAnswersFromThePayScreen() throws Exception {
        WebBrowserActivity b = browser();
        // With no type, the answer must be payRet -1.
        b.payOrder("{\"orderId\":\"77\",\"params\":{\"param\":\"x\"}}"); // no type
        JSONObject ret = reply(web(b), "OIEventRet");
        assertEquals(-1, ret.getJSONObject("ret").getInt("payRet"));
        // An Alipay order must answer with its orderId echoed and payRet -1.
        b.payOrder("{\"orderId\":\"77\",\"type\":\"Alipay\",\"params\":{\"param\":\"order=77\"}}");
        ret = reply(web(b), "OIEventRet");
        assertEquals("77", ret.getJSONObject("ret").getString("orderId"));
        assertEquals(-1, ret.getJSONObject("ret").getInt("payRet"));
        // UnionPay starts PayActivity for a result. Its result code and intent are passed back,
        // and the answer must still be payRet -1.
        b.payOrder("{\"orderId\":\"77\",\"type\":\"UnionPay\",\"params\":{\"param\":\"tn77\"}}");
        IntentForResult union = shadowOf(b).getNextStartedActivityForResult();
        PayActivity p = Robolectric.buildActivity(PayActivity.class, union.intent).create().get();
        shadowOf(b).receiveResult(union.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals(-1, reply(web(b), "OIEventRet").getJSONObject("ret").getInt("payRet"));
        // A WeChat payment with no WeChat installed only shows the toast asserted below.
        b.payOrder("{\"orderId\":\"77\",\"type\":\"WeixinPay\",\"params\":{\"prepayid\":\"p\"}}");
        assertEquals("未安装微信，请切换支付方式", ShadowToast.getTextOfLatestToast());

        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        WebView w = cake(main).getView().findViewById(R.id.webview);
        cake(main).payOrder("{\"orderId\":\"78\",\"type\":\"Alipay\",\"params\":{\"param\":\"order=78\"}}");
        assertEquals(-1, reply(w, "OIEventRet").getJSONObject("ret").getInt("payRet"));
        // payView must start StorePayActivity, passing the orderId and the totalFee as the "price"
        // extra.
        cake(main).payView("{\"orderId\":\"78\",\"totalFee\":\"99.00\",\"goodsName\":\"蛋糕\"}");
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(StorePayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("78", pay.getStringExtra("orderId"));
        assertEquals("99.00", pay.getStringExtra("price"));
        // Destroying the pay screen without paying must answer payViewRet with the orderId and
        // payRet -1.
        Robolectric.buildActivity(StorePayActivity.class, pay).setup().destroy(); // left without paying
        ret = reply(w, "payViewRet");
        assertEquals("78", ret.getJSONObject("ret").getString("orderId"));
        assertEquals(-1, ret.getJSONObject("ret").getInt("payRet"));
    }

    @Test
    public void smallCallsOpenSysWebUmengEventCheckApiAndCloseWeb() throws Exception {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        WebView w = cake(main).getView().findViewById(R.id.webview);
        cake(main).openSysWeb("{\"url\":\"https://www.example.com/a\"}");
        // Idles so that the ACTION_VIEW start requested by openSysWeb has run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/a", view.getDataString());
        cake(main).umengEvent("{\"eventId\":\"cakeTab\",\"label\":\"banner\"}");
        assertEquals(0, reply(w, "umengEventRet").getInt("errCode"));
        // The eventId and the label must be recorded in Analytics as "event:<id>:<label>".
        assertTrue(Analytics.getRecords().contains("event:cakeTab:banner"));
        // checkApi answers 1 for each bridge method it knows and 0 for one it does not.
        cake(main).checkApi("[\"login\",\"payOrder2\"]");
        JSONObject ret = reply(w, "checkApiRet").getJSONObject("ret");
        assertEquals(1, ret.getInt("login"));
        assertEquals(0, ret.getInt("payOrder2"));
        cake(main).closeWeb();
        assertEquals(0, reply(w, "closeWebRet").getInt("errCode"));

        WebBrowserActivity b = browser();
        // In the browser, closeWeb both answers errCode 0 and finishes the activity.
        b.closeWeb();
        assertEquals(0, reply(web(b), "closeWebRet").getInt("errCode"));
        assertTrue(b.isFinishing());
    }
}
