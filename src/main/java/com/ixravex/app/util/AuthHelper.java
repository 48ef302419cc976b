/*
 * Asks StoreApi for a token for a user name and reads access_token and openid out of each progress
 * update; neither value is stored or passed on by the code here.
 */
package com.ixravex.app.util;

import android.app.Activity;

import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;

public class AuthHelper {

	Activity activity;

	public AuthHelper(Activity activity) {

		this.activity = activity;
	}

	public void loadAccessToken(String userName, boolean enableLoading) {

		// Delegates with cache set to false.
		requestAccessToken(userName, enableLoading, false);
	}

	public void requestAccessToken(final String userName,
			final boolean enableLoading, final boolean cache) {

		StoreApi.getWeixinToken(userName, new Callback<RawJson>() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onProgress(int progress, RawJson data) {

				// Progress updates without data are ignored.
				if (data == null) {
					return;
				}

				String access_token = data.getValue("access_token");
				String openid = data.getValue("openid");
				if (!StringUtils.isBlank(access_token) && StringUtils.isBlank(openid)) {

				}
			}

			@Override
			public void onComplete(ApiException exception) {

			}

		});
	}
}
