/*
 * Routes image URLs to one of three sources. http URLs go through Volley's ImageLoader, file URLs
 * are decoded from disk by BitmapDecodeTask, and anything else just gets the default image through
 * the listener. Decoded bitmaps live in a BitmapLruCache that the ImageLoader shares, keyed by
 * hash strings from buildKey. init must run before display, load or storeBitmap, since they use
 * the memoryCache, imageLoader and cacheDir it creates.
 */
package com.ixravex.app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixravex.app.Activity.MyApplication;

import java.io.File;

public class ImageManager {

    public enum CacheType {
        DISK,
        MEMORY
    }

    private ImageLoader.ImageCache memoryCache;
    private File cacheDir;
    private ImageLoader imageLoader;
    private static ImageManager instance;

    public static ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    /**
     * Mixes the requested size into the key, so each size of one URL gets its own cache entry, and
     * returns the decimal hashCode of the combined string. Example: "a.png" at 0x0 hashes
     * "#W0#H0a.png".
     */
    private static String buildKey(String url, int requestWidth, int requestHeight) {
        StringBuilder sb = new StringBuilder(url.length() + 12);
        sb.append("#W").append(requestWidth).append("#H").append(requestHeight);
        sb.append(url);
        return String.valueOf(sb.toString().hashCode());
    }

