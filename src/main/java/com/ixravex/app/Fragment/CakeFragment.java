/*
 * Shows the shop's cake page in a WebView for the city saved in preferences, and lets the user
 * switch city through ChooseCityActivity, after which the page reloads with the new cityId.
 * onCreateView configures the WebView with an extended user agent, storage, geolocation and two
 * JavaScript interfaces. Its client keeps only shop-host https links inside the view, sends a
 * custom scheme and other links to outside apps, and shows an offline overlay on host lookup
 * failures. cityId is the shared state: updateCityName sets it and both page loads read it, and
 * onActivityCreated relies on webView having been created in onCreateView.
 */
package com.ixravex.app.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixravex.app.Activity.ChooseCityActivity;
import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.R;
import com.ixravex.app.model.Wish;
import com.ixravex.app.stat.util.DeviceUtils;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.StringUtils;

public class CakeFragment extends WebBridgeFragment {
    View rootView;
    private ProgressBar progressBar;
    TextView cityText;
    private ValueCallback<Uri> filePathCallback;
    /**
     * Request codes for the file picker and city picker results, told apart in onActivityResult.
     */
    private final int FILE_CHOOSER_REQUEST_CODE = 0;
    private final int CITY_REQUEST_CODE = 1;
    /**
     * Set from saved preferences by updateCityName and put into the cake page URL as the cityId
     * query value.
     */
    private int cityId;
    private boolean showProgress = false;

