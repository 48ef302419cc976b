package com.ixravex.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files and reads scaled-down copies of image files.
 */
public class BitmapSaver {
	private static final int MAX_SIDE = 1280;

	/** Saves the bitmap as a PNG at path. */
	public static void save(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * Decodes the file at path, sampled down by a power of two while both sides stay at least
	 * width x height. Null when the file is not an image.
	 */
	public static Bitmap decodeSampled(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Writes a JPEG copy of the image at srcPath to dstPath, its longer side at most 1280 pixels.
	 * Returns dstPath, or "" when the source can't be read or the copy can't be written.
	 */
	public static String compressToFile(String srcPath, String dstPath) {
		if (StringUtils.isBlank(srcPath)) {
			return "";
		}
		Bitmap bitmap = decodeSampled(srcPath, MAX_SIDE / 2, MAX_SIDE / 2);
		if (bitmap == null) {
			return "";
		}
		float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		try {
			FileOutputStream out = new FileOutputStream(dstPath);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
			return dstPath;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
