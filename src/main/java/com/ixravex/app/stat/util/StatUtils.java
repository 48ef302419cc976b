/*
 * Small helpers: one builds a local timestamp string and one gzip-compresses UTF-8 text into a
 * byte array.
 */
package com.ixravex.app.stat.util;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

@SuppressLint("SimpleDateFormat")
public class StatUtils {

    public static String getCurrentTime() {
        Date date = new Date();
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // uses a 24-hour clock with zero-padded fields in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static byte[] gzip(String str) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzo = null;
        try {
            gzo = new GZIPOutputStream(bos);
            gzo.write(str.getBytes("UTF-8"));
        } finally {
            if (null != gzo) {
                try {
                    gzo.close();
                } catch (IOException e) { }
            }
        }
        return bos.toByteArray();
    }
}
