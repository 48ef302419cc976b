/*
 * Lazily created singleton that forwards image display and load calls to ImageManager, filling in
 * defaults where the caller gives none.
 */
package com.ixravex.app.image;

import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

public class ImageHelper {

    private static volatile ImageHelper instance = null;

    private ImageHelper() {
    }

    public static ImageHelper getInstance() {
        if (instance == null) {
            synchronized (ImageHelper.class) {
                if (instance == null) {
                    instance = new ImageHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Passes 0 as the default image, which Volley's listener treats as no placeholder.
     */
    public void display(String url, ImageView v) {
        display(url, v, 0);
    }

    public void display(String url, ImageView v, int defaultImage) {
        ImageManager.getInstance().display(url, v, defaultImage);
    }

    /**
     * Goes straight to Volley's ImageLoader with a maximum width and height, so ImageManager's
     * file URL decode path is not used. An error image of 0 leaves the view unchanged on failure.
     */
    public void displayWithPlaceholder(String url, ImageView v, int defaultImage, int width,
            int height) {
        final ImageLoader.ImageListener listener = ImageLoader.getImageListener(v, defaultImage, 0);
        ImageManager.getInstance().getImageLoader()
                .get(url, listener, width, height);
    }

    public void load(String url, ImageLoader.ImageListener listener) {
        ImageManager.getInstance().load(url, listener);
    }

}
