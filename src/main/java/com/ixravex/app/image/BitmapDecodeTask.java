/*
 * Reads an image file on a background thread, decodes it either at full size or shrunk to fit a
 * requested box, and hands the result to a Volley ImageListener on the main thread. execute()
 * leads to doInBackground, which calls readAndDecode. readAndDecode pulls the bytes through
 * openStream and passes them to decodeBytes, where calculateTargetSize and calculateSampleSize
 * work out the output size. onPostExecute passes the Bitmap to deliverBitmap, which reports null
 * as an error and otherwise caches the bitmap through the ImageManager singleton before answering
 * the listener, so ImageManager must be initialised first.
 */
package com.ixravex.app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecodeTask extends AsyncTask {

    /**
     * Bounding box in pixels. A 0 side puts no limit on that side, and 0 for both makes
     * decodeBytes skip resizing altogether.
     */
    private int requestWidth;
    private int requestHeight;
    private String url = null;
    private File file = null;
    private ImageLoader.ImageListener listener;


    public BitmapDecodeTask(File file, String url, ImageLoader.ImageListener listener,
            int requestWidth, int requestHeight) {
        this.file = file;
        this.url = url;
        this.listener = listener;
        this.requestWidth = requestWidth;
        this.requestHeight = requestHeight;
    }

    /**
     * Returns the largest power of two that does not exceed the smaller of the two
     * source-to-target ratios, which is the form inSampleSize takes, so the decoded image stays at
     * least as large as the target on both sides. Example: 4000x3000 to 1000x750 gives ratios 4
     * and 4, and the loop doubles 1 to 2 to 4, then stops because 8 > 4.
     */
    static int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
        final double heightRatio = height / (double) reqHeight;
        final double widthRatio = width / (double) reqWidth;
        final double sampleSize = Math.min(heightRatio, widthRatio);
        float sample = 1;
        while (sample * 2 <= sampleSize) {
            sample = sample * 2;
        }
        return (int) sample;
    }


    /**
     * With no requested size, it decodes once in RGB_565, which takes half the memory of
     * ARGB_8888. Otherwise it decodes in three steps: read only the bounds, subsample by a power
     * of two, then scale exactly if the subsampled image is still larger than the target.
     */
    private Bitmap decodeBytes(byte[] data) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        if (requestWidth == 0 && requestHeight == 0) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeByteArray(data, 0,
                    data.length, options);
        } else {
            // The bounds-only pass fills outWidth and outHeight without allocating pixels, so the
            // sizes can be worked out before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0,
                    data.length, options);
            int actualWidth = options.outWidth;
            int actualHeight = options.outHeight;

            int desiredWidth = calculateTargetSize(requestWidth,
                    requestHeight, actualWidth,
                    actualHeight);
            int desiredHeight = calculateTargetSize(requestHeight,
                    requestWidth, actualHeight,
                    actualWidth);

            options.inJustDecodeBounds = false;

            options.inSampleSize = calculateSampleSize(actualWidth, actualHeight,
                    desiredWidth, desiredHeight);

            bitmap = BitmapFactory.decodeByteArray(data, 0,
                    data.length, options);
            if (bitmap != null) {
                // inSampleSize only reduces by powers of two, so the result can still be larger
                // than the target. The exact resize covers that, and the larger bitmap is recycled
                // at once to free its memory.
                if (bitmap.getWidth() > desiredWidth
                        || bitmap.getHeight() > desiredHeight) {
                    Bitmap imageScalledBitmap = Bitmap.createScaledBitmap(bitmap,
                            desiredWidth, desiredHeight, true);
                    bitmap.recycle();
                    bitmap = imageScalledBitmap;
                }

            }
        }
        return bitmap;
    }

    /**
     * Computes one side of the output. Its arguments are, in order, this side's request, the other
     * side's request, this side's actual size and the other side's actual size, which is how
     * decodeBytes passes them. With both requests set, it fits the image inside the box and keeps
     * its aspect ratio. Example: fitting 4000x3000 into 1000x1000 gives width 1000, because
     * 1000*3000/4000 = 750 fits; for height, 1000*4000/3000 ≈ 1333 exceeds 1000, so height becomes
     * (int)(1000/1.333) = 750.
     */
    private static int calculateTargetSize(int requestWidth1,
            int source, int actualSource, int requestHeight1) {
        int target;
        if (requestWidth1 == 0 && source == 0) {
            target = actualSource;
        } else if (requestWidth1 == 0) {
            // Only the other side is requested, so this side follows the aspect ratio. Example: a
            // height request of 500 on a 4000x3000 image gives width 4000*500/3000 = 666.
            double scalingFactor = (source / (double) requestHeight1);
            target = (int) (actualSource * scalingFactor);
        } else if (source == 0) {
            // When the other side is unlimited, this side's request is taken as it is, even if it
            // is larger than the image.
            target = requestWidth1;
        } else {
            double scalingFactor = (requestHeight1 / (double) actualSource);
            double scaledValue = requestWidth1 * scalingFactor;
            if (scaledValue > source) {
                target = (int) (source / scalingFactor);
            } else {
                target = requestWidth1;
            }
        }
        return target;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Object doInBackground(Object... params) {
        return readAndDecode();

    }

    /**
     * Copies the whole file into memory one byte at a time through the buffered stream, then
     * decodes the array. A missing file (FileNotFoundException is an IOException), a read error or
     * running out of memory each end with a logged stack trace and a null return. deliverBitmap
     * then turns that null into an error callback.
     */
    protected Bitmap readAndDecode(Void... params) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = openStream(file);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int current;
            while ((current = is.read()) != -1) {
                output.write(current);
            }
            byte[] data = output.toByteArray();
            output.close();
            bitmap = decodeBytes(data);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Protected, so a subclass can supply the bytes from another source. The buffer keeps the
     * single-byte reads in readAndDecode from each going to the file.
     */
    protected InputStream openStream(File file) throws FileNotFoundException {
        InputStream is = new BufferedInputStream(new FileInputStream(file));
        return is;
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverBitmap((Bitmap) result);
    }

    public String getUrl() {
        return url;
    }

    /**
     * Runs on the main thread from onPostExecute. On success the bitmap goes into the memory cache
     * under buildKey(url, 0, 0). It then reaches the listener with immediate set to true and an
     * empty request URL in the container.
     */
    protected void deliverBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            listener.onErrorResponse(new VolleyError(
                    "bitmap null"));
            return;
        }

        if (this.isCancelled()) {
            listener.onErrorResponse(new VolleyError("cancel "));
            return;
        }

        ImageManager.getInstance().storeBitmap(url,
                bitmap);
        ImageLoader.ImageContainer container = ImageManager.getInstance()
                .getImageLoader().new ImageContainer(bitmap, "", null, null);

        listener.onResponse(container, true);
    }
}
