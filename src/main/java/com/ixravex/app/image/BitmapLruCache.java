/*
 * Backs Volley's ImageLoader with an in-memory LRU map from cache key to Bitmap, weighing each
 * entry in kilobytes of pixel memory, so maxSize is a budget in kilobytes.
 */
package com.ixravex.app.image;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends androidx.collection.LruCache<String, Bitmap> implements
        ImageLoader.ImageCache {
    private final String tag = getClass().getSimpleName();


    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = get(url);
        if (bitmap == null) {
            Log.v(tag, url + "    ( ▼-▼ )");
        } else {
            Log.v(tag, url + "    (●'◡'●)");
        }
        return bitmap;
    }


    /**
     * Keeps the first bitmap stored for a key, so an existing entry is never replaced, though the
     * lookup refreshes its recency.
     */
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        Bitmap oldBitmap = getBitmap(url);
        if (oldBitmap == null) {
            put(url, bitmap);
        }
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Example: a 1000x750 ARGB_8888 bitmap has 4000 row bytes, so it weighs 4000*750/1024 =
        // 2929.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

}
