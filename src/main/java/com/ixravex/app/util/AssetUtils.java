/*
 * Reads a named asset into a UTF-8 string and closes the stream in every case. If opening or
 * reading throws, it returns an empty string.
 */
package com.ixravex.app.util;

import android.content.Context;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class AssetUtils {
	public static String readAssetText(Context c, String name) {
		String text = "";
		InputStream in = null;
		try {
			in = c.getResources().getAssets().open(name);
			// The buffer is sized from available() and filled by one read call.
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			text = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return text;
	}
}