    /**
     * Names a cache file after the hash codes of the URL's two halves joined as decimal strings.
     * For odd lengths the second half takes the extra character. Example: "abcd" splits into "ab"
     * (97*31+98 = 3105) and "cd" (99*31+100 = 3169), giving "31053169".
     */
    private String diskFileName(String url) {
        int middle = url.length() / 2;
        String part1 = url.substring(0, middle);
        String part2 = url.substring(middle);

        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(part1.hashCode()));
        sb.append(String.valueOf(part2.hashCode()));
        return sb.toString();
    }


    /**
     * First answers the listener at once with the cached bitmap, or with an empty container so
     * Volley's listener shows the default image. On a miss, a decode task already attached to the
     * view is cancelled unless its hashed URL equals this key, in which case it is left to finish.
     * A new task is then started for the cache file. Its listener ignores errors, so the default
     * image stays if the decode fails.
     */
    private void loadNetworkImage(String url, final ImageView view, int defaultImage,
            int errorImage) {

        final ImageLoader.ImageListener listener = ImageLoader.getImageListener(view, defaultImage, errorImage);
        String bitmapKey = buildKey(url, 0, 0);
        Bitmap bitmap = memoryCache.getBitmap(bitmapKey);

        if (bitmap != null) {
            ImageLoader.ImageContainer container = imageLoader.new ImageContainer(bitmap, url, null,
                    null);
            listener.onResponse(container, true);
            return;
        } else {
            ImageLoader.ImageContainer container = imageLoader.new ImageContainer(null, url, null,
                    null);
            listener.onResponse(container, true);
            BitmapDecodeTask cacheTask = (BitmapDecodeTask) view
                    .getTag();
            if (cacheTask != null) {
                String oldUrl = cacheTask.getUrl();
                String newUrlMd5 = hashName(oldUrl);
                if (!bitmapKey.equals(newUrlMd5)) {
                    cacheTask.cancel(true);
                } else {
                    return;
                }
            }
        }

        File file = getCacheFile(url);
        BitmapDecodeTask cacheTask = new BitmapDecodeTask(file, url,
                new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onResponse(final ImageLoader.ImageContainer response, boolean immediate) {
                        // deliverBitmap passes immediate as true, so the result is reposted to the
                        // view's message queue and handled again with false before the bitmap is
                        // set.
                        if (immediate) {
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    onResponse(response, false);
                                }
                            });
                            return;
                        }
                        Bitmap bitmap = response.getBitmap();
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                            view.requestLayout();
                        }
                    }
                }, 0, 0);

        // The view's tag holds its current decode task, so a later call for the same view can find
        // that task and cancel it.
        view.setTag(cacheTask);
        cacheTask.execute();


    }

    private String hashName(String url) {
        return String.valueOf(url.hashCode());
    }

    public File getCacheFile(String url) {
        File f;
        if (url.startsWith("file")) {
            f = new File(url.substring(7));
        } else {
            f = new File(cacheDir, diskFileName(url));
        }
        return f;
    }

    public void init(Context context,
            String uniqueName,
            int cacheSize,
            Bitmap.CompressFormat compressFormat,
            int quality,
            CacheType cacheType) {


        // DISK also builds the memory cache, because ImageLoader and the decode paths read it.
        switch (cacheType) {
            case DISK:
                memoryCache = new BitmapLruCache(cacheSize);
                break;
            case MEMORY:
                memoryCache = new BitmapLruCache(cacheSize);
                break;
            default:
                memoryCache = new BitmapLruCache(cacheSize);
                break;
        }
        // The directory is created if it is missing, since file names from getCacheFile and
        // Volley's disk cache both point into it.
        cacheDir = MyApplication.getInstance().getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // cacheDir is assigned before this call, so if HttpManager is created here, its queue's
        // disk cache already has a directory.
        imageLoader = new ImageLoader(
                HttpManager.getInstance().getRequestQueue(), memoryCache);
    }


    /**
     * A null memoryCache, meaning init has not run, shows up as an IllegalStateException instead
     * of a NullPointerException.
     */
    public void storeBitmap(String url, Bitmap bitmap) {
        try {
            memoryCache.putBitmap(buildKey(url, 0, 0), bitmap);
        } catch (NullPointerException e) {
            throw new IllegalStateException("Disk Cache Not initialized");
        }
    }

    public void display(String url, ImageView imageView, int defaultResourceId) {
        display(url, imageView, defaultResourceId, defaultResourceId);
    }

    public void display(String url, ImageView v, int defaultImage, int errorImage) {
        if (v instanceof NetworkImageView) {
            NetworkImageView imageView = (NetworkImageView) v;
            imageView.setImageUrl(url,
                    imageLoader);
            imageView.setDefaultImageResId(defaultImage);
            imageView.setErrorImageResId(errorImage);

            // Only local file URLs go on to the cached decode path.
            if (url == null || !url.startsWith("file:"))
                return;
        } else {
            final ImageLoader.ImageListener listener = ImageLoader.getImageListener(v, defaultImage, errorImage);

            if (TextUtils.isEmpty(url) || !url.startsWith("file://")) {
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    imageLoader.get(url, listener);
                } else {
                    ImageLoader.ImageContainer container = imageLoader.new ImageContainer(null, url,
                            null,
                            null);
                    listener.onResponse(container, true);
                }
                return;
            }
        }

        loadNetworkImage(url, v, defaultImage, errorImage);
    }

    /**
     * http URLs go to Volley, and an empty URL gets an empty container. Other URLs are served from
     * the memory cache or, on a miss, decoded at full size by loadWithSize. A cached hit here
     * reports immediate as false, unlike loadWithSize.
     */
    public void load(String url, final ImageLoader.ImageListener listener) {
        if (url != null && url.startsWith("http")) {
            imageLoader.get(url, listener);
        } else {
            ImageLoader.ImageContainer container;
            if (TextUtils.isEmpty(url)) {
                container = imageLoader.new ImageContainer(null, url, null, null);
            } else {
                String bitmapKey = buildKey(url, 0, 0);
                Bitmap bitmap = memoryCache.getBitmap(bitmapKey);
                if (bitmap == null) {
                    loadWithSize(url, listener, 0, 0);
                    return;
                }
                container = imageLoader.new ImageContainer(bitmap, url, null, null);
            }
            listener.onResponse(container, false);
        }
    }

    /**
     * Looks up and decodes under a key that includes the requested size. The task receives
     * bitmapKey rather than the URL as its url argument, and getCacheFile decides which file it
     * reads.
     */
    public void loadWithSize(String url, final ImageLoader.ImageListener listener, int requestWidth,
            int requestHeight) {
        String bitmapKey = buildKey(url, requestWidth, requestHeight);
        Bitmap bitmap = memoryCache.getBitmap(bitmapKey);
        if (bitmap != null) {
            ImageLoader.ImageContainer container = imageLoader.new ImageContainer(bitmap, url, null,
                    null);
            listener.onResponse(container, true);
            return;
        }
        File file = getCacheFile(url);
        if (file != null) {
            BitmapDecodeTask cacheTask = new BitmapDecodeTask(file, bitmapKey, listener,
                    requestWidth,
                    requestHeight);
            cacheTask.execute();
        } else {
            ImageLoader.ImageContainer container = imageLoader.new ImageContainer(null, url, null,
                    null);
            listener.onResponse(container, false);
        }
    }

    public File getCacheDir2() {
        return cacheDir;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }


}