    /**
     * Reads the saved city, stores its id in cityId and shows its name, or the choose-city prompt
     * when the name is blank.
     */
    private void updateCityName(){
        Wish city = AppPreferences.loadCity(this.getActivity());
        cityId = city.getCityId();
        String name = city.getName();
        cityText.setText(StringUtils.isBlank(name)?"请选择城市":name);
        if(city!=null&&city.getCityId()!=cityId&&cityId!=0){
            this.cityId = city.getCityId();
            updateCityName();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_cake, null);
        cityText = (TextView) rootView.findViewById(R.id.chooseCity);
        updateCityName();
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(), ChooseCityActivity.class);
                // The result comes back to onActivityResult with CITY_REQUEST_CODE, which reloads
                // the page for the new city.
                startActivityForResult(intent1, CITY_REQUEST_CODE);
            }
        });

        progressBar = (ProgressBar) rootView
                .findViewById(R.id.progress);
        progressBar
                .setVisibility(showProgress ? View.VISIBLE : View.GONE);
        webView = (WebView) rootView.findViewById(R.id.webview);
        webView.setDownloadListener(new CakeDownloadListener());
        WebSettings webSettings = webView.getSettings();
        // Appends app version and channel to the default user agent; for example, version 3.2 and
        // channel 7 give "... BRA/3.2 chn/7".
        StringBuffer APPEND_USERAGENT = new StringBuffer();
        APPEND_USERAGENT.append("BRA/").append(DeviceUtils.getVersionName(MyApplication.getInstance().getApplicationContext()));
        APPEND_USERAGENT.append(" chn/" + DeviceUtils.getChannelId(MyApplication.getInstance().getApplicationContext()));
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + APPEND_USERAGENT.toString());
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Private app directory used as the geolocation database path. A failure setting it is
        // ignored so the rest of the setup still runs.
        final String dir = MyApplication.getInstance().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        try {
            webSettings.setGeolocationDatabasePath(dir);
        } catch (Exception e) {
        }
        webSettings.setDomStorageEnabled(true);
        // Pages reach the description bridge as window.local and this fragment as
        // window.oiwvjsbridge. The name local must match the script run in onPageFinished.
        webView.addJavascriptInterface(new DescriptionBridge(
                MyApplication.getInstance().getApplicationContext()), "local");
        webView.addJavascriptInterface(this, "oiwvjsbridge");
        webView.setWebChromeClient(new CakeChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                if (isNetworkAvailable() && rootView != null) {
                    rootView.findViewById(R.id.nowangLayout).setVisibility(View.GONE);
                }
                //把页面的description传给local接口
                view.loadUrl("javascript:window.local.getDescription(document.getElementsByName(\"description\")[0].content)");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only a host lookup failure shows the offline overlay; see showError.
                showError(errorCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch returns true, so the WebView never loads a URL on its own; only the
                // shop host is then loaded explicitly.
                if(StringUtils.isBlank(url)){
                    return true;
                }
                // Custom-scheme links are relaunched with every birthdayplus replaced by cakecake.
                // If no activity accepts that, the original URL is tried instead.
                if(url.startsWith("birthdayplus")){
                    String restUrl = url.replace("birthdayplus", "cakecake");
                    try{
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(restUrl));
                        startActivity(intent);
                        return true;
                    }catch (Exception e){
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                }else if(isTrustedUrl(url)){
                    view.loadUrl(url);
                    return true;
                }else{
                    // Anything else goes to whichever app handles ACTION_VIEW; when none does, the
                    // link is dropped.
                    try{
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }catch (Exception e){
                    }
                    return true;
                }

            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Hands the picked file's Uri to the pending upload callback and clears the callback so it
        // is answered once. A null Uri is sent when the result carries no intent.
        if (resultCode == Activity.RESULT_OK && requestCode == FILE_CHOOSER_REQUEST_CODE) {
            Uri result = intent != null && resultCode == Activity.RESULT_OK ? intent.getData() : null;
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }

        // A city chosen in ChooseCityActivity is read back from preferences, and the page reloads
        // for it.
        if(resultCode== Activity.RESULT_OK&& requestCode==CITY_REQUEST_CODE){
            showEmptyImages();
        }
    }

    /**
     * Accepts only the https scheme with the exact shop host; for example, http on the same host
     * or any subdomain returns false.
     */
    private static boolean isTrustedUrl(String url) {
        Uri uri = Uri.parse(url);
        return "https".equals(uri.getScheme()) && "m.partyshop.example".equals(uri.getHost());
    }

    /**
     * Re-reads the city so cityId is current, then loads the cake page for it. Any exception is
     * ignored.
     */
    public void showEmptyImages(){
        try {
            updateCityName();
            this.webView.loadUrl(StringUtils.normalizeUrl("https://m.partyshop.example/shop/cake?cityId=" + cityId + "&r=cakecake"));
        } catch (Exception e) {

        }
    }

    /**
     * Other error codes hide the overlay. The refresh button is rebound each time an error
     * arrives.
     */
    public void showError(int errorCode) {
        //ERROR_HOST_LOOKUP表示客户端断网,此时显示断网页面
        rootView.findViewById(R.id.nowangLayout).setVisibility(errorCode == WebViewClient.ERROR_HOST_LOOKUP ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断页面是否重新连接
                rootView.findViewById(R.id.nowangLayout).setVisibility(isNetworkAvailable()?View.GONE:View.VISIBLE);
                if (!isNetworkAvailable()) {
                    return;
                }
                if (webView != null) {
                    webView.loadUrl(webView.getUrl());
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so webView exists and cityId already holds the saved city.
        webView.loadUrl(StringUtils.normalizeUrl("https://m.partyshop.example/shop/cake?cityId=" + this.cityId + "&r=cakecake"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only the city label and cityId; the page itself is reloaded only after a city
        // result.
        updateCityName();
    }

    /**
     * Downloads are handed to an external viewer for the URL. Failures, such as no app handling
     * it, are ignored.
     */
    public class CakeDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
            }
        }

    }

    public class CakeChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Grants geolocation without remembering it, and only to origins that isTrustedUrl
            // accepts; other origins are refused.
            callback.invoke(origin, isTrustedUrl(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            // At 100 the bar hides. Below 100 the bar is shown only when showProgress allows, and
            // it then tracks the value.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE && showProgress) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }

    }
}
