/*
 * Opens a web page of pickup stores for the city and goods passed in the intent. The store picked
 * on that page goes back to the caller as a "storeId" result extra. buildStoreUrl turns the extras
 * into a query string, and the page reports its choice by calling showStoreId on the object
 * exposed to JavaScript as "Android".
 */
package com.ixravex.app.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.View.CustomWebView;
import com.ixravex.app.image.RequestParams;

public class MapViewActivity extends BaseActivity {
    CustomWebView webView;
    String pageName = "MapViewActivity";

    public class StoreIdJsInterface {
        Context context;

        StoreIdJsInterface(Context c) {
            context = c;
        }

        /**
         * Runs when page script calls Android.showStoreId. It sets RESULT_OK with the id, then the
         * activity closes.
         */
        @JavascriptInterface
        public void showStoreId(int storeId) {
            Intent intent = new Intent();
            intent.putExtra("storeId", storeId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }


    /**
     * Returns null, after a toast and finish, when cityId or goodsId is missing or 0. A nonzero
     * "with" is sent instead of position data, and pt and pc go along only with a non-empty
     * position. Example: cityId 5, goodsId 9, with 0 and position set give cityId, goodsId,
     * position, pt and pc.
     */
    private String buildStoreUrl() {
        StringBuilder sb = new StringBuilder("https://api.shop.example/shipping/ztstores");
        Intent intent = getIntent();
        int cityId = intent.getIntExtra("cityId", 0);
        int goodsId = intent.getIntExtra("goodsId", 0);
        int withId = intent.getIntExtra("with", 0);
        String position = intent.getStringExtra("position");
        String pt = intent.getStringExtra("pt");
        String pc = intent.getStringExtra("pc");
        if (cityId == 0 || goodsId == 0) {
            showToast("参数错误");
            finish();
            return null;
        }

        RequestParams p = new RequestParams();
        p.put("cityId", String.valueOf(cityId));
        p.put("goodsId", String.valueOf(goodsId));
        if (withId != 0) {
            p.put("with", String.valueOf(withId));
        } else {
            if (!TextUtils.isEmpty(position)) {
                p.put("position", position);
                p.put("pt", pt);
                p.put("pc", pc);
            }
        }
        return sb.append("?" + p.toQueryString()).toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mapview);

        webView = (CustomWebView) findViewById(R.id.user_agreement);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading("数据加载中...");
            }

            // Every link loads in this same WebView, so navigation stays where the JavaScript
            // object and the loading dialog are set up.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On null, finish has already been called, so loading is just skipped.
        String address = buildStoreUrl();
        if (address == null) {
            return;
        }
        webView.loadUrl(address);
        webView.addJavascriptInterface(new StoreIdJsInterface(this), "Android");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume under the same pageName.
        Analytics.onPageEnd(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(pageName);
    }


}
