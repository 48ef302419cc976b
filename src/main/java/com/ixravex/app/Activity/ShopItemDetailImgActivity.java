/*
 * Shows a product's picture details in a WebView: it loads a bundled HTML page with JavaScript
 * enabled and, once the page has finished, sets the global data to the "img" extra through a
 * javascript: URL.
 */
package com.ixravex.app.Activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixravex.app.R;
import com.ixravex.app.View.mDetailWebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShopItemDetailImgActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopdetail_img_layout);
        String img =  getIntent().getStringExtra("img");
        mDetailWebView picDetailWebView = (mDetailWebView) findViewById(R.id.pics);
        picDetailWebView.getSettings().setJavaScriptEnabled(true);  
        // The data is set once the page has loaded; set earlier, the page's load would drop it.
        final String script = "javascript:data=" + toScriptLiteral(img);
        picDetailWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl(script);
            }
        });
        picDetailWebView.loadUrl("file:///android_asset/www/cakeMain.html");  
        setTitle("图文详情");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// serializes the image data as a single JSON literal for the javascript: URL
	private static String toScriptLiteral(String value) {
		if (value == null)
			return "null";
		String literal;
		try {
			// JSON keeps its form, so [1,2] stays [1,2]. A bare token becomes a quoted string, so
			// abc gives "abc", and text that can't be parsed is quoted whole.
			Object parsed = new JSONTokener(value).nextValue();
			literal = parsed instanceof String ? JSONObject.quote((String) parsed) : String.valueOf(parsed);
		} catch (JSONException e) {
			literal = JSONObject.quote(value);
		}
		// javascript: URLs are percent-decoded before they run, so escaping % lets "50%" reach the
		// page intact.
		return literal.replace("%", "%25");
	}

}
