/*
 * Bridges a web page's JavaScript to native features. The page calls methods marked
 * @JavascriptInterface, usually with URL-encoded JSON strings. The fragment answers by loading
 * "javascript:oibridge.<name>Ret('...')" URLs into the webView field, with JSON escaped by
 * escapeJs. Replies that start on bridge threads or SDK callbacks reach the WebView through the
 * handler, as posted runnables or numbered messages. Camera, gallery, cropping and city choice
 * round-trip through startActivityForResult and onActivityResult. Sharing goes through
 * ShareManager and file downloads, and payments through the SDKs. Three broadcast receivers are
 * registered in onActivityCreated and removed in onDestroy, and the orderId, imagePath and
 * shareManager fields carry state from a request to its later result.
 */
package com.ixravex.app.Fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.ixravex.app.Activity.ChooseCityActivity;
import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.Activity.StorePayActivity;
import com.ixravex.app.parser.UploadConfig;
import com.ixravex.app.model.AlipayResult;
import com.ixravex.app.model.ShareParams;
import com.ixravex.app.model.ShareManager;
import com.ixravex.app.model.UserInfo;
import com.ixravex.app.model.Wish;
import com.ixravex.app.util.WeChatShare;
import com.ixravex.app.image.HttpManager;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.ImageUploader;
import com.ixravex.app.stat.util.Md5Util;
import com.ixravex.app.util.ShareBroadcaster;
import com.ixravex.app.util.StringUtils;
import com.ixravex.app.util.FileDownloadTask;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.BitmapSaver;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.parser.LoginResult;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.stat.util.DeviceUtils;
import com.ixravex.app.wxapi.WXEntryActivity;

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

public class WebBridgeFragment extends BaseFragment{
	/**
	 * Separate JavaScript interface object whose only job is to fill the outer fragment's
	 * description field, which it writes directly, so it has to be an inner (non-static) class.
	 */
	public class DescriptionBridge {
		Context context;

		DescriptionBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void getDescription(String p1) {
			// Keeps the first value: once description is non-blank, later calls leave it
			// unchanged.
			if (StringUtils.isBlank(description)) {
				description = p1;
			}
		}
	}
	/**
	 * Computed once when the class loads, from the application's files directory, so
	 * MyApplication.getInstance() must already return a live instance then; downloadAndShare and
	 * downloadThumbnail both store files here.
	 */
	private static final String shareDir = MyApplication.getInstance().getFilesDir().getPath() + "/gift/share/";
	private ShareManager shareManager;
	/**
	 * Possible values of a share request's "type", which handleShare stores as the description;
	 * shareToPlatform compares against them, and platformName and shareResultReceiver produce some
	 * of them for replies.
	 */
	private final String weixinPlatform = "weixin";
	private final String weixinTimelinePlatform = "weixin_timeline";
	private final String qqPlatform = "qq";
	private final String qzonePlatform = "qzone";
	private final String weiboPlatform = "weibo";
	private final String txWeiboPlatform = "txweibo";
	private final String renrenPlatform = "renren";
	private final String smsPlatform = "sms";
	private final int imageLimit = 6;
	/**
	 * Set by payOrder and payView from the page's request and echoed back in the pay replies from
	 * returnPayResult and payViewReceiver, so a reply carries the most recently requested order
	 * id.
	 */
	private String orderId;
	public String description;
	/**
	 * When non-blank, returnShareResult also logs each share outcome as an analytics event under
	 * this key.
	 */
	public String analyticsKey;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment. Bridge methods, which WebView calls on its own background thread, go
	 * through it before touching webView. Message 3 carries an already escaped checkApi reply, 5 a
	 * closeWeb reply, 7 a delAlarm JSON object and 6 a raw Alipay result string; any other what is
	 * dropped.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message message) {
			WebView webView2;
			StringBuilder sb;
			String tmp;
			// Each reply branch only picks the script function and the escaped payload; the shared
			// loadUrl at the end builds, for example,
			// javascript:oibridge.closeWebRet('{"errCode":0}').
			if (message.what == 3) {
				webView2 = webView;
				sb = new StringBuilder();
				sb.append("javascript:oibridge.checkApiRet('");
				// Not escaped again here, because checkApi escaped it before sending.
				tmp = message.obj.toString();
			} else if (message.what == 5) {
				JSONObject ret = new JSONObject();
				try {
					ret.put("errCode", 0);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				webView2 = webView;
				sb = new StringBuilder();
				sb.append("javascript:oibridge.closeWebRet('");
				tmp = escapeJs(ret.toString());
			} else if (message.what == 7) {
				JSONObject ret = (JSONObject) message.obj;
				// A null payload sends nothing to the page.
				if (ret == null) {
					return;
				}
				webView2 = webView;
				sb = new StringBuilder();
				sb.append("javascript:oibridge.delAlarmRet('");
				tmp = escapeJs(ret.toString());
			} else {
				if (message.what != 6) {
					return;
				}
				// Message 6 comes from payAlipay's worker thread; AlipayResult parses the string,
				// and its resultStatus picks the outcome.
				AlipayResult payResult = new AlipayResult((String) message.obj);

				String resultStatus = payResult.resultStatus;

				// resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					showToast("支付成功");
					returnPayResult(true);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					if (TextUtils.equals(resultStatus, "8000")) {
						// For "8000" only a toast is shown, and no pay reply goes to the page.
						showToast("支付结果确认中");
					} else {
						returnPayResult(false);
					}
				}
				return;

			}
			webView2.loadUrl(sb.append(tmp).append("')").toString());
		}
	};

	/**
	 * Reloads the current page whenever the giftlog broadcast arrives; login sends that broadcast
	 * after a successful sign-in.
	 */
	private final BroadcastReceiver giftLogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (webView != null) {
				webView.loadUrl(webView.getUrl());
			}
		}

	};

	/**
	 * 分享结果返回
	 */
	BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				returnShareResult(false, "未知");
				return;
			}
			boolean result = intent.getBooleanExtra("result", false);
			String platform;
			// 256 becomes "weixin" when WXEntryActivity.platformType equals
			// ShareManager.PLATFORM_WEIXIN and "weixin_timeline" otherwise, and 512 becomes
			// "weibo". Anything else, including a missing extra (default 0), is reported as "未知".
			int p = intent.getIntExtra("platform", 0);
			if (p == 256) {
				platform = "weixin_timeline";
				if (WXEntryActivity.platformType == ShareManager.PLATFORM_WEIXIN) {
					platform = "weixin";
				}
			} else if (p == 512) {
				platform = "weibo";
			} else {
				platform = "未知";
			}
			returnShareResult(result, platform);
		}
	};

	/**
	 * 分享结果监听
	 */
	ShareManager.ShareResultListener shareListener = new ShareManager.ShareResultListener() {

		@Override
		public void onShareSuccess(int platform) {
			// platformName turns ShareManager's int codes into names; codes without a mapping are
			// reported as "other".
			returnShareResult(true, platformName(platform));
		}

		@Override
		public void onShareFailed(int platform) {
			returnShareResult(false, platformName(platform));
		}

	};
	BroadcastReceiver payViewReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (webView == null) {
				return;
			}
			// A broadcast without payRet reports -2, distinct from the 0 and -1 that
			// returnPayResult sends.
			int ret = intent.getIntExtra("payRet", -2);
			JSONObject json = new JSONObject();
			JSONObject jsonRet = new JSONObject();
			try {
				jsonRet.put("orderId", orderId);
				jsonRet.put("payRet", ret);
				json.put("ret", jsonRet);
				json.put("errCode", 0);
				// Unlike returnPayResult, this answers payViewRet and always sets errCode 0,
				// leaving the outcome in payRet alone.
				webView.loadUrl("javascript:oibridge.payViewRet('" + escapeJs(json.toString()) + "')");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 支付宝支付
	 */
	private void payAlipay(final JSONObject json) {
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread; the result
		// string goes to handler as message 6, which reports to the page.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(getActivity());
				// 调用支付接口，获取支付结果
				String result = alipay.pay(json.optString("param"));
				Message msg = new Message();
				msg.what = 6;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Tells the page that an image choice produced nothing: an empty images array with errCode 1.
	 * It is posted, so it can be called from any thread, including upload callbacks.
	 */
	private void showEmptyImages() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject ret = new JSONObject();
					JSONArray array = new JSONArray();
					ret.put("images", array);
					ret.put("errCode", 1);
					webView.loadUrl("javascript:oibridge.chooseImageRet" + "('" + escapeJs(ret.toString()) + "')");
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * 银联支付
	 */
	private void payUnionPay(JSONObject json) {
		// Hands the transaction number from "param" to the UnionPay library, which starts its own
		// PayActivity; this method sends nothing back to the page.
		String tn = json.optString("param");
		String serverMode = "00";
		UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class, null, null, tn, serverMode);
	}

	/**
	 * 微信支付
	 */
	private void payWeixin(JSONObject json) {
		// When the WeChat app is absent, the only response is a toast; the page gets no pay
		// result.
		if (!WeChatShare.getInstance(MyApplication.getInstance().getApplicationContext()).isWeChatInstalled()) {
			showToast("未安装微信，请切换支付方式");
			return;
		}
		// 支付流水号 xml
		json.optString("request_id");
		// 微信的支付号
		String prepayid = json.optString("prepayid");
		String appid = json.optString("appid");
		String partnerid = json.optString("partnerid");
		String nonceStr = json.optString("noncestr");
		String timeStamp = json.optString("timestamp");
		String packageValue = json.optString("package");
		String sign = json.optString("sign");

		final String wxAppId = "YOUR_WECHAT_APP_ID";

		// All PayReq fields come straight from the page's params; missing keys become empty
		// strings through optString.
		PayReq req = new PayReq();
		// 应用ID
		req.appId = appid;
		// 商户号
		req.partnerId = partnerid;
		// 预支付订单
		req.prepayId = prepayid;
		// 随机字符串
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.packageValue = packageValue;
		req.sign = sign;

		// 调起微信支付
		WXAPIFactory.createWXAPI(getActivity(), wxAppId).sendReq(req);
	}

	/**
	 * Posted to the handler, so it may be called from bridge threads. It answers OIEventRet with
	 * payRet 0 and errCode 0 on success and -1 and -1 on failure, tagged with the current orderId.
	 */
	private void returnPayResult(final boolean result) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				JSONObject jsonRet = new JSONObject();
				try {
					jsonRet.put("orderId", orderId);
					jsonRet.put("payRet", result ? 0 : -1);
					json.put("ret", jsonRet);
					json.put("errCode", result ? 0 : -1);
					webView.loadUrl("javascript:oibridge.OIEventRet('" + escapeJs(json.toString()) + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// These three calls undo the registrations in onActivityCreated, so each receiver must
		// have been registered before this runs.
		getActivity().unregisterReceiver(giftLogReceiver);
		getActivity().unregisterReceiver(shareResultReceiver);
		getActivity().unregisterReceiver(payViewReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches the share manager first, so the share and authorization flows it
		// started can finish; this fragment's own request codes are handled after that.
		if (shareManager != null) {
			shareManager.handleActivityResult(requestCode, resultCode, data);
			shareManager.handleAuthorizeResult(requestCode, resultCode, data);
		}
		// Request 6 comes from chooseCity. A cancelled choice or missing data answers
		// chooseCityRet with an empty name, cityId 0 and errCode 1.
		if (requestCode == 6) {// 从城市选择页面回来
			getActivity();
			if (Activity.RESULT_OK != resultCode || data == null) {
				JSONObject json = new JSONObject();
				JSONObject jsonRet = new JSONObject();
				try {
					jsonRet.put("cityName", "");
					jsonRet.put("cityId", 0);
					json.put("ret", jsonRet);
					json.put("errCode", 1);
					webView.loadUrl("javascript:oibridge.chooseCityRet" + "('" + escapeJs(json.toString()) + "')");
				} catch (Exception e) {
				}

			} else {
				// ChooseCityActivity returns the choice as a serializable Wish under the "city"
				// extra.
				Wish city = (Wish) data.getSerializableExtra("city");
				JSONObject json = new JSONObject();
				JSONObject jsonRet = new JSONObject();
				try {
					jsonRet.put("cityName", city.getName());
					jsonRet.put("cityId", city.getCityId());
					json.put("ret", jsonRet);
					json.put("errCode", 0);
					webView.loadUrl("javascript:oibridge.chooseCityRet" + "('" + escapeJs(json.toString()) + "')");
				} catch (Exception e) {
				}
			}
		}
		// Request 2 comes from openCamera, which had the photo written to imagePath; the photo is
		// then cropped in place through request 5.
		if (requestCode == 2) {// 摄像机
			Log.e("web:", String.valueOf(imagePath));
			getActivity();
			if (Activity.RESULT_OK == resultCode && StringUtils.isNotBlank(imagePath)) {
				Uri imageUri = AppUtils.fileUri(getActivity(), new File(imagePath));
				cropImage(imageUri, false);
			} else {
				showEmptyImages();
			}
		}
		// Request 3 comes from openGallery; the picked URI is cropped with return-data, so the
		// result arrives as a bitmap through request 4.
		if (requestCode == 3) {// 相册
			if (data == null) {
				showEmptyImages();
			} else {
				Uri uri = data.getData();
				cropImage(uri, true);
			}
		}
		// The cropper returned a bitmap in the "data" extra. It is written as a timestamped PNG
		// under the files directory and uploaded; a missing bitmap or a write error answers the
		// page with an empty image list.
		if (requestCode == 4) {// 来自无URI的裁剪
			if (data != null) {
				Bundle extras = data.getExtras();
				String storage = MyApplication.getInstance().getFilesDir().getPath();
				String path = storage + "/365Gift/images";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String fname = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
				String pathStr = path + "/" + fname;
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo != null) {
						try {
							BitmapSaver.save(photo, pathStr);
							uploadImage(pathStr);
							return;
						} catch (IOException e) {
							e.printStackTrace();
							showEmptyImages();
							return;
						}
					}
				}
				showEmptyImages();
				return;
			}
		} else if (requestCode == 5) { // 来自有URI(extra有output的)裁剪
			if (StringUtils.isNotBlank(imagePath)) {
				File imageFile = new File(imagePath);
				if (!imageFile.exists()) {
					showEmptyImages();
					return;
				}
				uploadImage(imagePath);
				return;
			}
		} else {
			// Every other request code ends here, including 2, 3 and 6, which were handled above.
			// Only request 4 without data and request 5 with a blank imagePath reach the empty
			// reply below.
			return;
		}
		showEmptyImages();
	}

	/**
	 * Starts the system crop action for a 1:1 crop scaled to 300 by 300. With nofile true, the
	 * image comes back inline as a bitmap under request 4. With nofile false, the cropper writes
	 * to imagePath and returns under request 5, so openCamera must have set imagePath first.
	 */
	public void cropImage(Uri uri, boolean nofile) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", nofile);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (!nofile) {
			intent.putExtra("output", AppUtils.fileUri(getActivity(), new File(imagePath)));
			// The output is the photo itself, the same URI as the data, so the grant covers it.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivityForResult(intent, nofile ? 4 : 5);
	}

	/**
	 * Downloads the picture into shareDir, named by its URL's hash code plus ".jpg", then shares.
	 * Error and cancel still share, only without a local image, so a share is attempted however
	 * the download ends.
	 */
	public void downloadAndShare(final ShareParams params) {
		new FileDownloadTask(params.getPicUrl(), shareDir, params.getPicUrl().hashCode() + ".jpg",
				new FileDownloadTask.DownloadListener2() {

					@Override
					public void onStart() {
						showLoading("请稍候...");
					}

					@Override
					public void onProgress(long progress, long total) {

					}

					@Override
					public void onError(ApiException e) {
						dismissDialog();
						shareToPlatform(params);
					}

					@Override
					public void onSuccess(File file) {
						dismissDialog();
						if (file.exists()) {
							// The local path is set only when the file really exists; otherwise
							// the share goes on without an image.
							params.setImagePath(file.getAbsolutePath());
						}
						shareToPlatform(params);
					}

					@Override
					public void onCancel() {
						dismissDialog();
						showToast("已经取消");
						shareToPlatform(params);
					}

				}

		).execute();
	}

	/**
	 * Reports a share outcome as doShareRet, with the platform name in ret.type and errCode 0 or
	 * 1. When analyticsKey is set, the same outcome is logged as an event whose single attribute
	 * maps the platform name to "0" or "1".
	 */
	public void returnShareResult(final boolean result, final String type) {
		JSONObject json = new JSONObject();
		JSONObject jsonRet = new JSONObject();
		try {
			jsonRet.put("type", type);
			json.put("ret", jsonRet);
			json.put("errCode", result ? 0 : 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		webView.loadUrl("javascript:oibridge.doShareRet('" + escapeJs(json.toString()) + "')");
		if (StringUtils.isNotBlank(analyticsKey)) {
			Map<String, String> event = new HashMap<>();
			event.put(type, result ? "0" : "1");
			com.analytics.agent.Analytics.onEventWithAttributes(MyApplication.getInstance().getApplicationContext(), analyticsKey, event);
		}
	}

	/**
	 * Shared by openCamera, cropImage and onActivityResult: openCamera sets it to the full path of
	 * the file the camera writes, and requests 2 and 5 read it back later.
	 */
	private String imagePath;

	@Override
	public boolean isNetworkAvailable() {
		return StoreApi.isNetworkAvailable(MyApplication.getInstance().getApplicationContext());
	}

	public void openCamera() {
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// Holds the directory first, then the full file path: the file name is the current time to
		// the second plus ".jpg", and the directory is created if it is absent.
		this.imagePath = MyApplication.getInstance().getFilesDir().getPath() + "/365Gift/images";
		String fname = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		File dir = new File(this.imagePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File imageFile = new File(this.imagePath, fname);
		this.imagePath = this.imagePath + "/" + fname;
		// The camera writes to the URI that AppUtils.fileUri builds from the same path that
		// cropping uses later.
		it.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.fileUri(getActivity(), imageFile));
		it.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(it, 2);
	}

	/**
	 * Returns uid, tok and udid to the page through getUserRet; tok is the MD5 of the uid string
	 * joined with the token, so the raw token is not sent. cityId is added only when a saved city
	 * has a nonzero id, and errCode is the string "0" here, while other replies use numbers.
	 */
	public void returnUserInfo() {
		UserInfo info = MyApplication.getInstance().getUserProfile();
		JSONObject json = new JSONObject();
		JSONObject ret = new JSONObject();
		try {
			ret.put("uid", info.getUid() + "");
			ret.put("tok", Md5Util.md5(info.getUid() + info.getToken()));
			ret.put("udid", DeviceUtils.getUdid(MyApplication.getInstance().getApplicationContext()));
			Wish city = AppPreferences.loadCity(MyApplication.getInstance().getApplicationContext());
			if (city != null && city.getCityId() != 0) {
				ret.put("cityId", city.getCityId() + "");
			}
			json.put("ret", ret);
			json.put("errCode", "0");
			webView.loadUrl("javascript:oibridge.getUserRet('" + escapeJs(json.toString()) + "')");
		} catch (Exception e) {
		}
	}

	/**
	 * A device without a gallery app gets a toast and an empty image reply instead of an
	 * exception.
	 */
	public void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		try {
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException ex) {
			showToast("没有找到相册相关可用程序");
			showEmptyImages();
		}
	}

	/**
	 * Opens the SMS composer with the share text as the body; an existing attached file also adds
	 * it as a stream and switches the type to image/png.
	 */
	public void shareBySms(ShareParams params) {
		Uri uri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", params.getText());
		if (params.getFile() != null && params.getFile().exists()) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(params.getFile()));
			intent.setDataAndType(uri, "image/png");
		}
		startActivity(intent);
	}

	@Override
	public void showToast(String content) {
		Toast.makeText(MyApplication.getInstance().getApplicationContext(), content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only codes 2, 3, 4 and 10 have names; every other code reports "other".
	 */
	public String platformName(int platform) {
		switch (platform) {
		case 2:
			return qqPlatform;
		case 3:
			return renrenPlatform;
		case 4:
			return weiboPlatform;
		case 10:
			return qzonePlatform;
		default:
			return "other";
		}
	}

	public void shareText(ShareParams params) {

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		if (StringUtils.isNotBlank(params.getImagePath())) {
			shareIntent.setType("image/*");
			Uri imageUri = AppUtils.fileUri(getActivity(), new File(params.getImagePath()));
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		} else {
			shareIntent.setType("text/plain");
		}
		shareIntent.putExtra(Intent.EXTRA_TEXT, params.getText() + params.getUrl());
		startActivity(shareIntent);
	}

	// enable interoperability with JavaScript
	@JavascriptInterface
	public void checkApi(String str) {
		int i;
		JSONObject ret = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			// Tells the page which bridge calls exist. The input is a URL-encoded JSON array of
			// names, and each name maps to 1 if it is in the list below and 0 otherwise, e.g.
			// ["login","foo"] gives {"login":1,"foo":0}. A decoding or parse error answers errCode
			// 1 with no ret.
			str = URLDecoder.decode(str, "utf-8");
			JSONArray arr = new JSONArray(str);
			ArrayList<String> mem = new ArrayList<String>();
			mem.add("checkApi");
			mem.add("closeWeb");
			mem.add("closeWeb");
			mem.add("fullScreen");
			mem.add("setNoticeSwitch");
			mem.add("chooseCity");
			mem.add("getNoticeSwitch");
			mem.add("payView");
			mem.add("delAlarm");
			mem.add("setMenu");
			mem.add("setMenu2");
			mem.add("umengEvent");
			mem.add("chooseImage");
			mem.add("login");
			mem.add("getUser");
			mem.add("doShare");
			mem.add("OIEvent");
			mem.add("setAlarm");
			mem.add("checkAlarm");
			mem.add("openSysWeb");
			for (i = 0; i < arr.length(); i++) {
				String tmp = arr.optString(i);
				ret.put(tmp, mem.contains(tmp) ? 1 : 0);
			}
			json.put("ret", ret);
			json.put("errCode", 0);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				json.put("errCode", 1);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// The reply is escaped here and sent as message 3, so loadUrl runs on the handler's thread
		// rather than the bridge thread.
		Message message = handler.obtainMessage();
		message.obj = escapeJs(json.toString());
		message.what = 3;

		handler.sendMessage(message);
	}

	@JavascriptInterface
	public void chooseCity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChooseCityActivity.class);
		intent.putExtra("just", true);
		intent.putExtra("save", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 6);
	}

	@JavascriptInterface
	public void chooseImage() {
		DialogHelper.showListDialog(getActivity(), "选择", new String[] { "拍照", "从相册选取" }, new AppDialog.ClickListener() {
			@Override
			public void onClick2(int position) {
				// Position 0 starts the camera and position 1 the gallery; any other position does
				// nothing, and the page gets no reply.
				if (position == 0) {
					openCamera();
				} else if (position == 1) {
					openGallery();
				}
			}
		});
	}

	@JavascriptInterface
	public void closeWeb() {
		// Only replies closeWebRet with errCode 0, through message 5.
		handler.sendEmptyMessage(5);
	}

	/**
	 * Makes a string fit inside the single-quoted JavaScript literal that every reply uses.
	 * Backslashes are doubled first, so the backslashes added by later steps are not doubled
	 * again; for example, it's becomes it\'s. U+2028 and U+2029 are escaped because JavaScript
	 * treats them as line ends inside a literal, and leading and trailing whitespace is trimmed.
	 */
	public String escapeJs(String str) {
		return str.toString().trim().replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
				.replace("\f", "\\f").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	public void shareToPlatform(ShareParams params) {
		// parseChannels reads the type. Exactly one channel dispatches by name, with qzone and
		// txweibo going to the system share sheet; several channels open ShareManager's picker
		// limited to them; none opens the full share. A single channel whose name matches no
		// constant does nothing.
		int[] channels = shareManager.parseChannels(params.getDescription());
		if (channels != null && channels.length != 0) {
			if (channels.length == 1) {
				if (StringUtils.isNotBlank(params.getDescription())) {
					if (params.getDescription().equals(weixinPlatform)) {
						shareManager.shareToWechat(params, getActivity(), true);
					} else if (params.getDescription().equals(qzonePlatform)) {
						shareText(params);
					} else if (params.getDescription().equals(qqPlatform)) {
						shareManager.shareToQq(params, getActivity());
					} else if (params.getDescription().equals(renrenPlatform)) {
						shareManager.shareToRenren(params, getActivity());
					} else if (params.getDescription().equals(smsPlatform)) {
						shareBySms(params);
					} else if (params.getDescription().equals(weixinTimelinePlatform)) {
						shareManager.shareToWechat(params, getActivity(), false);
					} else if (params.getDescription().equals(txWeiboPlatform)) {
						shareText(params);
					} else if (params.getDescription().equals(weiboPlatform)) {
						shareManager.shareToWeibo(params, getActivity());
					}
				}
			} else {
				shareManager.shareInternal(getActivity(), "分享", params, channels, new int[] {}, null);
			}
		} else {
			shareManager.share(getActivity(), params, new int[] {}, null);
		}
	}

	@JavascriptInterface
	public void doShare(String str) {
		// Blank input is ignored with no reply.
		if (StringUtils.isBlank(str)) {
			return;
		}

		handleShare(str);
	}

	public void fillShareDefaults(ShareParams params) {
		// The summary is copied from the text before the text default is applied. So a blank text
		// ends with the summary "来自生日管家的分享" and the text "来自生日管家的分享。".
		if (StringUtils.isBlank(params.getTitle())) {
			params.setTitle("生日管家");
		}
		if (StringUtils.isBlank(params.getText())) {
			params.setSummary("来自生日管家的分享");
		} else {
			params.setSummary(params.getText());
		}
		if (StringUtils.isBlank(params.getText())) {
			params.setText("来自生日管家的分享。");
		}
	}

	/**
	 * Uploads the file and answers chooseImageRet with the uploaded URL as the only image; a blank
	 * URL or an error answers with an empty list.
	 */
	public void uploadImage(String path) {
		ImageUploader.uploadImageFile(getActivity(), path, new Callback<UploadConfig>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int rate, final UploadConfig model) {
				Log.e("web", "success");
				// Success arrives through onProgress with the parsed upload result; a null result
				// or a blank URL counts as failure.
				if (model == null || StringUtils.isBlank(model.getUrl())) {
					showEmptyImages();
					return;
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject();
							JSONObject ret = new JSONObject();
							JSONArray array = new JSONArray();
							array.put(model.getUrl());
							ret.put("images", array);
							json.put("errCode", 0);
							json.put("ret", ret);
							webView.loadUrl("javascript:oibridge.chooseImageRet" + "('" + escapeJs(json.toString()) + "')");
						} catch (Exception e) {
						}
					}
				});

			}

			@Override
			public void onComplete(ApiException e) {
				Log.e("web", "fail:" + e.getMessage());
				showEmptyImages();
			}
		});
	}

	/**
	 * Downloads the thumbnail under "t" plus the URL hash, so it never collides with the picture
	 * file, and on success replaces thumbUrl with the local path. It starts the share itself only
	 * when there is no picture URL, because otherwise downloadAndShare does.
	 */
	public void downloadThumbnail(final ShareParams params) {
		if (StringUtils.isNotBlank(params.getThumbUrl())) {
			new FileDownloadTask(params.getThumbUrl(), shareDir, "t" + params.getThumbUrl().hashCode() + ".jpg", new FileDownloadTask.DownloadListener2() {

				@Override
				public void onStart() {

				}

				@Override
				public void onProgress(long current, long total) {

				}

				@Override
				public void onError(ApiException e) {
					if (StringUtils.isBlank(params.getPicUrl())) {
						shareToPlatform(params);
					}
				}

				@Override
				public void onSuccess(File file) {
					if (file.exists()) {
						params.setThumbUrl(file.getAbsolutePath());
					}
					if (StringUtils.isBlank(params.getPicUrl())) {
						shareToPlatform(params);
					}
				}

				@Override
				public void onCancel() {
				}

			}).execute();
		}
	}

	public void handleShare(String str) {
		// A fresh ShareManager is made for each request and kept in the field, so onActivityResult
		// can forward results to it.
		shareManager = new ShareManager();
		shareManager.setListener(shareListener);
		try {
			// The URL-encoded JSON maps pic_url, text, thumb_url, title, url and type onto
			// ShareParams, with type stored as the description. Any parse error ends with a toast
			// and no reply.
			str = URLDecoder.decode(str, "utf-8");
			JSONObject json = new JSONObject(str);
			ShareParams params = new ShareParams();
			params.setPicUrl(json.optString("pic_url"));
			params.setText(json.optString("text"));
			params.setThumbUrl(json.optString("thumb_url"));
			params.setTitle(json.optString("title"));
			params.setUrl(json.optString("url"));
			params.setDescription(json.optString("type"));
			fillShareDefaults(params);
			// With neither a picture nor a thumbnail it shares at once; otherwise the download
			// callbacks start the share.
			if (!StringUtils.isNotBlank(params.getPicUrl()) && !StringUtils.isNotBlank(params.getThumbUrl())) {
				shareToPlatform(params);
			} else {
				if (StringUtils.isNotBlank(params.getThumbUrl())) {
					downloadThumbnail(params);
				}
				if (StringUtils.isNotBlank(params.getPicUrl())) {
					downloadAndShare(params);
				}
			}
		} catch (Exception e) {
			showToast("分享参数不对");
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void getUser() {
		// Posted because returnUserInfo calls loadUrl, which has to run on the handler's thread,
		// not the bridge thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				returnUserInfo();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The broadcasts come from this app only; from API 33 the receivers say so, and below it
		// they require the app's own permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(giftLogReceiver, new IntentFilter("com.octinn.giftlog"), Context.RECEIVER_NOT_EXPORTED);
			getActivity().registerReceiver(shareResultReceiver, new IntentFilter("com.octinn.shareresult"), Context.RECEIVER_NOT_EXPORTED);
			getActivity().registerReceiver(payViewReceiver, new IntentFilter("com.octinn.payview"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(giftLogReceiver, new IntentFilter("com.octinn.giftlog"), MyApplication.BROADCAST_PERMISSION, null);
			getActivity().registerReceiver(shareResultReceiver, new IntentFilter("com.octinn.shareresult"), MyApplication.BROADCAST_PERMISSION, null);
			getActivity().registerReceiver(payViewReceiver, new IntentFilter("com.octinn.payview"), MyApplication.BROADCAST_PERMISSION, null);
		}
	}

	/**
	 * Answers loginRet with errCode 0 or 1, posted to the handler so it can be called from any
	 * thread.
	 */
	public void notifyLoginResult(final boolean result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("errCode", result ? 0 : 1);
					webView.loadUrl("javascript:oibridge.loginRet" + "('" + escapeJs(json.toString()) + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@JavascriptInterface
	public void login(String str) {
		try {
			// The page passes uid and tok as URL-encoded JSON. The token is saved and the HTTP
			// client's auth is refreshed before pending requests are cancelled and the user is
			// fetched.
			str = URLDecoder.decode(str, "utf-8");
			JSONObject json = new JSONObject(str);
			String uid = json.optString("uid");
			String tok = json.optString("tok");
			AppPreferences.saveToken(getActivity(), tok, uid);
			HttpManager.getInstance().refreshAuth();
			StoreApi.cancelAllRequests();
			StoreApi.getUser(uid, new Callback<LoginResult>() {

				@Override
				public void onStart() {
					
				}

				@Override
				public void onProgress(int rate, LoginResult result2) {
					// Success arrives through onProgress; a null result is ignored and leaves the
					// page without a reply. Otherwise the user is saved, and the giftlog broadcast
					// makes giftLogReceiver reload the page.
					if (result2 == null) {
						return;
					}
					notifyLoginResult(true);
					String msg = "登录成功：";
					Toast.makeText(MyApplication.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					AppPreferences.saveUser(MyApplication.getInstance().getApplicationContext(), result2.getUser());
					ShareBroadcaster.sendGiftLogBroadcast(WebBridgeFragment.this.getActivity());
					StoreApi.cancelAllRequests();
				}

				@Override
				public void onComplete(ApiException e) {
					notifyLoginResult(false);
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	@JavascriptInterface
	public void openSysWeb(String str) {
		// Opens the given URL outside the WebView with ACTION_VIEW; a blank URL, a parse error or
		// no matching app all end silently with no reply.
		try {
			str = URLDecoder.decode(str, "utf-8");
			JSONObject json = new JSONObject(str);
			final String url = json.optString("url");
			if (StringUtils.isNotBlank(url)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri uri = Uri.parse(url);
						intent.setData(uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 向第三方请求支付订单
	 */
	@JavascriptInterface
	public void payOrder(String str) {
		// Dispatches on type: "Alipay", "UnionPay" or "WeixinPay". A missing type or params, or
		// any other type, replies with failure. orderId is saved before the checks, so every later
		// reply carries it, and parse errors are swallowed with no reply.
		try {
			str = URLDecoder.decode(str, "utf-8");
			JSONObject json = new JSONObject(str);
			orderId = json.optString("orderId");
			String type = json.optString("type");
			JSONObject params = json.optJSONObject("params");
			if (TextUtils.isEmpty(type) || params == null) {
				returnPayResult(false);
				return;
			}
			if (type.equals("Alipay")) {
				payAlipay(params);
			} else if (type.equals("UnionPay")) {
				payUnionPay(params);
			} else if (type.equals("WeixinPay")) {
				payWeixin(params);
			} else {
				returnPayResult(false);
			}
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void payView(String str) {
		// Opens StorePayActivity with orderId, name and price; payViewReceiver later reports
		// results with the orderId saved here.
		try {
			str = URLDecoder.decode(str, "utf-8");
			JSONObject json = new JSONObject(str);
			orderId = json.optString("orderId");
			String totalFee = json.optString("totalFee");
			String name = json.optString("goodsName");
			json.optString("goodsImg");
			Intent intent = new Intent(getActivity(), StorePayActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("name", name);
			intent.putExtra("price", totalFee);
			startActivityForResult(intent, 7);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void umengEvent(String str) {
		// Logs an analytics event: non-empty attributes win over the label, and a label wins over
		// a plain event. The page always gets umengEventRet, with errCode 0, or 1 on any
		// exception.
		try {
			str = URLDecoder.decode(str, "utf-8");
			JSONObject json = new JSONObject(str);
			String eventId = json.optString("eventId");
			String label = json.optString("label");
			JSONObject att = json.optJSONObject("attributes");
			HashMap<String, String> params = new HashMap<>();
			if (att != null) {
				Iterator<String> i = att.keys();
				while (i.hasNext()) {
					String s = i.next();
					params.put(s, att.optString(s));
				}
			}
			if (params.size() > 0) {
				com.analytics.agent.Analytics.onEventWithAttributes(MyApplication.getInstance().getApplicationContext(), eventId, params);
			} else if (StringUtils.isNotBlank(label)) {
				com.analytics.agent.Analytics.onEventWithLabel(MyApplication.getInstance().getApplicationContext(), eventId, label);
			} else {
				com.analytics.agent.Analytics.onEvent(MyApplication.getInstance().getApplicationContext(), eventId);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					JSONObject json = new JSONObject();
					try {
						json.put("errCode", 0);
						webView.loadUrl("javascript:oibridge.umengEventRet" + "('" + escapeJs(json.toString()) + "')");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					JSONObject json = new JSONObject();
					try {
						json.put("errCode", 1);
						webView.loadUrl("javascript:oibridge.umengEventRet" + "('" + escapeJs(json.toString()) + "')");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * The page that every reply is written to through loadUrl.
	 */
	WebView webView;
}
