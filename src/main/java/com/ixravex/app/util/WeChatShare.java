/*
 * Sends text, web pages and images to WeChat through the SDK's IWXAPI, keeping the API handle, the
 * context and the chosen scene in static fields. getInstance must run before any share call, since
 * every share method reads appContext and shareToSession, and the last call decides the scene for
 * all later shares. Each share method first checks installation through AppUtils.getVersionCode,
 * otherwise shows a toast; it then builds a WXMediaMessage, for most with a PNG thumbnail from
 * bitmapToBytes, tags it with createTransaction and sends it.
 */
package com.ixravex.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixravex.app.wxapi.WXEntryActivity;
import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.model.ShareManager;
import com.ixravex.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class WeChatShare {

	public static WeChatShare instance;

	static IWXAPI api;

	static Context appContext;

	/**
	 * true sends to a single chat (WXSceneSession), false to the timeline.
	 */
	static boolean shareToSession;

	public static WeChatShare getInstance(Context context) {
		return getInstance(context, false);
	}

	public static WeChatShare getInstance(Context context, boolean shareToSession) {
		if (instance == null) {
			instance = new WeChatShare();
		}
		// The handle is created only once, with the context of the first call; shareWebpage and
		// shareWebpageWithImage create a new one from appContext each time, while the other share
		// methods reuse this one.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",
					false);
		}

		appContext = context;
		WeChatShare.shareToSession = shareToSession;
		// Records session as PLATFORM_WEIXIN and timeline as PLATFORM_WEIXIN_TIMELINE in
		// WXEntryActivity.platformType.
		WXEntryActivity.platformType = shareToSession ? ShareManager.PLATFORM_WEIXIN : ShareManager.PLATFORM_WEIXIN_TIMELINE;

		return instance;
	}

	private void showNotInstalledToast() {
		Toast.makeText(MyApplication.getInstance().getApplicationContext(),
				"未安装微信！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Puts the type before the current time in millis, giving img1234 for type img at 1234 ms; two
	 * calls with the same type in the same millisecond give the same id.
	 */
	public String createTransaction(String type) {
		if (type == null) {
			return String.valueOf(System.currentTimeMillis());
		} else {
			return type + System.currentTimeMillis();
		}

	}

	public void shareWebpage(String url, int resource, String description,
			String title) {
		if (isWeChatInstalled()) {
			api = WXAPIFactory.createWXAPI(appContext,
					"YOUR_WECHAT_APP_ID", false);

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;

			Bitmap bmp = BitmapFactory.decodeResource(
					appContext.getResources(), resource);

			// The resource is compressed at its full decoded size, not scaled to 100x100 as in the
			// other methods, and the bitmap is recycled afterwards.
			msg.thumbData = bitmapToBytes(bmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = createTransaction("webpage");
			req.message = msg;
			req.scene = shareToSession ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;

			api.sendReq(req);
		} else {
			showNotInstalledToast();
		}
	}

	public void shareText(String text, String description, String title) {
		if (isWeChatInstalled()) {
			WXTextObject textObj = new WXTextObject();
			textObj.text = text;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = description;
			msg.title = title;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = createTransaction("text");
			req.message = msg;
			req.scene = shareToSession ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;

			api.sendReq(req);

			api.a();

		} else {
			showNotInstalledToast();
		}
	}

	public void shareWebpageWithImage(String url, String filePath,
			String description, String title) {
		if (isWeChatInstalled()) {
			api = WXAPIFactory.createWXAPI(appContext,
					"YOUR_WECHAT_APP_ID", false);

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);

			msg.title = title;
			msg.description = description;

			Bitmap image = null;

			if (StringUtils.isNotBlank(filePath) && new File(filePath).exists()) {
				image = BitmapFactory.decodeFile(filePath);
				if (image != null) {
					image = Bitmap.createScaledBitmap(image, 100, 100, true);
				}
			}
			// The launcher icon stands in when the path is blank, the file is missing or it
			// doesn't decode; a decoded file is scaled to 100x100 first, the icon is not.
			if (image == null) {
				image = BitmapFactory.decodeResource(appContext.getResources(),
						R.drawable.ic_launcher);
			}

			msg.thumbData = bitmapToBytes(image, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = createTransaction("webpage");
			req.message = msg;
			req.scene = shareToSession ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;

			api.sendReq(req);
		} else {
			showNotInstalledToast();
		}
	}

	public boolean isWeChatInstalled() {
		return AppUtils.getVersionCode(appContext, "com.tencent.mm") > 0;
	}

	/**
	 * Compresses to PNG at quality 100; bmp must not be null, and with autoRecycle the caller must
	 * not use bmp afterwards because it is recycled here.
	 */
	public byte[] bitmapToBytes(Bitmap bmp, boolean autoRecycle) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		if (autoRecycle) {
			bmp.recycle();
		}

		byte[] bytes = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	public void shareImage(String filePath, String description, String title) {
		if (isWeChatInstalled()) {
			File file = new File(filePath);
			// A missing file shows a toast instead of sending anything.
			if (file.exists()) {
				WXImageObject imgObj = new WXImageObject();
				imgObj.setImagePath(filePath);

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				msg.description = description;
				msg.title = title;

				// A file that doesn't decode is shared without a thumbnail.
				Bitmap bmp = BitmapFactory.decodeFile(filePath);
				if (bmp != null) {
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
					msg.thumbData = bitmapToBytes(thumbBmp, true);
				}

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = createTransaction("img");
				req.message = msg;
				req.scene = shareToSession ? SendMessageToWX.Req.WXSceneSession
						: SendMessageToWX.Req.WXSceneTimeline;

				api.sendReq(req);
			} else {
				Toast.makeText(appContext, "文件不存在", Toast.LENGTH_LONG).show();
			}
		} else {
			showNotInstalledToast();
		}
	}

	public void shareRemoteImage(String imagePath, String description,
			String title) {
		if (isWeChatInstalled()) {
			try {
				WXImageObject imgObj = new WXImageObject();
				imgObj.imageUrl = imagePath;

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				msg.description = description;
				msg.title = title;

				// The image is downloaded in the calling thread only to build the thumbnail; the
				// message itself carries the URL.
				InputStream in = new URL(imagePath).openStream();
				Bitmap remoteImg;
				try {
					remoteImg = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}

				// Any exception from downloading, decoding or scaling is printed in the catch
				// below, and nothing is sent.
				Bitmap smallerImg = Bitmap.createScaledBitmap(remoteImg, 100,
						100, true);
				msg.thumbData = bitmapToBytes(smallerImg, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = createTransaction("img");
				req.message = msg;
				req.scene = shareToSession ? SendMessageToWX.Req.WXSceneSession
						: SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
			} catch (Exception e) {
			e.printStackTrace();
			}
		} else {
			showNotInstalledToast();
		}
	}
}
