/*
 * Shows one gallery page as a frame that stacks a zoomable image and a centred spinner. setUrl
 * starts two loads through the shared ImageHelper, one for the thumbnail and one for the full
 * image, each with its own PageListener. Each listener moves its work onto the UI thread with
 * post. The shared fullShown flag lets the full image win whichever response arrives first.
 */
package com.ixravex.app.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixravex.app.image.ImageHelper;

/**
 * Gallery page: a zoomable image with a spinner. setUrl shows url+suffix (the thumbnail, usually
 * cached already) at once, then url+suffix2 (the full image) when it arrives.
 */
public class UrlTouchImageView extends FrameLayout {
    private TouchImageView imageView;
    private ProgressBar progressBar;
    /**
     * Set once the full image is on screen. It is read and written only inside posted runnables,
     * so only on the UI thread.
     */
    private boolean fullShown = false;

    public UrlTouchImageView(Context context) {
        super(context);
        imageView = new TouchImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        // Added after the image view so the spinner draws on top of it.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public TouchImageView getImageView() {
        return imageView;
    }

    public void setUrl(String url, String suffix, String suffix2) {
        // Both loads start at once and may answer in either order; PageListener's fullShown check
        // sorts that out.
        ImageHelper.getInstance().load(url + suffix, new PageListener(false));
        ImageHelper.getInstance().load(url + suffix2, new PageListener(true));
    }

    private class PageListener implements ImageLoader.ImageListener {
        private final boolean full;

        PageListener(boolean full) {
            this.full = full;
        }

        @Override
        public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Volley's ImageLoader can answer at once with a container that holds no
                    // bitmap yet; such a response is skipped.
                    Bitmap bitmap = response.getBitmap();
                    // A late thumbnail never replaces the full image.
                    if (bitmap == null || (!full && fullShown)) {
                        return;
                    }
                    // Only the full image hides the spinner; a thumbnail leaves it turning.
                    if (full) {
                        fullShown = true;
                        progressBar.setVisibility(GONE);
                    }
                    imageView.setImageBitmap(bitmap);
                }
            });
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed thumbnail load is ignored. A failed full load only stops the spinner,
            // leaving any thumbnail already shown.
            if (full) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(GONE);
                    }
                });
            }
        }
    }
}
