package com.ixravex.app.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.ixravex.app.util.WeChatShare;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shares what a web page asks to share. WeChat goes through WeChatShare, whose result comes back
 * by WXEntryActivity's broadcast. QQ, Qzone, Weibo and Renren have no SDK here: their share is a
 * plain send intent to the platform's app, and the listener hears the result from
 * onActivityResult (failed when the app is missing or the share was cancelled).
 */
public class ShareManager {

	public interface ShareResultListener {
		void onShareSuccess(int platform);

		void onShareFailed(int platform);
	}

	public static final int PLATFORM_QQ = 2;
	public static final int PLATFORM_RENREN = 3;
	public static final int PLATFORM_WEIBO = 4;
	public static final int PLATFORM_QZONE = 10;
	public static final int PLATFORM_WEIXIN_TIMELINE = 256;
	public static final int PLATFORM_WEIXIN = 512;

	private static final int REQUEST_SHARE = 0x5a7;
	private static final String[] NAMES = { "weixin", "weixin_timeline", "qq", "qzone", "weibo", "renren" };
	private static final int[] PLATFORMS = { PLATFORM_WEIXIN, PLATFORM_WEIXIN_TIMELINE, PLATFORM_QQ,
			PLATFORM_QZONE, PLATFORM_WEIBO, PLATFORM_RENREN };
	private static final String[] OWN_NAMES = { "sms", "txweibo" };
	private static final String[] LABELS = { "微信好友", "微信朋友圈", "QQ", "QQ空间", "新浪微博", "人人网" };

	private ShareResultListener listener;
	/** The platform whose send intent is open, 0 when none. */
	private int pending;

	public void setListener(ShareResultListener listener) {
		this.listener = listener;
	}

	/**
	 * The platforms named in a comma-separated type such as "weixin,qq"; unknown names are left
	 * out. Blank gives an empty array.
	 */
	public int[] parseChannels(String type) {
		if (TextUtils.isEmpty(type)) {
			return new int[0];
		}
		ArrayList<Integer> found = new ArrayList<Integer>();
		for (String name : type.split(",")) {
			for (int i = 0; i < NAMES.length; i++) {
				if (NAMES[i].equals(name.trim()) && !found.contains(PLATFORMS[i])) {
					found.add(PLATFORMS[i]);
				}
			}
			// sms and txweibo are shared by the page's screen itself (SMS, send intent): a channel each, not in the menu
			int own = Arrays.asList(OWN_NAMES).indexOf(name.trim());
			if (own >= 0 && !found.contains(-1 - own)) {
				found.add(-1 - own);
			}
		}
		int[] channels = new int[found.size()];
		for (int i = 0; i < channels.length; i++) {
			channels[i] = found.get(i);
		}
		return channels;
	}

	/**
	 * Lets the user pick among all platforms except the hidden ones.
	 */
	public void share(Activity activity, ShareParams params, int[] hidden, ShareResultListener callListener) {
		shareInternal(activity, "分享", params, PLATFORMS, hidden, callListener);
	}

	/**
	 * Lets the user pick among the given platforms except the hidden ones. A listener given here
	 * replaces the one set before.
	 */
	public void shareInternal(final Activity activity, String title, final ShareParams params, int[] channels,
			int[] hidden, ShareResultListener callListener) {
		if (callListener != null) {
			listener = callListener;
		}
		final ArrayList<Integer> shown = new ArrayList<Integer>();
		ArrayList<String> labels = new ArrayList<String>();
		for (int channel : channels) {
			if (contains(hidden, channel)) {
				continue;
			}
			for (int i = 0; i < PLATFORMS.length; i++) {
				if (PLATFORMS[i] == channel) {
					shown.add(channel);
					labels.add(LABELS[i]);
				}
			}
		}
		new AlertDialog.Builder(activity).setTitle(title)
				.setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shareTo(shown.get(which), params, activity);
					}
				}).show();
	}

	private void shareTo(int platform, ShareParams params, Activity activity) {
		switch (platform) {
		case PLATFORM_WEIXIN:
			shareToWechat(params, activity, true);
			break;
		case PLATFORM_WEIXIN_TIMELINE:
			shareToWechat(params, activity, false);
			break;
		case PLATFORM_QQ:
			shareToQq(params, activity);
			break;
		case PLATFORM_QZONE:
			shareToQzone(params, activity);
			break;
		case PLATFORM_WEIBO:
			shareToWeibo(params, activity);
			break;
		default:
			shareToRenren(params, activity);
			break;
		}
	}

	/**
	 * To a WeChat chat (session true) or the moments, as a web page with the downloaded thumbnail.
	 */
	public void shareToWechat(ShareParams params, Activity activity, boolean session) {
		WeChatShare.getInstance(activity, session).shareWebpageWithImage(params.getUrl(), params.getThumbUrl(),
				params.getShareText(), params.getTitle());
	}

	public void shareToQq(ShareParams params, Activity activity) {
		send(PLATFORM_QQ, "com.tencent.mobileqq", params, activity);
	}

	public void shareToQqSdk(ShareParams params, Activity activity) {
		send(PLATFORM_QQ, "com.tencent.mobileqq", params, activity);
	}

	public void shareToQzone(ShareParams params, Activity activity) {
		send(PLATFORM_QZONE, "com.qzone", params, activity);
	}

	public void shareToWeibo(ShareParams params, Activity activity) {
		send(PLATFORM_WEIBO, "com.sina.weibo", params, activity);
	}

	public void shareToRenren(ShareParams params, Activity activity) {
		send(PLATFORM_RENREN, "com.renren.mobile.android", params, activity);
	}

	private void send(int platform, String appPackage, ShareParams params, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(appPackage);
		intent.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
		String text = params.getShareText() == null ? "" : params.getShareText();
		intent.putExtra(Intent.EXTRA_TEXT, params.getUrl() == null ? text : text + " " + params.getUrl());
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			if (listener != null) {
				listener.onShareFailed(platform);
			}
			return;
		}
		pending = platform;
		activity.startActivityForResult(intent, REQUEST_SHARE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		handleActivityResult(requestCode, resultCode, data);
	}

	public void onQqResult(int requestCode, int resultCode, Intent data) {
		handleActivityResult(requestCode, resultCode, data);
	}

	public void handleAuthorizeResult(int requestCode, int resultCode, Intent data) {
		handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reports the open share once, however many of the result hooks the screen calls.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SHARE || pending == 0) {
			return;
		}
		int platform = pending;
		pending = 0;
		if (listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			listener.onShareSuccess(platform);
		} else {
			listener.onShareFailed(platform);
		}
	}

	private static boolean contains(int[] values, int value) {
		if (values == null) {
			return false;
		}
		for (int v : values) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}
}
