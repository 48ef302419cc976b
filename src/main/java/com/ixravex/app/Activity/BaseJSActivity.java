/*
 * Hosts a WebView page and acts as its native bridge: the page calls the @JavascriptInterface
 * methods with URL-encoded JSON, and the activity answers by loading
 * javascript:oibridge.<name>Ret('...') with a JSON string passed through escapeJs. Requests cover
 * login, user info, sharing, three payment SDKs, picking, cropping and uploading a photo, choosing
 * a city, analytics events and opening outside URLs. Answers come back along several paths: direct
 * callbacks, onActivityResult request codes, three broadcast receivers, onNewIntent and the
 * handler. Bridge methods run off the main thread, so most replies are posted to the handler. The
 * fields orderId, imagePath, editEnabled and shareManager carry state from a request to its later
 * reply, and webView must be set before any reply is sent.
 */
package com.ixravex.app.Activity;

import android.os.Build;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.analytics.agent.Analytics;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.ixravex.app.stat.util.DeviceUtils;
import com.ixravex.app.image.HttpManager;
import com.ixravex.app.model.AlipayResult;
import com.ixravex.app.model.ShareManager;
import com.ixravex.app.model.ShareParams;
import com.ixravex.app.model.UserInfo;
import com.ixravex.app.model.Wish;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.LoginResult;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.parser.UploadConfig;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.BitmapSaver;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.FileDownloadTask;
import com.ixravex.app.util.ImageUploader;
import com.ixravex.app.util.ListDialog;
import com.ixravex.app.stat.util.Md5Util;
import com.ixravex.app.util.ShareBroadcaster;
import com.ixravex.app.util.StringUtils;
import com.ixravex.app.util.WeChatShare;
import com.ixravex.app.wxapi.WXEntryActivity;
import com.ixravex.app.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseJSActivity extends BaseActivity {

    /**
     * Channel names shared with the page: they are matched against the share "type" field and sent
     * back as the "type" in doShareRet replies.
     */
    private final String platformWeixin = "weixin";
    private final String platformWeixinTimeline = "weixin_timeline";
    private final String platformQq = "qq";
    private final String platformQzone = "qzone";
    private final String platformWeibo = "weibo";
    private final String platformTxWeibo = "txweibo";
    private final String platformRenren = "renren";
    private final String platformSms = "sms";

    /**
     * The what code for Alipay results sent from payByAlipay's worker thread to the handler.
     */
    private final int alipayResultMessage = 6;

    /**
     * Plain public page fields; description is filled by JsBridge.getDescription.
     */
    public String title;
    public String url;
    public String description;
    public String imageUrl;
    /**
     * Created anew by each shareFromJson call and also forwarded activity results in
     * onActivityResult; it stays null until the first share.
     */
    private ShareManager shareManager;
    WebView webView;
    /**
     * When non-blank, each share result is also recorded as an analytics event under this name.
     */
    public String umengPageName;
    /**
     * Set by payOrder and payView and echoed in later pay replies, so a reply always carries the
     * most recent order, not the one that started the flow.
     */
    private String orderId;
    // 图片上传
    private String imagePath;
    /**
     * Static, so it is computed once when the class loads and needs the application instance to
     * exist by then; both share downloads write here.
     */
    private static final String shareDir = MyApplication.getInstance().getFilesDir().getPath()
            + "/gift/share/";

    /**
     * When false, picked or captured photos skip the crop step and go straight to save and upload;
     * chooseImage() resets it to true and chooseImage(String) may change it.
     */
    boolean editEnabled = true;
    /**
     * Built on the main thread as a field initializer, so messages and posted runnables run there,
     * where WebView calls must be made. what 3 carries a checkApi reply that is already escaped, 5
     * closes the page, 7 forwards a delete-alarm result and 6 carries an Alipay result string.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 3) {
                // No escapeJs call here, because checkApi escaped the string before putting it in
                // msg.obj; escaping twice would double every backslash.
                webView.loadUrl("javascript:oibridge.checkApiRet('"
                        + msg.obj.toString() + "')");
            } else if (msg.what == 5) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("errCode", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reply is queued before finish(), so the page may not run it once the
                // activity is torn down.
                webView.loadUrl("javascript:oibridge.closeWebRet('"
                        + escapeJs(obj.toString()) + "')");
                finish();
                return;
            } else if (msg.what == 7) {
                JSONObject ret = (JSONObject) msg.obj;
                // A null result sends no reply at all.
                if (ret == null)
                    return;
                webView.loadUrl("javascript:oibridge.delAlarmRet('"
                        + escapeJs(ret.toString()) + "')");
                return;
            } else if (msg.what == alipayResultMessage) {
                String resultInfo = (String) msg.obj;
                AlipayResult result = new AlipayResult(resultInfo);
                String resultStatus = result.resultStatus;
                // Status 9000 reports success and 8000 only shows a pending toast with no reply to
                // the page; every other status, null included, reports failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    showToast("支付成功");
                    notifyPayResult(true);
                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {
                        showToast("支付结果确认中");
                    } else {
                        notifyPayResult(false);
                    }
                }
            }
        }
    };

    /**
     * Saves and uploads one bitmap off the main thread. onPreExecute shows the loading view, and
     * the upload callbacks or returnEmptyImages dismiss it later.
     */
    class BitmapSaveTask extends AsyncTask<Bitmap, Void, String> {

        protected String saveBitmapInBackground(Bitmap... params) {

            // saveBitmap also starts the upload, so this thread does both; a null bitmap here
            // leads to an empty image reply.
            saveBitmap(params[0]);
            return null;
        }

        protected void onSaved(String result) {
            // Nothing happens after saving; every reply to the page comes from saveBitmap and
            // uploadImage.
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            return saveBitmapInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onSaved(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading("");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The broadcasts come from this app only; from API 33 the receivers say so, and below it
        // they require the app's own permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(giftLogReceiver, new IntentFilter("com.octinn.giftlog"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(shareResultReceiver, new IntentFilter("com.octinn.shareresult"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(payViewReceiver, new IntentFilter("com.octinn.payview"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(giftLogReceiver, new IntentFilter(
                    "com.octinn.giftlog"), MyApplication.BROADCAST_PERMISSION, null);
            registerReceiver(shareResultReceiver, new IntentFilter(
                    "com.octinn.shareresult"), MyApplication.BROADCAST_PERMISSION, null);
            registerReceiver(payViewReceiver, new IntentFilter(
                    "com.octinn.payview"), MyApplication.BROADCAST_PERMISSION, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These three unregister calls pair with the three registrations in onCreate;
        // unregistering a receiver that was never registered throws, so both lists must change
        // together.
        unregisterReceiver(giftLogReceiver);
        unregisterReceiver(shareResultReceiver);
        unregisterReceiver(payViewReceiver);
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra is read as false when absent, so any new intent without it reports a failed
        // payment to the page.
        boolean result = intent.getBooleanExtra("onWeiXinPaySuccess", false);
        notifyPayResult(result);
    }

    /**
     * Turns a share-result broadcast into a doShareRet reply. Code 256 is reported as weixin or
     * weixin_timeline according to WXEntryActivity.platformType, 512 as weibo, and anything else,
     * including a null intent, under the unknown-name string.
     */
    BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                notifyShareResult(false, "未知");
                return;
            }
            boolean result = intent.getBooleanExtra("result", false);
            int platform = intent.getIntExtra("platform", 0);
            if (platform == 256) {
                notifyShareResult(result,
                        WXEntryActivity.platformType == ShareManager.PLATFORM_WEIXIN ? platformWeixin
                                : platformWeixinTimeline);
            } else if (platform == 512) {
                notifyShareResult(result, platformWeibo);
            } else {
                notifyShareResult(result, "未知");
            }
        }

    };

    /**
     * Reloads the current page so it reflects state changed elsewhere, such as the login in
     * login(); the guard skips it while finishing or before webView is set.
     */
    private final BroadcastReceiver giftLogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BaseJSActivity.this.isFinishing() && webView != null) {
                webView.loadUrl(webView.getUrl());
            }
        }
    };
    /**
     * Used as the listener on each new ShareManager; both outcomes map the numeric platform to a
     * channel name before replying.
     */
    ShareManager.ShareResultListener shareListener = new ShareManager.ShareResultListener() {
        @Override
        public void onShareSuccess(int platform) {
            notifyShareResult(true, platformNameFor(platform));
        }

        @Override
        public void onShareFailed(int platform) {
            notifyShareResult(false, platformNameFor(platform));
        }
    };

    /**
     * Fixed mapping: 2 to qq, 10 to qzone, 4 to weibo, 3 to renren; every other value, 1 for
     * example, gives "other".
     */
    public String platformNameFor(int platform) {

        if (platform == 2) {
            return platformQq;
        } else if (platform == 10) {
            return platformQzone;
        } else if (platform == 4) {
            return platformWeibo;
        } else if (platform == 3) {
            return platformRenren;
        }
        return "other";
    }

    // 提醒分享结果
    public void notifyShareResult(boolean success, String type) {
        // Reply shape: {"ret":{"type":type},"errCode":0 or 1}. The method is not posted to the
        // handler, so it must be called on the main thread.
        JSONObject obj = new JSONObject();
        JSONObject ret = new JSONObject();
        try {
            ret.put("type", type);
            obj.put("ret", ret);
            obj.put("errCode", success ? 0 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.loadUrl("javascript:oibridge.doShareRet('"
                + escapeJs(obj.toString()) + "')");

        if (StringUtils.isNotBlank(umengPageName)) {
            Map<String, String> map = new HashMap<String, String>();
            // The event has one attribute whose key is the channel name, for example {"qq":"0"}
            // for a successful qq share.
            map.put(type, success ? "0" : "1");
            Analytics.onEventWithAttributes(getApplicationContext(), umengPageName, map);
        }
    }

    // 提醒登录结果
    public void notifyLoginResult(final boolean success) {
        // Posted because login callbacks may arrive off the main thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("errCode", success ? 0 : 1);
                    webView.loadUrl("javascript:oibridge.loginRet('"
                            + escapeJs(obj.toString()) + "')");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 提醒支付结果
    private void notifyPayResult(final boolean success) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                JSONObject ret = new JSONObject();
                try {
                    // A null orderId, before any payOrder or payView, leaves the key out of the
                    // JSON.
                    ret.put("orderId", orderId);
                    // Failure is -1 here, unlike the 1 used in share and login replies.
                    ret.put("payRet", success ? 0 : -1);
                    obj.put("ret", ret);
                    obj.put("errCode", success ? 0 : -1);
                    webView.loadUrl("javascript:oibridge.OIEventRet('"
                            + escapeJs(obj.toString()) + "')");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void shareBySms(ShareParams shareParam) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        // The SMS body is imageUrl, which shareFromJson fills from the page's "text" field.
        intent.putExtra("sms_body", shareParam.getImageUrl());

        // An image is attached only when the file exists; the type then changes to image/png.
        if (shareParam.getFile() != null && shareParam.getFile().exists()) {
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(shareParam.getFile()));
            intent.setType("image/png");
        }
        startActivity(intent);
    }

    public void fillShareDefaults(ShareParams shareParam) {
        // Fills blanks before dispatch. The summary is computed before imageUrl gets its default,
        // so a blank text gives the summary the first default string and imageUrl the second.
        if (StringUtils.isBlank(shareParam.getTitle())) {
            shareParam.setTitle("生日管家");
        }

        shareParam
                .setSummary(StringUtils.isBlank(shareParam.getImageUrl()) ? "来自生日管家的分享"
                        : shareParam.getImageUrl());

        if (StringUtils.isBlank(shareParam.getImageUrl())) {
            shareParam.setImageUrl("来自生日管家的分享。");
        }
    }

    public void shareToPlatforms(ShareParams shareParam) {
        // Downloads finish asynchronously, so the activity may already be closing when this runs.
        if (isFinishing())
            return;

        // The channel list comes from the page's "type" string. No channels opens the general
        // share with none preselected, exactly one is dispatched by name below, and several open a
        // chooser limited to them.
        int[] shareTo = shareManager.parseChannels(shareParam.getDescription());

        if (shareTo == null || shareTo.length == 0) {
            shareManager.share(BaseJSActivity.this, shareParam, new int[0], null);
        } else if (shareTo.length == 1) {
            // The name is compared with the constants again, so a type that parses to one channel
            // but matches none of these names shares nothing.
            if (StringUtils.isNotBlank(shareParam.getDescription())) {
                if (shareParam.getDescription().equals(platformWeixin)) {
                    shareManager.shareToWechat(shareParam,
                            BaseJSActivity.this, true);
                } else if (shareParam.getDescription().equals(platformQzone)
                        || shareParam.getDescription().equals(platformTxWeibo)) {
                    shareNative(shareParam);
                } else if (shareParam.getDescription().equals(platformQq)) {
                    shareManager.shareToQqSdk(shareParam, BaseJSActivity.this);
                } else if (shareParam.getDescription().equals(platformRenren)) {
                    shareManager.shareToQq(shareParam, BaseJSActivity.this);
                } else if (shareParam.getDescription().equals(platformSms)) {
                    shareBySms(shareParam);
                } else if (shareParam.getDescription().equals(
                        platformWeixinTimeline)) {
                    shareManager.shareToWechat(shareParam,
                            BaseJSActivity.this, false);
                } else if (shareParam.getDescription().equals(platformWeibo)) {
                    shareManager.shareToQzone(shareParam, BaseJSActivity.this);
                }
            }
        } else {
            shareManager.shareInternal(BaseJSActivity.this, "分享", shareParam,
                    shareTo, new int[0], null);
        }
    }

    public void shareNative(ShareParams shareParam) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // link holds a local image path once downloadImage has finished; without it only text is
        // sent.
        if (StringUtils.isNotBlank(shareParam.getLink())) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM,
                    AppUtils.fileUri(this, new File(shareParam.getLink())));
        } else {
            intent.setType("text/plain");
        }

        // The text and the URL are joined with no separator.
        intent.putExtra(Intent.EXTRA_TEXT,
                shareParam.getImageUrl() + shareParam.getUrl());
        startActivity(intent);
    }

    public void downloadThumb(final ShareParams shareParam) {
        // text holds the page's thumb_url at this point; on success it is replaced by the local
        // file path.
        if (StringUtils.isNotBlank(shareParam.getText())) {
            FileDownloadTask fileDownloadTask = new FileDownloadTask(
                    shareParam.getText(), shareDir, "t" + shareParam.getText().hashCode() + ".jpg",
                    new FileDownloadTask.DownloadListener2() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(long current, long total) {

                        }

                        @Override
                        public void onError(ApiException e) {
                            // When a pic_url is also present, downloadImage starts the share, so
                            // this callback shares only in the thumbnail-only case. The image path
                            // does not wait for the thumbnail, so the share may use the remote
                            // URL.
                            if (StringUtils.isBlank(shareParam.getTargetUrl())) {
                                shareToPlatforms(shareParam);
                            }
                        }

                        @Override
                        public void onSuccess(File result) {
                            if (result.exists()) {
                                shareParam.setText(result.getAbsolutePath());
                            }
                            if (StringUtils.isBlank(shareParam.getTargetUrl())) {
                                shareToPlatforms(shareParam);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                    });
            fileDownloadTask.execute();
        }
    }

    // 下载分享图片
    public void downloadImage(final ShareParams shareParam) {
        // Downloads the main share image into shareDir, named by the URL's hashCode. Error, cancel
        // and success all go on to share, so a failed download still shares, only without a local
        // image.
        FileDownloadTask fileDownloadTask = new FileDownloadTask(
                shareParam.getTargetUrl(), shareDir, shareParam
                        .getTargetUrl().hashCode() + ".jpg",
                new FileDownloadTask.DownloadListener2() {
                    @Override
                    public void onStart() {
                        if (!isFinishing())
                            showLoading("请稍候...");
                    }

                    @Override
                    public void onProgress(long current, long total) {

                    }

                    @Override
                    public void onError(ApiException e) {
                        if (!isFinishing())
                            dismissLoading();
                        shareToPlatforms(shareParam);
                    }

                    @Override
                    public void onSuccess(File result) {
                        if (!isFinishing())
                            dismissLoading();
                        if (result.exists()) {
                            // shareNative reads link as a local file path.
                            shareParam.setLink(result.getAbsolutePath());
                        }

                        shareToPlatforms(shareParam);
                    }

                    @Override
                    public void onCancel() {
                        if (!isFinishing()) {
                            dismissLoading();
                            showToast("已经取消");
                        }
                        shareToPlatforms(shareParam);
                    }

                });
        fileDownloadTask.execute();

    }

    // 登录
    @JavascriptInterface
    public void login(final String param) {
        try {
            // Expects URL-encoded JSON such as {"uid":"..","tok":".."}. A decode or parse error is
            // only printed, and the page gets no loginRet reply.
            String data = URLDecoder.decode(param, "utf-8");
            JSONObject jo = new JSONObject(data);
            String uid = jo.optString("uid");
            String token = jo.optString("tok");
            // The token is saved and the HTTP auth refreshed before getUser, so that request
            // already uses the new credentials; pending requests are cancelled so none run with
            // the old ones.
            AppPreferences.saveToken(getApplicationContext(), token, uid);
            HttpManager.getInstance().refreshAuth();
            StoreApi.cancelAllRequests();
            StoreApi.getUser(uid, new Callback<LoginResult>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int cid, LoginResult result) {
                    if (result == null || isFinishing()) {
                        return;
                    }

                    // The login counts as successful only once a user object arrives. The gift-log
                    // broadcast then reloads this page through giftLogReceiver.
                    notifyLoginResult(true);

                    Toast.makeText(getApplicationContext(), "登录成功",
                            Toast.LENGTH_SHORT).show();
                    AppPreferences.saveUser(getApplicationContext(),
                            result.getUser());
                    ShareBroadcaster.sendGiftLogBroadcast(BaseJSActivity.this);

                    StoreApi.cancelAllRequests();
                }

                @Override
                public void onComplete(ApiException exception) {
                    // Sends a failure reply to the page, independent of whether onProgress already
                    // reported success.
                    notifyLoginResult(false);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // imagePath holds the directory first and the full file path after this method;
        // onActivityResult for request 2 reads that full path.
        imagePath = MyApplication.getInstance().getFilesDir()
                .getPath() + "/365Gift/images";
        // Names have one-second resolution, so two captures in the same second reuse the same file
        // name.
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date()) + ".jpg";
        File dir = new File(imagePath);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(imagePath, fileName);
        imagePath = imagePath + "/" + fileName;
        Uri imageUri = AppUtils.fileUri(this, file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Request code 2: the result is decoded or cropped in onActivityResult.
        startActivityForResult(intent, 2);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        try {
            // Request code 3. Without a gallery app the page still gets an empty image reply.
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
            showToast("没有找到相册相关可用程序");
            returnEmptyImages();
        }
    }

    public class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void getDescription(String description) {
            // Only the first non-blank value is kept; later calls cannot replace it.
            if (StringUtils.isBlank(BaseJSActivity.this.description)) {
                BaseJSActivity.this.description = description;
            }

        }

    }

    @JavascriptInterface
    public void checkApi(String param2) {
        JSONObject obj = new JSONObject();
        JSONObject ret = new JSONObject();
        try {
            String param = URLDecoder.decode(param2, "utf-8");
            JSONArray names = new JSONArray(param);
            ArrayList<String> apis = new ArrayList<String>();
            {
                // The answer comes only from this list, not from the methods on this object;
                // repeated entries do not change contains().
                apis.add("checkApi");
                apis.add("closeWeb");
                apis.add("closeWeb");
                apis.add("fullScreen");
                apis.add("setNoticeSwitch");
                apis.add("chooseCity");
                apis.add("getNoticeSwitch");
                apis.add("payView");
                apis.add("delAlarm");
                apis.add("setMenu");
                apis.add("setMenu2");
                apis.add("umengEvent");
                apis.add("chooseImage");
                apis.add("chooseImage2");
                apis.add("login");
                apis.add("getUser");
                apis.add("doShare");
                apis.add("OIEvent");
                apis.add("setAlarm");
                apis.add("checkAlarm");
                apis.add("openSysWeb");
                apis.add("setPullRefresh");
            }
            for (int i = 0; i < names.length(); i++) {
                String name = names.optString(i);
                ret.put(name, apis.contains(name) ? 1 : 0);
            }
            obj.put("ret", ret);
            obj.put("errCode", 0);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                obj.put("errCode", 1);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // Sent through the handler because this runs on the bridge thread.
        Message msg = handler.obtainMessage();
        msg.obj = escapeJs(obj.toString());
        msg.what = 3;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void chooseCity() {
        Intent intent = new Intent();
        // Request code 0; onActivityResult turns the result into a chooseCityRet reply.
        intent.setClass(this, ChooseCityActivity.class);
        intent.putExtra("just", true);
        intent.putExtra("save", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 0);
    }

    // 打开一个选择照片的对话框
    @JavascriptInterface
    public void chooseImage() {
        DialogHelper.showListDialog(this, "选择",
                new String[] { "拍照", "从相册选取" }, new ListDialog.ClickListener() {

                    @Override
                    public void onClick2(int position) {
                        // This variant always re-enables cropping before opening the camera or
                        // gallery.
                        editEnabled = true;
                        if (position == 0) {
                            openCamera();
                        } else if (position == 1) {
                            openGallery();
                        }
                    }

                });
    }

    @JavascriptInterface
    public void chooseImage(String param2) {
        try {
            String data = URLDecoder.decode(param2, "utf-8");
            JSONObject jo = new JSONObject(data);
            // editEnabled changes only when "edit" is present; 1 enables cropping and any other
            // value disables it. A missing key or unparsable input keeps the previous setting, and
            // the dialog still opens.
            if (jo.has("edit")) {
                editEnabled = jo.optInt("edit") == 1;
            }
        } catch (Exception e) {
        }
        DialogHelper.showListDialog(this, "选择",
                new String[] { "拍照", "从相册选取" }, new ListDialog.ClickListener() {

                    @Override
                    public void onClick2(int position) {
                        if (position == 0) {
                            openCamera();
                        } else if (position == 1) {
                            openGallery();
                        }
                    }

                });
    }

    // 网页关闭.
    @JavascriptInterface
    public void closeWeb() {
        // Only sends a message, so the reply and finish() happen on the main thread.
        handler.sendEmptyMessage(5);
    }

    public String escapeJs(String data) {
        // Backslashes are doubled first; otherwise the backslashes added by later replacements
        // would be doubled too. Quotes, line breaks and U+2028/U+2029 are escaped so the text
        // stays one valid string in '...'. For example it's becomes it\'s. Leading and trailing
        // whitespace is trimmed, and a null argument throws.
        return data.toString().trim()
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\f", "\\f")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    // 上传文件
    public void uploadImage(String path) {

        // On a blank URL or null result, returnEmptyImages replies; otherwise the reply is
        // {"errCode":0,"ret":{"images":[url]}}. onComplete sends an empty reply as well.
        ImageUploader.uploadImageFile(this, path,
                new Callback<UploadConfig>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int cid, final UploadConfig result) {
                        if (isFinishing())
                            return;
                        dismissLoading();
                        if (result == null
                                || StringUtils.isBlank(result.getUrl())) {
                            returnEmptyImages();
                        } else {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        JSONObject obj = new JSONObject();
                                        JSONObject ret = new JSONObject();
                                        JSONArray images = new JSONArray();
                                        images.put(result.getUrl());
                                        ret.put("images", images);
                                        obj.put("errCode", 0);
                                        obj.put("ret", ret);
                                        webView.loadUrl("javascript:oibridge.chooseImageRet('"
                                                + escapeJs(obj.toString())
                                                + "')");
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onComplete(final ApiException exception) {
                        if (isFinishing())
                            return;
                        returnEmptyImages();
                        dismissLoading();
                    }
                });
    }

    public void shareFromJson(String param2) {
        // A new ShareManager is created for every share request, so onActivityResult only reaches
        // the latest one.
        shareManager = new ShareManager();
        shareManager.setListener(shareListener);
        try {
            String param = URLDecoder.decode(param2, "utf-8");
            JSONObject rd = new JSONObject(param);
            final ShareParams shareParam = new ShareParams();
            // Page fields are stored in ShareParams fields with other names: pic_url in targetUrl,
            // text in imageUrl, thumb_url in text and type in description. The methods below read
            // them through these getters.
            shareParam.setTargetUrl(rd.optString("pic_url"));
            shareParam.setImageUrl(rd.optString("text"));
            shareParam.setText(rd.optString("thumb_url"));
            shareParam.setTitle(rd.optString("title"));
            shareParam.setUrl(rd.optString("url"));
            shareParam.setDescription(rd.optString("type"));

            fillShareDefaults(shareParam);

            // With either image URL present, the downloads trigger the share; otherwise it runs at
            // once.
            if (StringUtils.isNotBlank(shareParam.getTargetUrl())
                    || StringUtils.isNotBlank(shareParam.getText())) {
                if (StringUtils.isNotBlank(shareParam.getText())) {
                    downloadThumb(shareParam);
                }
                if (StringUtils.isNotBlank(shareParam.getTargetUrl())) {
                    downloadImage(shareParam);
                }
            } else {
                shareToPlatforms(shareParam);
            }
        } catch (Exception e) {
            showToast("分享参数不对");
            e.printStackTrace();
        }
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void doShare(String paramsJson) {

        // A blank argument returns without any reply.
        if (StringUtils.isBlank(paramsJson)) {
            return;
        }

        shareFromJson(paramsJson);

    }

    /**
     * 开启一个支付
     */
    @JavascriptInterface
    public void payOrder(String payParam) {
        try {
            String param = URLDecoder.decode(payParam, "utf-8");
            JSONObject jo = new JSONObject(param);
            // Stored before validation, so even a rejected request changes the orderId used in
            // later replies.
            orderId = jo.optString("orderId");
            String type = jo.optString("type");
            JSONObject params = jo.optJSONObject("params");
            // A missing type, a missing params object or an unknown type reports failure right
            // away. Decode or parse errors are swallowed without a reply.
            if (TextUtils.isEmpty(type) || params == null) {
                notifyPayResult(false);
                return;
            }
            if (type.equals("Alipay")) {
                payByAlipay(params);
            } else if (type.equals("UnionPay")) {
                payByUnionPay(params);
            } else if (type.equals("WeixinPay")) {
                payByWeixin(params);
            } else {
                notifyPayResult(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 打开支付页面
     */
    @JavascriptInterface
    public void payView(String payParam) {
        try {
            String param = URLDecoder.decode(payParam, "utf-8");

            JSONObject jo = new JSONObject(param);
            // Also overwrites orderId, which payViewReceiver later echoes.
            orderId = jo.optString("orderId");
            String totalFee = jo.optString("totalFee");
            String goodsName = jo.optString("goodsName");
            // goodsImg is read and not used.
            jo.optString("goodsImg");
            Intent intent = new Intent(this, StorePayActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("name", goodsName);
            intent.putExtra("price", totalFee);
            // Request code 1 is not handled in onActivityResult; the outcome reaches the page
            // through payViewReceiver.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 支付宝支付
    private void payByAlipay(final JSONObject payParams) {
        // PayTask.pay blocks until the payment ends, so it runs on its own thread and hands the
        // result string to the handler as alipayResultMessage.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(BaseJSActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payParams.optString("param"));

                Message msg = new Message();
                msg.what = alipayResultMessage;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    // 银联支付
    private void payByUnionPay(JSONObject payParams) {
        // The trade number comes from params.param, and mode "00" is passed unchanged to the SDK.
        String tn = payParams.optString("param");
        String mode = "00";
        UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn,
                mode);
    }

    // 微信支付
    private void payByWeixin(final JSONObject payParams) {
        boolean isInstall = WeChatShare.getInstance(getApplicationContext())
                .isWeChatInstalled();
        if (!isInstall) {
            showToast("未安装微信，请切换支付方式");
            return;
        }

        // Field mapping, as coded: req.appId comes from "appid", req.prepayId from "prepayid",
        // req.partnerId from "partnerid"; request_id is read and discarded.
        payParams.optString("request_id");
        String appId = payParams.optString("prepayid");
        String appkey = payParams.optString("appid");
        String mch_id = payParams.optString("partnerid");
        String nonce_str = payParams.optString("noncestr");
        String timeStamp = payParams.optString("timestamp");
        String package_str = payParams.optString("package");
        String sign = payParams.optString("sign");
        PayReq req = new PayReq();
        req.appId = appkey; // 微信appid
        req.partnerId = mch_id;// 商户id
        req.prepayId = appId; // 预支付交易会话id
        req.nonceStr = nonce_str;
        req.timeStamp = timeStamp;
        req.packageValue = package_str;
        req.sign = sign;
        IWXAPI api = WXAPIFactory.createWXAPI(this,
                "YOUR_WECHAT_APP_ID");
        // Records this activity's class in WXPayEntryActivity before sending the request; the
        // result arrives in onNewIntent as the onWeiXinPaySuccess extra.
        WXPayEntryActivity.payFrom = getClass();
        api.sendReq(req);
    }

    /**
     * 保存图片并上传
     */
    public void saveBitmap(Bitmap imagebm) {
        // Reached on the BitmapSaveTask worker thread; a null bitmap, for example from a failed
        // decode, gives an empty image reply.
        if (imagebm == null) {
            returnEmptyImages();
            return;
        }

        String path = MyApplication.getInstance().getFilesDir()
                .getPath() + "/365Gift/images";

        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();

        // Saved as .png under a one-second timestamp name, in the same directory openCamera uses.
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date()) + ".png";
        path = path + "/" + fileName;

        try {
            // Upload starts only after the write succeeds; a write error replies with an empty
            // result.
            BitmapSaver.save(imagebm, path);
            uploadImage(path);
        } catch (IOException e) {
            e.printStackTrace();
            returnEmptyImages();
        }
    }

    /**
     * small=true asks the crop app to return the bitmap in the result extras (request 4); false
     * asks it to write to imagePath (request 5). Every call in this activity passes true. The crop
     * is square, 300 by 300.
     */
    public void cropImage(Uri data, boolean small) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", small);// 设置是否返回数据
        if (!small) {
            intent.putExtra("output", imagePath);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivityForResult(intent, small ? 4 : 5);
    }

    /**
     * Failure reply to chooseImageRet: {"images":[],"errCode":1}. Here images is at the top level,
     * while the success reply in uploadImage nests it under ret. Loading is dismissed first.
     */
    private void returnEmptyImages() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing())
                    dismissLoading();
                try {
                    JSONObject obj = new JSONObject();
                    JSONArray images = new JSONArray();
                    obj.put("images", images);
                    obj.put("errCode", 1);
                    webView.loadUrl("javascript:oibridge.chooseImageRet('"
                            + escapeJs(obj.toString()) + "')");
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every result goes to the share manager first, before the request codes below are
        // checked.
        if (shareManager != null) {
            shareManager.onActivityResult(requestCode, resultCode, intent);
            shareManager.onQqResult(requestCode, resultCode, intent);
        }

        // 选择城市结果
        if (requestCode == 0) {
            if (resultCode == RESULT_OK && intent != null) {
                // A missing "city" extra makes city null; the NPE is caught and no reply is sent.
                final Wish city = (Wish) intent
                        .getSerializableExtra("city");
                JSONObject obj = new JSONObject();
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("cityName", city.getName());
                    ret.put("cityId", city.getCityId());
                    obj.put("ret", ret);
                    obj.put("errCode", 0);
                    webView.loadUrl("javascript:oibridge.chooseCityRet('"
                            + escapeJs(obj.toString()) + "')");
                } catch (Exception e) {
                }
            } else {
                // Cancel or no data replies errCode 1 with an empty name and cityId 0.
                JSONObject obj = new JSONObject();
                JSONObject ret = new JSONObject();
                try {
                    ret.put("cityName", "");
                    ret.put("cityId", 0);
                    obj.put("ret", ret);
                    obj.put("errCode", 1);
                    webView.loadUrl("javascript:oibridge.chooseCityRet('"
                            + escapeJs(obj.toString()) + "')");
                } catch (Exception e) {
                }
            }
        }

        if (requestCode == 2) {
            // Without cropping, the file is decoded even when the camera was cancelled; a missing
            // file decodes to null and ends in an empty reply via saveBitmap.
            if (!editEnabled) {
                try {
                    new BitmapSaveTask()
                            .execute(BitmapFactory.decodeFile(imagePath));
                } catch (Exception e) {
                    returnEmptyImages();
                }
                return;
            }

            if (resultCode == RESULT_OK
                    && StringUtils.isNotBlank(imagePath)) {
                // Crops the captured file with small=true, so the result comes back as request 4.
                cropImage(AppUtils.fileUri(this, new File(imagePath)), true);
            } else {
                returnEmptyImages();
            }
        }

        // 从相册选取
        if (requestCode == 3) {
            if (!editEnabled) {
                try {

                    // A cancelled pick has a null intent, which throws here and is caught as an
                    // empty reply.
                    new BitmapSaveTask().execute(BitmapFactory
                            .decodeStream(getContentResolver()
                                    .openInputStream(intent.getData())));
                } catch (Exception e) {
                    e.printStackTrace();
                    returnEmptyImages();
                }
                return;
            }

            if (intent == null) {
                returnEmptyImages();
            } else {
                cropImage(intent.getData(), true);
            }
        }
        // Request 4 is the inline-bitmap crop result; missing data or extras gives an empty reply.
        if (requestCode == 4) {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Bitmap imagebm = extras.getParcelable("data");
                    new BitmapSaveTask().execute(imagebm);
                } else {
                    returnEmptyImages();
                }
            } else {
                returnEmptyImages();
            }

        } else if (requestCode == 5) {
            // Request 5 reads the cropped file from imagePath; a blank path or missing file gives
            // an empty reply.
            if (StringUtils.isNotBlank(imagePath)) {
                File f = new File(imagePath);
                if (!f.exists()) {
                    returnEmptyImages();
                    return;
                }
                new BitmapSaveTask().execute(BitmapFactory
                        .decodeFile(imagePath));
            } else {
                returnEmptyImages();
            }
        }

        if (requestCode == 10) {
            if (intent == null) {
                return;
            }
            /**
             * success - 支付成功. fail - 支付失败. cancel - 支付取消.
             */
            String str = intent.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                // 支付成功
                showToast("付款成功");
                // 这个值回传.
                setResult(RESULT_OK, intent);

                notifyPayResult(true);
            } else if (str.equalsIgnoreCase("fail")
                    || str.equalsIgnoreCase("cancel")) {
                notifyPayResult(false);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    BroadcastReceiver payViewReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // payRet is -2 when the broadcast lacks it, while errCode is always 0; the page must
            // check payRet itself.
            int payRet = intent.getIntExtra("payRet", -2);
            JSONObject obj = new JSONObject();
            JSONObject ret = new JSONObject();
            try {
                ret.put("orderId", orderId);
                ret.put("payRet", payRet);
                obj.put("ret", ret);
                obj.put("errCode", 0);
                webView.loadUrl("javascript:oibridge.payViewRet('"
                        + escapeJs(obj.toString()) + "')");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 打开外部浏览器
     */
    @JavascriptInterface
    public void openSysWeb(String param) {
        try {
            // Any URL string is handed to an ACTION_VIEW intent on the main thread; decode errors,
            // a blank URL or no matching app end silently.
            final String param2 = URLDecoder.decode(param, "utf-8");
            final String url = new JSONObject(param2).optString("url");
            if (StringUtils.isNotBlank(url)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * 返回当前用户信息. Named getUserInfo in Java: getUser() would clash with ContextWrapper.getUser().
     */
    @JavascriptInterface
    public void getUserInfo() {
        // Posted so the reply is built and sent on the main thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                sendUserInfo();
            }
        });
    }

    public void sendUserInfo() {
        UserInfo userInfo = MyApplication.getInstance().getUserProfile();
        JSONObject obj = new JSONObject();
        JSONObject ret = new JSONObject();
        try {
            ret.put("uid", "" + userInfo.getUid());
            // tok is the MD5 of uid and token joined together, not the raw token.
            ret.put("tok", Md5Util.md5(userInfo.getUid() + userInfo.getToken()));
            ret.put("udid", DeviceUtils.getUdid(getApplicationContext()));
            Wish city = AppPreferences.loadCity(getApplicationContext());
            // cityId is sent only for a saved city with a non-zero id.
            if (city != null && city.getCityId() != 0)
                ret.put("cityId", "" + city.getCityId());

            obj.put("ret", ret);
            // errCode is the string "0" here, while the other replies use a number.
            obj.put("errCode", "0");
            webView.loadUrl("javascript:oibridge.getUserRet('"
                    + escapeJs(obj.toString()) + "')");
        } catch (Exception e) {
        }
    }

    /**
     * 统计事件.
     */
    @JavascriptInterface
    public void umengEvent(final String param2) {
        try {
            final String param = URLDecoder.decode(param2, "utf-8");
            JSONObject jo = new JSONObject(param);
            String eventId = jo.optString("eventId");
            String label = jo.optString("label");
            JSONObject attributes = jo.optJSONObject("attributes");

            Map<String, String> map = new HashMap<String, String>();
            // Event choice: any attributes send an attribute event and the label is ignored;
            // otherwise a non-blank label sends a labelled event, else a plain one.
            // {"eventId":"e","label":"l"} gives onEventWithLabel.
            if (attributes != null) {
                Iterator<String> it = attributes.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    map.put(key, attributes.optString(key));
                }
            }

            if (map.size() > 0) {
                Analytics.onEventWithAttributes(getApplicationContext(), eventId, map);
            } else {
                if (StringUtils.isNotBlank(label)) {
                    Analytics.onEventWithLabel(getApplicationContext(), eventId, label);
                } else {
                    Analytics.onEvent(getApplicationContext(), eventId);
                }
            }

            handler.post(new Runnable() {

                @Override
                public void run() {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("errCode", 0);
                        webView.loadUrl("javascript:oibridge.umengEventRet('"
                                + escapeJs(obj.toString()) + "')");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Any decode or parse failure replies errCode 1.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("errCode", 1);
                        webView.loadUrl("javascript:oibridge.umengEventRet('"
                                + escapeJs(obj.toString()) + "')");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Hands each WebView download URL to whatever app views it; failures, such as no matching app,
     * are ignored.
     */
    public class ExternalDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
            }

        }
    }
}
