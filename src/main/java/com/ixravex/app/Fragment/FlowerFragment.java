/*
 * A web view that shows a flower shop page for the city saved in preferences, with a progress bar,
 * a no-network layout and two JavaScript bridges. onCreateView reads the city into `cityId`, adds
 * the app version and channel to the user agent, turns on JavaScript, DOM storage and geolocation,
 * and sets a client that keeps http(s) pages on the shop host inside the view and hands other URLs
 * to external intents. onActivityCreated loads the first page for `cityId`; a reloadRequest result
 * reloads it through showEmptyImages, and onResume only refreshes `cityId`.
 */
package com.ixravex.app.Fragment;

import android.annotation.SuppressLint;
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

import com.ixravex.app.R;
import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.model.Wish;
import com.ixravex.app.stat.util.DeviceUtils;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.StringUtils;

@SuppressLint("SetJavaScriptEnabled") 
public class FlowerFragment extends WebBridgeFragment {

	View rootView;
	/**
	 * Request codes compared in onActivityResult: 0 passes a chosen file Uri to uploadCallback, 1
	 * reloads the shop page.
	 */
	private final int fileChooserRequest = 0;
	private final int reloadRequest = 1;
	/**
	 * Pending file-chooser callback; it is called and then cleared when a chooser result arrives.
	 */
	private ValueCallback<Uri> uploadCallback;
	private ProgressBar progressBar;
	/**
	 * Stays false here, so onProgressChanged never shows the bar, only hides it.
	 */
	private boolean showProgress = false;
	private int cityId;
	/**
	 * Copies the saved city's id into cityId, which every shop URL built here uses.
	 */
	private void syncCityId() {
		Wish city = AppPreferences.loadCity(getActivity());
		cityId = city.getCityId();
		if (city != null && city.getCityId() != cityId && cityId != 0) {
			cityId = city.getCityId();
			syncCityId();
		}
	}
	private static boolean isShopUrl(String url) {
		Uri u = Uri.parse(url);
		return ("https".equals(u.getScheme()) || "http".equals(u.getScheme()))
				&& "m.flowershop.example".equals(u.getHost());
	}
	// Inflates the flower page layout and configures its web view.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_flower, null);
		
		syncCityId();
		
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
		progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		webView = (WebView) rootView.findViewById(R.id.webview);
		webView.setDownloadListener(new FileDownloadListener());
		WebSettings wSet = webView.getSettings();
		
		// The default user agent gets " BRA/<version> chn/<channel>" added to its end.
		StringBuffer ua = new StringBuffer();
		ua.append("BRA/");
		ua.append(DeviceUtils.getVersionName(MyApplication.getInstance().getApplicationContext()));
		// 渠道
		ua.append(" chn/" + DeviceUtils.getChannelId(MyApplication
				.getInstance().getApplicationContext()));
		wSet.setUserAgentString(wSet.getUserAgentString() + " " + ua.toString());
		wSet.setDatabaseEnabled(true);
		wSet.setJavaScriptEnabled(true);
		// The app-private "database" directory is used as the geolocation database path; an
		// exception while setting it is ignored.
		String dbPath = MyApplication.getInstance()
				.getApplicationContext().getDir("database", Context.MODE_PRIVATE)
				.getPath();
		
		wSet.setGeolocationEnabled(true);
		try {
		wSet.setGeolocationDatabasePath(dbPath);
		} catch (Exception e) {
			
		}
		wSet.setDomStorageEnabled(true);

		// "local" is the DescriptionBridge called after each page loads; "oiwvjsbridge" exposes
		// this fragment to page scripts.
		webView.addJavascriptInterface(new DescriptionBridge(MyApplication.getInstance().getApplicationContext()), "local");
        webView.addJavascriptInterface(this, "oiwvjsbridge");
        
		webView.setWebChromeClient(new FlowerChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// Hides the no-network layout once a page has finished loading while the network
				// is up.
				if (isNetworkAvailable() && rootView != null) {
					rootView.findViewById(R.id.nowangLayout).setVisibility(View.GONE);
				}
				// Passes the content of the page's first meta element named "description" to
				// local.getDescription.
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
				showErrorLayout(errorCode);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				if (StringUtils.isBlank(url)) {
					return true;
				}
				if (url.startsWith("birthdayplus")) {
					String temp = url.replace("birthdayplus", "cakecake");
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri u = Uri.parse(temp);
						intent.setData(u);
						startActivity(intent);
						return true;
					} catch (Exception e) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri u = Uri.parse(url);
						intent.setData(u);
						startActivity(intent);
						return true;
					}
				}
				
				// Non-shop URLs go to an external app, and failures are ignored; shop URLs load
				// inside this view.
				if (!isShopUrl(url)) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
					}
					return true;
				}
				view.loadUrl(url);
				return true;
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri result = null;
		
		// Only RESULT_OK is handled; the chooser gets the returned data Uri, or null when no data
		// Intent came back.
		if (resultCode == Activity.RESULT_OK && requestCode == fileChooserRequest) {
		    result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        	uploadCallback.onReceiveValue(result);
        	uploadCallback = null;
		}
		
		if (resultCode == Activity.RESULT_OK && requestCode == reloadRequest) {
			showEmptyImages();
		}
	}
	
	/**
	 * Refreshes cityId and reloads; with cityId 12 the URL is "...flower?cityId=12&r=cakecake"
	 * before normalizeUrl.
	 */
	public void showEmptyImages() {
		try {
			
			syncCityId();
		
			webView.loadUrl(StringUtils
				.normalizeUrl("https://m.flowershop.example/shop/flower?cityId=" + cityId + "&r=cakecake"));
		} catch (Exception e) {
		}
	}
	
	public void showErrorLayout(int errorCode) {
		// Only a host-lookup failure shows the no-network layout; other errors hide it.
		if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
			rootView.findViewById(R.id.nowangLayout).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.nowangLayout).setVisibility(View.GONE);
		}
		
		// Refresh checks the network again and reloads the current URL only when it is online.
		rootView.findViewById(R.id.refresh).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rootView.findViewById(R.id.nowangLayout)
								.setVisibility(
										isNetworkAvailable() ? View.GONE
												: View.VISIBLE);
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
		webView.loadUrl(StringUtils
				.normalizeUrl("https://m.flowershop.example/shop/flower?cityId=" + cityId + "&r=cakecake"));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only updates cityId; the new city takes effect on the next load, such as
		// showEmptyImages.
		syncCityId();
	}
	
	/**
	 * Downloads are not handled in the web view; the URL is opened with ACTION_VIEW, and failures
	 * are ignored.
	 */
	public class FileDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String arg2, String arg3,
				String arg4, long arg5) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	public class FlowerChromeClient extends WebChromeClient {
		 
		@Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback) {
	        // Location is granted only to shop-host origins, and the false means the grant is not
	        // remembered.
	        callback.invoke(origin, isShopUrl(origin), false); 
	        super.onGeolocationPermissionsShowPrompt(origin,
                    callback);
        }
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the bar hides; below that it appears only when showProgress is set, and its
			// value is updated.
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
