/*
 * Hosts a WebView for the shop site's gift and strategy pages, with a tab indicator whose tabs
 * come from the server. onCreateView sets up the WebView with a user agent suffix, JavaScript, DOM
 * storage, geolocation and two JavaScript interfaces. It also installs clients that keep shop
 * pages inside the view and send other links to external apps. onActivityCreated then calls
 * showEmptyImages, which fetches category items for the saved city and either builds indicator
 * tabs that load their URLs on click or, with no items, loads the gift page directly. Load errors
 * show a no-network layout whose refresh button reloads the current page.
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

import androidx.annotation.Nullable;

import com.ixravex.app.R;
import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.View.mIndicator;
import com.ixravex.app.model.SpecValue;
import com.ixravex.app.model.Wish;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.ItemResult;
import com.ixravex.app.parser.SimpleItem;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.stat.util.DeviceUtils;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.StringUtils;

import java.util.ArrayList;

public class GiftFragment extends WebBridgeFragment {
	public GiftFragment() {
	}
	
	private final int defaultCode = 0x00;
	private boolean showProgress = false;

	private ProgressBar progressBar;

	private ValueCallback<Uri> fileCallback;

	View rootView;

	public class GiftChromeClient extends WebChromeClient {

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Location access is granted only to origins that pass isShopUrl, and the false flag
			// means the answer is not retained.
			callback.invoke(origin, isShopUrl(origin), false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar hides at 100; below that it is shown only when showProgress is set, and its
			// value is updated.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE && showProgress)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		}

	}

	public class DownloadHandler implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are handed to any app that can view the URL; if none can, the exception is
			// swallowed and nothing happens.
			try {
				Intent i = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				GiftFragment.this.startActivity(i);
			} catch (Exception e) {

			}
		}
	}
	
	
	private void showEmptyImages(){
		Wish c = AppPreferences.loadCity(getActivity());
		// Category items are requested for the city stored in preferences.
		StoreApi.getCommentForm(c.getCityId(), "ordercake", new Callback<ItemResult>() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onProgress(int pg, ItemResult body) {
				if(body != null && body.getItems() != null && body.getItems().size() != 0) {
					ArrayList<SpecValue> ds = new ArrayList<SpecValue>();
					// A fixed first tab for the city's selection page comes before the server
					// items.
					SpecValue specValue = new SpecValue();
					specValue.setLabel("精选");
					specValue.setValue(StringUtils.normalizeUrl("https://m.shop.example/shop/select?cityId="+c.getCityId()));
					specValue.setChecked(false);
					specValue.setSortOrder(-1);
					ds.add(specValue);
					for(SimpleItem s:body.getItems()) {
						specValue = new SpecValue();
						// Each item's getUrl text is the tab label. Two particular labels map to
						// fixed strategy paths, and any other item needs a non-blank icon, which
						// becomes the cate parameter.
						specValue.setLabel(s.getUrl());
						specValue.setChecked(false);
						String url = null;
						if(s.getUrl().equals("最新")) {
							url = "https://m.shop.example/strategy/last";
						}else if(s.getUrl().equals("热门")) {
							url = "https://m.shop.example/strategy/popular";
						}else if(StringUtils.isNotBlank(s.getIcon())) {
							url = "https://m.shop.example/strategy?cate="+s.getIcon();
						}
						// Items with no resolved URL get no tab.
						if(StringUtils.isNotBlank(url)) {
							specValue.setValue(StringUtils.normalizeUrl(url));
							specValue.setSortOrder(-1);
							ds.add(specValue);
						}
					}
					indicator.setOnItemClickLitener(new com.ixravex.app.View.OnItemClickListener() {
						
						@Override
						public void onItemClick(SpecValue str) {
							webView.loadUrl(str.getValue());
						}
					});
					indicator.setItems(ds, getActivity());
				}else {
					// With no items at all, the gift page is loaded directly and no tabs are set.
					webView.loadUrl(StringUtils.normalizeUrl("https://m.shop.example/shop/gift"));
				}
			}
			
			@Override
			public void onComplete(ApiException e) {
			}
		});
	}
	
	mIndicator indicator;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_gift, null);
		this.progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
		this.progressBar.setVisibility(showProgress ? View.VISIBLE
				: View.GONE);
		webView = (WebView) rootView.findViewById(R.id.webview);
		indicator = (mIndicator)rootView.findViewById(R.id.indicator);
		indicator.setTabBackGroundResource(R.drawable.circle_tab_bg);
		webView.setDownloadListener(new DownloadHandler());
		WebSettings webSettings = webView.getSettings();
		// The user agent gets a suffix with the app version name and the channel id, in the form
		// "BRA/<version> chn/<channel>".
		StringBuffer sb = new StringBuffer();
		sb.append("BRA/").append(
				DeviceUtils.getVersionName(MyApplication.getInstance()
						.getApplicationContext()));
		sb.append(" chn/" + DeviceUtils.getChannelId(MyApplication.getInstance()
				.getApplicationContext()));
		webSettings
				.setUserAgentString(webSettings.getUserAgentString() + " "
						+ sb.toString());
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		String dir = MyApplication.getInstance().getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationEnabled(true);
		try {
			// Exceptions from setting the geolocation database path are ignored so view setup
			// continues.
			webSettings.setGeolocationDatabasePath(dir);
		} catch (Exception e) {
		}
		webSettings.setDomStorageEnabled(true);
		// Pages reach a DescriptionBridge as "local" and this fragment as "oiwvjsbridge".
		webView.addJavascriptInterface(
				new DescriptionBridge(MyApplication.getInstance()
						.getApplicationContext()), "local");
		// js调android原生界面
		webView.addJavascriptInterface(this, "oiwvjsbridge");
		webView.setWebChromeClient(new GiftChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A finished load hides the no-network layout while the network is up. It then
				// passes the content of the page's first meta tag named description to
				// local.getDescription.
				if (isNetworkAvailable() && rootView != null) {
					rootView.findViewById(R.id.nowangLayout)
							.setVisibility(View.GONE);
				}
				// 把页面的 description 传给 local 接口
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
				showError(errorCode);
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every branch returns true, so the WebView never navigates on its own: shop URLs
				// are loaded here and the rest go to other apps.
				if (StringUtils.isBlank(url))
					return true;
				// URLs starting with "birthdayplus" are first tried with that prefix replaced by
				// "cakecake"; if starting that fails, the unchanged URL is tried.
				if(url.startsWith("birthdayplus")) {
					String url1 = url.replace("birthdayplus", "cakecake");
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(url1);
						intent.setData(content_url);
						startActivity(intent);
						return true;
					} catch (Exception ex) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
						return true;
					}
				}
				if (isShopUrl(url)) {
					view.loadUrl(url);
					return true;
				}
				// Other URLs open in an external app; if none handles them the click is dropped.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception ex) {
				}
				return true;
			}
		});
		return rootView;
	}

	/**
	 * True only for http or https URLs whose host is the shop host, ignoring case; other schemes
	 * and URLs without a host give false.
	 */
	private static boolean isShopUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
				&& "m.shop.example".equalsIgnoreCase(uri.getHost());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// The URI of a file picked under request code 0 goes to the waiting callback, which is
		// then cleared so it is answered only once.
		if (requestCode == defaultCode && resultCode == Activity.RESULT_OK) {
			Uri uri = null;
			if (intent != null && resultCode == Activity.RESULT_OK)
				uri = intent.getData();
			fileCallback.onReceiveValue(uri);
			fileCallback = null;
		}

	}

	public void showError(int errorCode) {
		// Only error code -2 shows the no-network layout; every other code hides it.
		if (errorCode == -2)
			rootView.findViewById(R.id.nowangLayout).setVisibility(
					View.VISIBLE);
		else
			rootView.findViewById(R.id.nowangLayout).setVisibility(
					View.GONE);
		rootView.findViewById(R.id.refresh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The refresh button rechecks the network, keeps the layout visible while
						// offline and otherwise reloads the current URL.
						rootView.findViewById(R.id.nowangLayout)
								.setVisibility(
										isNetworkAvailable() ? View.GONE
												: View.VISIBLE);
						if (!isNetworkAvailable())
							return;
						if (webView != null)
							webView.loadUrl(webView.getUrl());
					}
				});
	}






	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showEmptyImages();

	}
}
