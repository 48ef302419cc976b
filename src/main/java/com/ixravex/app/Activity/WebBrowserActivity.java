/*
 * Hosts a WebView page inside a custom title bar and lets the page's script reshape that bar.
 * onCreate picks the start URL from the launching intent's "style" extra, sets up the WebView and
 * registers this activity as the "oiwvjsbridge" script object. Page calls to fullScreen, setMenu
 * and setMenu2 run on a WebView background thread, so they post their work to handler2, which
 * changes the title bar or rebuilds the menu on the UI thread and then answers the page through a
 * javascript:oibridge.*Ret call. menuItems, isMenu2, isWhiteStyle and hideProgress are the state
 * these paths share.
 */
package com.ixravex.app.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixravex.app.R;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.StringUtils;
import com.ixravex.app.util.DrawableUtils;
import com.ixravex.app.stat.util.DeviceUtils;
import com.analytics.agent.Analytics;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBrowserActivity extends BaseJSActivity {
	/**
	 * The three mode codes are 0 (default, left at its int default), 1 (hidden) and 2 (overlay);
	 * handler2 compares incoming codes against these fields, and fullScreen turns a missing "mode"
	 * key into 0, the default mode.
	 */
	public static int defaultFullScreenMode;
	public static int overlayFullScreenMode = 2;
	public static int hiddenFullScreenMode = 1;
	private final int initialMode = 1;
	private ProgressBar progressBar;
	private TextView titleView;
	private String pageTitle;
	private FrameLayout actionLayout;
	private TextView actionWordView;
	private ImageView actionImageView;
	private LinearLayout topMenuLayout;
	/**
	 * Set from the "fromStart" intent extra; onBackPressed reads it once the page has no history
	 * left.
	 */
	private boolean fromStart = false;
	/**
	 * Filled from the "url" field of the data Uri's "intent" JSON in onCreate.
	 */
	String shareUrl = "";
	String pageName = "WebBrowserActivity";

	/**
	 * Maps a menu icon name to a drawable and tints it with the given colour through
	 * DrawableUtils. Null, unknown names and "more", which refreshMenu uses for the overflow
	 * button, all fall back to web_menu_red.
	 */
	public Bitmap createMenuIcon(String name, int color) {
		if (name == null) {
			name = "";
		}
		int resourceId = R.drawable.web_menu_red;
		if (name.equals("share")) {
			resourceId = R.drawable.web_right_share;
		} else if (name.equals("add")) {
			resourceId = R.drawable.icon_birth_top_add;
		} else if (name.equals("call")) {
			resourceId = R.drawable.web_right_phone;
		} else if (name.equals("cancel")) {
			resourceId = R.drawable.web_close_red;
		} else if (name.equals("search")) {
			resourceId = R.drawable.web_right_zoom;
		} else if (name.equals("help")) {
			resourceId = R.drawable.web_right_ask;
		} else if (name.equals("info")) {
			resourceId = R.drawable.web_right_info;
		}
		return DrawableUtils.createTintedBitmap(this, resourceId, color);
	}

	public String appendReferrer(String url, String r) {
		if (StringUtils.isBlank(url)) {
			return "";
		}
		// URI.create throws IllegalArgumentException on a malformed url; the caller in onCreate
		// catches it.
		List<NameValuePair> params = URLEncodedUtils.parse(URI.create(url), "utf-8");

		Uri uri = Uri.parse(url);
		StringBuilder builder = new StringBuilder();

		builder.append(uri.getScheme()).append("://").append(uri.getHost());

		if (uri.getPort() != -1) {
			builder.append(":" + uri.getPort());
		}

		if (StringUtils.isNotBlank(uri.getPath())) {
			builder.append(uri.getPath());
		}
		builder.append("?");

		boolean appended = false;
		boolean replaced = false;
		if (params != null && params.size() != 0) {
			for (NameValuePair param : params) {
				// Puts "&" before every parameter except the first.
				if (appended)
					builder.append("&");
				// Each existing "r" parameter, duplicates included, is written with the new value,
				// and its old value is dropped.
				if (param.getName().equals("r")) {
					builder.append("r=" + r);
					replaced = true;
				} else {
					// Other names and values are re-encoded with URLEncoder, so a decoded space
					// comes back as "+".
					builder.append(URLEncoder.encode(param.getName()));
					if (param.getValue() != null)
						builder.append("=" + URLEncoder.encode(param.getValue()));
				}

				appended = true;
			}
			// Adds r at the end only when the url had no "r" parameter of its own.
			if (!replaced)
				builder.append("&r=" + r);
		} else {
			builder.append("r=" + r);
		}

		if (StringUtils.isNotBlank(uri.getFragment())) {
			builder.append("#" + uri.getFragment());
		}

		return builder.toString();
	}

	/**
	 * One menu entry built from the page's JSON. setMenu and setMenu2 never set color, so their
	 * entries keep 0, which showMenuPopup draws as white text.
	 */
	class MenuItem2 {
		String label;
		String javascript;
		String uri;
		String icon;
		String referrer;
		long color;
	}

	/**
	 * Replaced only inside handler2 runnables, so reads in refreshMenu and the popup see a whole
	 * list.
	 */
	ArrayList<MenuItem2> menuItems = new ArrayList<MenuItem2>();
	/**
	 * Handed the picked file's Uri in onActivityResult for request code 1, then cleared.
	 */
	private ValueCallback<Uri> fileChooserCallback;
	private RelativeLayout titleLayout;
	private View gapView;
	/**
	 * True in overlay mode; refreshMenu then tints icons and labels white instead of red.
	 */
	private boolean isWhiteStyle = false;
	/**
	 * When true, onProgressChanged keeps the progress bar hidden; set from an intent extra or from
	 * the "hideProgress" field of the data Uri JSON.
	 */
	private boolean hideProgress = false;

	PopupWindow menuPopup;
	/**
	 * Set by setMenu2 (true) and setMenu (false); selects both the menu layout and which oibridge
	 * callback refreshMenu answers.
	 */
	private boolean isMenu2;

	/**
	 * Builds a fresh popup each call, with one padded text button per item, each wired to
	 * MenuItemClickListener, and drops it down under actionWordView. The popup is focusable, so it
	 * takes key and touch input while shown.
	 */
	public void showMenuPopup(ArrayList<MenuItem2> menuItems) {
		View menuLayoutView = getLayoutInflater().inflate(R.layout.layout_web_menu, null);
		LinearLayout menuLayout = (LinearLayout) menuLayoutView.findViewById(R.id.menuLayout);

		menuLayout.removeAllViews();
		for (int i = 0; i < menuItems.size(); i++) {
			MenuItem2 i2 = menuItems.get(i);
			TextView wordButton = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
			int dp15 = AppUtils.dpToPx(getApplicationContext(), 15.0F);
			int dp10 = AppUtils.dpToPx(getApplicationContext(), 10.0F);
			wordButton.setPadding(dp15, dp10, dp15, dp10);
			wordButton.setGravity(Gravity.CENTER);
			wordButton.setLayoutParams(params);
			// The text colour set next ORs in a full alpha byte: a colour of 0x336699 becomes
			// 0xFF336699, while 0 gives opaque white.
			wordButton.setBackgroundResource(R.drawable.btn_alpha_selector);
			// a set color is forced to be opaque
			wordButton.setTextColor(i2.color != 0 ? (int) (i2.color | 0xffffffffff000000L) : 0xFFFFFFFF);
			wordButton.setText(i2.label);
			wordButton.setOnClickListener(new MenuItemClickListener(i2));

			menuLayout.addView(wordButton);

		}

		menuPopup = new PopupWindow(menuLayoutView, -2, -2, true);
		menuPopup.setAnimationStyle(R.style.ModePopupAnimation);
		menuPopup.setBackgroundDrawable(new BitmapDrawable());

		if (menuPopup.isShowing()) {
			menuPopup.dismiss();
		}
		menuPopup.showAsDropDown(actionWordView);
	}

	@Override
	public void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the no-network layout only for errorCode -2, the WebViewClient host-lookup error, and
	 * hides it for any other code. Its refresh button reloads the current URL, and only while the
	 * network is available.
	 */
	public void showErrorLayout(int errorCode) {
		findViewById(R.id.nowangLayout).setVisibility((errorCode == -2) ? View.VISIBLE : View.GONE);
		findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isNetworkAvailable()) {
					return;
				}
				if (webView != null) {
					webView.loadUrl(webView.getUrl());
				}
			}
		});
	}

	/**
	 * Created during construction on the UI thread, so its messages and posted runnables run
	 * there. A what of 6 applies a full-screen mode in arg1 and then reports
	 * {"ret":{"mode":arg1},"errCode":arg2} to oibridge.fullScreenRet. Codes that match no mode,
	 * such as -1 from a failed parse, change nothing but are still reported.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 6) {
				int code = msg.arg1;
				// Hidden mode removes the title bar and gap and moves the progress bar to the top
				// edge.
				if (code == hiddenFullScreenMode) {
					titleLayout.setVisibility(View.GONE);
					gapView.setVisibility(View.GONE);

					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
					lp.topMargin = 0;

				} else if (code == overlayFullScreenMode) {
					isWhiteStyle = true;

					gapView.setVisibility(View.GONE);
					titleLayout.setVisibility(View.VISIBLE);

					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
					// The 48dp margin keeps the progress bar below the translucent title bar,
					// which now overlays the page.
					lp.topMargin = AppUtils.dpToPx(getApplication(), 48.0F);

					titleLayout.setBackgroundResource(0);
					titleLayout.setBackgroundColor(Color.parseColor("#80000000"));

					titleView.setTextColor(0xffffffff);

					// Runs after isWhiteStyle changes, so the menu is redrawn in the new tint.
					refreshMenu();

					((ImageView) findViewById(R.id.backIv)).setBackgroundResource(R.drawable.icon_back_white);
				} else if (code == defaultFullScreenMode) {
					isWhiteStyle = false;
					titleLayout.setVisibility(View.VISIBLE);
					gapView.setVisibility(View.VISIBLE);

					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
					// Uses the title bar's measured height, which is 0 until the bar has been laid
					// out.
					lp.topMargin = titleLayout.getHeight();

					titleLayout.setBackgroundResource(R.drawable.actionbar_bg);
					titleView.setTextColor(getResources().getColor(R.color.dark));

					refreshMenu();

					((ImageView) findViewById(R.id.backIv)).setBackgroundResource(R.drawable.icon_back);
				}

				JSONObject result = new JSONObject();
				JSONObject ret = new JSONObject();
				try {
					ret.put("mode", code);
					result.put("ret", ret);
					result.put("errCode", msg.arg2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				webView.loadUrl("javascript:oibridge.fullScreenRet('" + escapeJs(result.toString()) + "')");
			}

		}
	};

	/**
	 * Page entry point for switching modes. params is URL-encoded JSON such as {"mode":2}; a
	 * missing "mode" yields 0, the default mode. If decoding or parsing fails, it sends arg1 -1
	 * with errCode 1, so the page still gets an answer.
	 */
	@JavascriptInterface
	public void fullScreen(String params) {
		final Message message = handler2.obtainMessage();
		message.what = 6;
		try {
			// Plain JSON without '%' or '+' decodes unchanged, which lets onCreate pass an
			// unencoded string here.
			params = URLDecoder.decode(params, "utf-8");
			JSONObject json = new JSONObject(params);
			message.arg2 = 0;
			message.arg1 = json.optInt("mode");

			handler2.sendMessage(message);

		} catch (Exception e) {
			e.printStackTrace();
			message.arg1 = -1;
			message.arg2 = 1;
			handler2.sendMessage(message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 1 reaches the callback; the Uri may be null
		// when no data came back.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Uri result = data == null ? null : data.getData();
			fileChooserCallback.onReceiveValue(result);
			fileChooserCallback = null;
		}

	}

	@Override
	public void onBackPressed() {
		// Page history is unwound before the activity is closed.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			if (fromStart) {
				finish();
			} else {
				returnEmptyImages();
			}
		}
	}

	/**
	 * Order matters here: views are bound before any mode message is handled, and that message,
	 * being queued on handler2, runs only after onCreate returns. The WebView is fully set up
	 * before the start URL chosen by "style" is loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useragreement);

		this.fromStart = getIntent().getBooleanExtra("fromStart", false);
		hideProgress = getIntent().getBooleanExtra("hideProgress", false);

		webView = (WebView) findViewById(R.id.user_agreement);
		webView.setDownloadListener(new ExternalDownloadListener());

		titleView = (TextView) findViewById(R.id.titleTv);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		actionLayout = (FrameLayout) findViewById(R.id.actionLayout);
		actionWordView = (TextView) findViewById(R.id.actionLayoutWord);
		topMenuLayout = (LinearLayout) findViewById(R.id.topMenuLinearLyout);
		actionImageView = (ImageView) findViewById(R.id.actionLayoutImg);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		gapView = findViewById(R.id.gapView);

		// A non-default mode from the intent is queued here; a "fullScreen" field in the data Uri
		// JSON queues a second message later, and the later one wins.
		int fullScreenType = getIntent().getIntExtra("fullScreenType", defaultFullScreenMode);

		if (fullScreenType != defaultFullScreenMode) {
			Message message = handler2.obtainMessage();
			message.arg2 = 0;
			message.arg1 = fullScreenType;
			message.what = 6;

			handler2.sendMessage(message);
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);

		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		CookieManager.getInstance().setAcceptCookie(true);

		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setSupportZoom(true);

		webSettings.setSupportMultipleWindows(false);

		webView.setLongClickable(true);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);

		webSettings.setDomStorageEnabled(true);

		// set UA
		StringBuffer sb = new StringBuffer();
		// Adds " BRA/<version name> chn/<channel id>" after the WebView's default user agent.
		sb.append("BRA/").append(DeviceUtils.getVersionName(getApplicationContext())).append(" chn/" + DeviceUtils.getChannelId(getApplicationContext()));
		String ua = webSettings.getUserAgentString() + " " + sb.toString();
		webSettings.setUserAgentString(ua);

		webSettings.setDatabaseEnabled(true);

		webSettings.setJavaScriptEnabled(true);

		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationEnabled(true);
		// A failure to set the geolocation database path is ignored; geolocation stays enabled
		// either way.
		try {
			webSettings.setGeolocationDatabasePath(dir);
		} catch (Exception e1) {
		}

		webSettings.setDomStorageEnabled(true);
		// "local" receives the page description from onPageFinished; "oiwvjsbridge" exposes this
		// activity's @JavascriptInterface methods to page script.
		webView.addJavascriptInterface(new JsBridge(this.getApplicationContext()), "local");
		webView.addJavascriptInterface(this, "oiwvjsbridge");
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (isNetworkAvailable()) {
					findViewById(R.id.nowangLayout).setVisibility(View.GONE);
				}

				// The first non-blank title is kept, so a title from the intent JSON is not
				// replaced by later pages.
				if (StringUtils.isBlank(pageTitle)) {
					pageTitle = view.getTitle();
				}

				// Sends the content of the first meta tag named "description" to the "local"
				// bridge; on pages without one, the script fails in the page and nothing is sent.
				view.loadUrl("javascript:window.local.getDescription(document.getElementsByName(\"description\")[0].content)");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				showErrorLayout(errorCode);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Blank URLs are consumed and nothing loads.
				if (StringUtils.isBlank(url)) {
					return true;
				}

				if (url.startsWith("birthdayplus")) {
					String newUrl = url.replace("birthdayplus", "cakecake");

					try {
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setData(Uri.parse(newUrl));
						startActivity(i);
					} catch (Exception e) {
						// fall back to the original scheme
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}

					return true;
				}

				// Every other link is loaded in this same WebView, and returning true stops the
				// default handling.
				view.loadUrl(url);
				return true;
			}

		});

		String url = "";
		Intent intent = getIntent();

		// Style picks the start page: 0 a fixed agreement page, 2 a fixed page if the network is
		// up (otherwise a toast and an empty load), 3 the "extra" string, 4 the "url" extra,
		// possibly replaced by the data Uri. Any other style leaves url empty.
		int style = 4;

		if (intent != null) {
			style = intent.getIntExtra("style", 4);
		}

		switch (style) {
		case 2:
			if (!StoreApi.isNetworkAvailable(getApplicationContext())) {
				showToast("请检查网络设置后重试");
			} else {
				url = "http://webapp.example/features/timedsms";
			}

			break;


		case 0:
			url = "http://webapp.example/agreement.html";
			break;

		case 3:
			// 通过 extra传递 url
			url = intent.getStringExtra("extra");
			break;

		case 4:
			if (intent != null)
				url = intent.getStringExtra("url");

			Uri d = getIntent().getData();
			if (d != null) {
				try {
					String queryIntent = d.getQueryParameter("intent");
					String r = d.getQueryParameter("r");

					if (StringUtils.isNotBlank(queryIntent)) {
						JSONObject json = new JSONObject(queryIntent);
						shareUrl = json.optString("url");
						pageTitle = json.optString("title");

						description = json.optString("desc");
						imageUrl = json.optString("imgUrl");
						title = json.optString("thumbUrl");
						
						hideProgress = json.optInt("hideProgress") == 1;

						url = json.optString("url");
						if (StringUtils.isNotBlank(r)) {
							url = appendReferrer(url, URLEncoder.encode(r, "utf-8"));
						}

						// Any non-zero value is routed through fullScreen, so unknown codes still
						// produce a report to the page.
						int fullScreen = json.optInt("fullScreen");
						if (fullScreen != 0) {
							JSONObject params = new JSONObject();
							params.put("mode", fullScreen);
							fullScreen(params.toString());
						}

					}

					// Skipped when the JSON parse or appendReferrer throws, and so is any field
					// after the failing one; the url assigned up to that point is still loaded.
					umengPageName = d.getQueryParameter("event");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;

		default:
			break;

		}

		webView.loadUrl(url);

		findViewById(R.id.homeBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				returnEmptyImages();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the onPageStart call in onResume under the same page name.
		Analytics.onPageEnd(pageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart(pageName);
	}

	/**
	 * Both the back path and the home button close the activity through this method.
	 */
	public void returnEmptyImages() {
		finish();
	}

	/**
	 * Posts to handler2 so it can be called from any thread. It first reports errCode 0 to
	 * setMenu2Ret or setMenuRet, according to isMenu2, then rebuilds the bar. The outer catch
	 * covers only the post itself and reports errCode 1.
	 */
	public void refreshMenu() {
		try {

			handler2.post(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject result = new JSONObject();
						result.put("errCode", 0);

						if (isMenu2) {
							webView.loadUrl("javascript:oibridge.setMenu2Ret('" + escapeJs(result.toString()) + "')");
						} else {
							webView.loadUrl("javascript:oibridge.setMenuRet('" + escapeJs(result.toString()) + "')");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (isMenu2) {
						actionLayout.setVisibility(View.GONE);
						topMenuLayout.setVisibility(View.VISIBLE);

						// An empty list hides the inline menu; the loop below then adds nothing.
						if (menuItems.size() == 0) {
							topMenuLayout.setVisibility(View.GONE);
						}

						topMenuLayout.removeAllViews();
						for (MenuItem2 i2 : menuItems) {
							// Entries with neither icon nor label get no button; an icon, when
							// present, is shown instead of the label.
							if (StringUtils.isBlank(i2.icon) && StringUtils.isBlank(i2.label)) {
								continue;
							}

							LinearLayout ll = new LinearLayout(WebBrowserActivity.this);

							ll.setBackgroundResource(R.drawable.btn_alpha_selector);

							ll.setGravity(Gravity.CENTER);

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
							ll.setLayoutParams(params);

							if (StringUtils.isNotBlank(i2.icon)) {
								ImageView imageView = new ImageView(WebBrowserActivity.this);
								imageView.setImageBitmap(createMenuIcon(i2.icon, isWhiteStyle ? 0xFFFFFFFF :           getResources().getColor(R.color.red)));
								ll.addView(imageView);
							} else {
								TextView wordButton = new TextView(WebBrowserActivity.this);
								wordButton.setText(i2.label);
								wordButton.setPadding(AppUtils.dpToPx(getApplicationContext(), 10.0F), 0, AppUtils.dpToPx(getApplicationContext(), 10.0F), 0);
								wordButton.setTextColor(isWhiteStyle ? 0xFFFFFFFF :  getResources().getColor(R.color.red));
								wordButton.setGravity(Gravity.CENTER);

								ll.addView(wordButton);
							}

							ll.setOnClickListener(new MenuItemClickListener(i2));
							topMenuLayout.addView(ll);
						}
					} else {

						actionLayout.setVisibility(View.VISIBLE);

						topMenuLayout.setVisibility(View.GONE);

						// Zero items hide the action button, one item is shown directly, and two
						// or more show a "more" icon that opens showMenuPopup with every item.
						if (menuItems.size() == 0) {
							actionLayout.setVisibility(View.GONE);
						} else if (menuItems.size() == 1) {

							MenuItem2 item = menuItems.get(0);
							actionWordView.setTextColor(isWhiteStyle ? 0xFFFFFFFF :           getResources().getColor(R.color.red));

							if (StringUtils.isNotBlank(item.icon)) {
								actionImageView.setImageBitmap(createMenuIcon(item.icon, isWhiteStyle ? 0xFFFFFFFF :           getResources().getColor(R.color.red)));
								// Clears any text left by an earlier single text item, so only the
								// icon shows.
								actionWordView.setText("");

							} else {
								actionImageView.setImageBitmap(null);
								actionWordView.setText(item.label);
							}

							actionLayout.setOnClickListener(new MenuItemClickListener(item));

						} else {
							actionWordView.setText("");
							actionWordView.setTextColor(isWhiteStyle ? 0xFFFFFFFF : getResources().getColor(R.color.red));
							actionImageView.setImageBitmap(createMenuIcon("more", isWhiteStyle ? 0xFFFFFFFF :           getResources().getColor(R.color.red)));

							actionLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									showMenuPopup(menuItems);
								}
							});
						}
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();

			handler2.post(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject result = new JSONObject();
						result.put("errCode", 1);

						if (isMenu2) {
							webView.loadUrl("javascript:oibridge.setMenu2Ret('" + escapeJs(result.toString()) + "')");
						} else {
							webView.loadUrl("javascript:oibridge.setMenuRet('" + escapeJs(result.toString()) + "')");
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * Page entry point for the single-button menu. menuJson is a URL-encoded JSON array of objects
	 * with label, javascript, uri, icon and r; a blank string clears the menu. Missing fields read
	 * as "". A non-object element yields null and throws, so the whole call reports errCode 1 to
	 * setMenuRet.
	 */
	@JavascriptInterface
	public void setMenu(String menuJson) {
		final ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();

		try {
			JSONArray array = StringUtils.isBlank(menuJson) ? new JSONArray() : new JSONArray(URLDecoder.decode(menuJson));
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);

				MenuItem2 item2 = new MenuItem2();
				item2.label = json.optString("label");
				item2.javascript = json.optString("javascript");
				item2.uri = json.optString("uri");
				item2.icon = json.optString("icon");
				item2.referrer = json.optString("r");

				items.add(item2);

			}

			// Parsing happens on the bridge thread into a local list; only the swap into menuItems
			// happens on the UI thread.
			handler2.post(new Runnable() {
				@Override
				public void run() {
					isMenu2 = false;
					menuItems.clear();
					menuItems.addAll(items);
					refreshMenu();
				}
			});

		} catch (Exception e) {
			handler2.post(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject result = new JSONObject();
						result.put("errCode", 1);
						webView.loadUrl("javascript:oibridge.setMenuRet('" + escapeJs(result.toString()) + "')");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Same parsing as setMenu, but the items go inline into the top menu and results are reported
	 * through setMenu2Ret.
	 */
	@JavascriptInterface
	public void setMenu2(String menuJson) {
		final ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();

		try {
			JSONArray array = StringUtils.isBlank(menuJson) ? new JSONArray() : new JSONArray(URLDecoder.decode(menuJson));
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);

				MenuItem2 item2 = new MenuItem2();
				item2.label = json.optString("label");
				item2.javascript = json.optString("javascript");
				item2.uri = json.optString("uri");
				item2.icon = json.optString("icon");
				item2.referrer = json.optString("r");
				items.add(item2);

			}

			handler2.post(new Runnable() {
				@Override
				public void run() {
					isMenu2 = true;
					menuItems.clear();
					menuItems.addAll(items);
					refreshMenu();
				}
			});
		} catch (Exception e) {
			handler2.post(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject result = new JSONObject();
						result.put("errCode", 1);
						webView.loadUrl("javascript:oibridge.setMenu2Ret('" + escapeJs(result.toString()) + "')");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Runs a menu entry's action and then closes the overflow popup if it is open.
	 */
	class MenuItemClickListener implements View.OnClickListener {
		MenuItem2 item;

		MenuItemClickListener(MenuItem2 i) {
			super();
			this.item = i;
		}

		@Override
		public void onClick(View view) {
			String uri = item.uri;
			String js = item.javascript;

			// javascript wins over uri: a value "share()" runs oibridge.share() in the page.
			if (StringUtils.isNotBlank(js)) {
				webView.loadUrl("javascript:oibridge." + js);
			} else if (StringUtils.isNotBlank(uri)) {

				// The intent carries only the data Uri, with no action; a failure to start it is
				// swallowed.
				try {
					Intent intent = new Intent();
					intent.setData(Uri.parse(uri));
					startActivity(intent);
				} catch (Exception e) {
				}

			}

			if (menuPopup != null && menuPopup.isShowing()) {
				menuPopup.dismiss();
			}

		}
	}

	/**
	 * Asks the user about geolocation for each request and keeps the progress bar and title in
	 * step with page loading.
	 */
	public class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// ask the user before allowing geolocation for this origin, without retaining the decision
			new AlertDialog.Builder(WebBrowserActivity.this)
					.setMessage(origin + " 请求获取您的位置信息")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The last argument, false, keeps the answer from being remembered, so
							// the origin is asked again next time.
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.setCancelable(false)
					.show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar hides at 100 percent, and it also stays hidden for every value while
			// hideProgress is set.
			if (newProgress == 100||hideProgress) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}

			// The title is refreshed on every progress step, following the page's current title
			// rather than pageTitle.
			titleView.setText(view.getTitle());
		}

	}

}
