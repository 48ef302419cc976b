/*
 * Uploads images through StoreApi after making sure a usable upload token is at hand. A token
 * cached in AppPreferences is reused while it is valid; otherwise a new one is requested, saved
 * and then used. uploadImage ties its token to the logged-in user's uid and names the file with a
 * generated key. uploadImageFile instead uses a token stored under index 5 with scope "static",
 * and passes an empty key. Both end in postUploadRequest, which relays the upload result to the
 * caller and drops the stored token on a 401 reply. The caller's callback may be null everywhere.
 */
package com.ixravex.app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.parser.AccessToken;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.parser.UploadConfig;

import java.util.Random;

public class ImageUploader {

    public static void uploadImage(final Context context, final int imageType, final String fileName, final Callback<UploadConfig> callback) {
        // Both precondition failures report only through onComplete, without onStart, and then
        // stop.
        if (TextUtils.isEmpty(fileName)) {
            if (callback != null) {
                callback.onComplete(new ApiException("没文件"));
            }
            return;
        }
        if (!AppPreferences.isLoggedIn(context)) {
            if (callback != null) {
                callback.onComplete(new ApiException("没登录的用户。"));
            }
            return;
        }
        if (callback != null) {
            callback.onStart();
        }
        final String uid = AppPreferences.getUid(context);
        AccessToken u = AppPreferences.getDefaultUploadInfo(MyApplication.getInstance().getApplicationContext());
        // A token saved for another uid is treated like an invalid one, so switching accounts
        // forces a fresh token.
        if (!u.isValid() || !u.getScope().equals(uid)) {
            StoreApi.getUploadToken(new Callback<AccessToken>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int code, AccessToken token) {
                    // Stamping the uid as the scope before saving is what lets the check above
                    // accept this token on the next call.
                    token.setScope(uid);
                    AppPreferences.saveUploadInfo(
                            MyApplication.getInstance()
                                    .getApplicationContext(), token);
                    postUpload(context, token.getRefreshToken(),
                            token.getAccessToken(), generateFileName(imageType,
                                    uid, fileName), fileName, callback);
                }

                @Override
                public void onComplete(ApiException e) {
                    // Whatever the token request reports on completion is passed to the caller
                    // unchanged.
                    if (callback != null)
                        callback.onComplete(e);
                }
            });
        } else {
            postUpload(context, u.getRefreshToken(), u.getAccessToken(), generateFileName(imageType,
                    uid, fileName), fileName, callback);
        }
    }

    public static void uploadImageFile(final Context context, final String path, final Callback<UploadConfig> callback) {
        if (StringUtils.isBlank(path)) {
            if (callback != null) {
                callback.onComplete(new ApiException("文件路径不合法"));
            }
        } else {
            if (callback != null) {
                callback.onStart();
            }
            // Unlike uploadImage, this path checks neither the login state nor the uid scope.
            final AccessToken u = AppPreferences.getUploadInfo(
                    MyApplication.getInstance().getApplicationContext(), 5);
            if (!u.isValid()) {
                StoreApi.getUploadTokenByScope("static",
                        new Callback<AccessToken>() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onProgress(int code, AccessToken token) {
                                AppPreferences.saveUploadInfoFor(context,
                                        token, 5);
                                // Runs the whole method again with the token now saved, so the
                                // valid branch does the upload. On this path the caller's onStart
                                // runs a second time.
                                uploadImageFile(context, path, callback);
                            }

                            @Override
                            public void onComplete(ApiException e) {
                                if (callback != null) {
                                    // The token request's own error is replaced by a fixed
                                    // message.
                                    callback.onComplete(new ApiException("更新token出错"));

                                }
                            }
                        });
            } else {
                // An empty key is passed here instead of a generated file name.
                postUpload(context, u.getRefreshToken(), u.getAccessToken(), "",
                        path, callback);
            }
        }
    }

    public static void postUpload(Context context, String refreshToken, String accessToken, String key, String path, Callback<UploadConfig> callback) {
        // Same as postUploadRequest, with an empty type.
        postUploadRequest(context, refreshToken, accessToken, key, path, "", callback);
    }

    public static void postUploadRequest(final Context context, String refreshToken, String accessToken, String key, String path, String type, final Callback<UploadConfig> callback) {
        StoreApi.uploadAvatar(refreshToken, accessToken, key, path, type, new Callback<UploadConfig>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ApiException e) {
                if (callback != null) {
                    callback.onComplete(e);

                }

            }

            @Override
            public void onProgress(int code, UploadConfig response) {
                // A 401 drops the saved upload info, so the next upload fetches a new token, and
                // the caller gets an error instead of the response.
                if (code == 401) {
                    AppPreferences.clearUploadInfo(context);
                    if (callback != null) {
                        callback.onComplete(new ApiException("获取认证信息出错，请重试."));
                    }
                } else if (callback != null) {
                    callback.onProgress(code, response);
                }

            }
        });
    }

    /**
     * Builds a key made of the encoded uid, then "/", then an encoded "prefix_millis_random"
     * string, then the file's extension. imageType 0 to 4 picks the prefix letter.
     */
    private static String generateFileName(int imageType, String uid, String fileName) {
        StringBuilder bui = new StringBuilder();
        bui.append(Base64.encodeToString(uid.getBytes(), 11));
        bui.append("/");
        // A random suffix from 0 to 9999 keeps keys apart when two uploads fall in the same
        // millisecond.
        int r = new Random().nextInt(10000);
        if (imageType == 0) {
            bui.append(Base64.encodeToString(
                    new StringBuilder().append("s_")
                            .append(System.currentTimeMillis()).append("_")
                            .append(r).toString().getBytes(), 11));
        } else if (imageType == 1) {
            bui.append(Base64.encodeToString(
                    new StringBuilder().append("w_")
                            .append(System.currentTimeMillis()).append("_")
                            .append(r).toString().getBytes(), 11));
        } else if (imageType == 2) {
            bui.append(Base64.encodeToString(
                    new StringBuilder().append("c_")
                            .append(System.currentTimeMillis()).append("_")
                            .append(r).toString().getBytes(), 11));
        } else if (imageType == 3) {
            bui.append(Base64.encodeToString(
                    new StringBuilder().append("g_")
                            .append(System.currentTimeMillis()).append("_")
                            .append(r).toString().getBytes(), 11));
        } else if (imageType == 4) {
            bui.append(Base64.encodeToString(
                    new StringBuilder().append("h_")
                            .append(System.currentTimeMillis()).append("_")
                            .append(r).toString().getBytes(), 11));
        }
        // An imageType outside 0 to 4 adds no middle part, so the key is only the encoded uid, "/"
        // and the extension.
        try {
            // The extension keeps its dot: "a/b.png" gives ".png". With no dot, substring(-1)
            // throws, and ".jpg" is appended.
            bui.append(fileName.substring(fileName.lastIndexOf(".")));
        } catch (Exception e) {
            bui.append(".jpg");
        }
        return bui.toString();
    }
}
