/*
 * Keeps analytics events as one JSON object per line in an app-private file, appended by
 * writeEvent and read back whole by readEvents. StatManager writes events through it, reads the
 * whole file for an upload and deletes it after a successful send; trimCache caps its size. Every
 * method is static and the only shared state is the fixed file name, so callers must serialize
 * access themselves.
 */
package com.ixravex.app.stat;

import android.content.Context;
import android.text.TextUtils;

import com.ixravex.app.stat.model.ClientTimeEvent;
import com.ixravex.app.stat.model.CrashEvent;
import com.ixravex.app.stat.model.CustomEvent;
import com.ixravex.app.stat.model.PageEvent;
import com.ixravex.app.stat.model.SessionEvent;
import com.ixravex.app.stat.util.StatLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StatCache {
	
	private static final String FILE_NAME = "octinn_stat_cache.db";

	/**
	 * Drops the whole file rather than shortening it, so all unsent events go once it passes
	 * maxByte; e.g. with 262144, a 300000-byte file is deleted. A missing file has length 0 and is
	 * left alone.
	 */
	public static void trimCache(Context context, int maxByte) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		StatLog.error("delete _-------------------filesize:" + file.length());
		if (file.exists() && file.length() > maxByte) {
			StatLog.error("delete _-----------------------> file");
			file.delete();
		}
	}

	public static boolean deleteCache(Context context) {
		return context.deleteFile(FILE_NAME);
	}

	/**
	 * Append mode makes each call add one line, and the newline is what lets readEvents split
	 * records. Returns false on any IOException, and the finally closes the stream even if the
	 * writer's close was never reached.
	 */
	public static boolean writeFile(Context context, String filename, String res) {
		OutputStream os = null;
		try {
			os = context.openFileOutput(filename, Context.MODE_APPEND);
			BufferedWriter bfw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			bfw.write(res);
			bfw.newLine();
			bfw.flush();
			bfw.close();
		} catch (IOException e) {
			StatLog.error("--->write line failed, e:" + e.getMessage());
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	public static boolean writeEvent(Context context, JSONObject obj) {
		return writeFile(context, FILE_NAME, obj.toString());
	}

	public static boolean hasCache(Context context) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		return file.exists();
	}

	/**
	 * Each non-empty line must parse as an object holding an int type and a data object, or it is
	 * logged and skipped. Type 1 adds device info into data, and types 2, 3, 4 and 6 hand data to
	 * that event's fromJson. The original object is then added. A missing or unreadable file
	 * returns whatever was gathered before the failure.
	 */
	public static JSONArray readEvents(Context context) {
		JSONArray jsonArray = new JSONArray();
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(FILE_NAME);
			BufferedReader bfr = new BufferedReader(new InputStreamReader(fis, Charset.forName("UTF-8")));
			String line = null;
			while ((line = bfr.readLine()) != null) {
				if (TextUtils.isEmpty(line)) {
					continue;
				}
				try {
					JSONObject obj = new JSONObject(line);
					JSONObject data = obj.getJSONObject("data");
					int type = obj.getInt("type");
					// event type codes as written by the events' toJson
					switch (type) {
						case 1:
							ClientTimeEvent.addDeviceInfo(data);
							break;
						case 2:
							SessionEvent.fromJson(data);
							break;
						case 3:
							PageEvent.fromJson(data);
							break;
						case 4:
							CrashEvent.fromJson(data);
							break;
						case 6:
							CustomEvent.fromJson(data);
							break;
						default:
							break;
					}
					jsonArray.put(obj);
				} catch (JSONException e) {
					StatLog.error("parse line failed:" + line + e.getMessage());
				}
			}
			bfr.close();
		} catch (Exception e0) {
			// unreadable cache: return whatever was read so far
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e1) {
				}
			}
		}
		return jsonArray;
	}
	
}
