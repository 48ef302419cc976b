/*
 * A WebView that is configured once at construction with JavaScript, DOM storage, database, app
 * cache, cookies and overview-mode loading. It records the last URL passed to loadUrl and reports
 * a progress value set from outside, in place of the WebView's own. Touch handling turns built-in
 * zoom on only while a touch-down finds more than one pointer, and turns it off again on any
 * pointer lifting. A stored TouchCallback, if present, runs once on the next touch event.
 */
package com.ixravex.app.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    private String url;

    private boolean zoomEnabled = false;

    private TouchCallback touchCallback;

    /**
     * Starts at 100 and changes only through setProgress.
     */
    private int progress = 100;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    /**
     * Runs from the constructor; zoom support enabled here is switched off again by the first
     * single-pointer touch.
     */
    public void initSettings() {
        requestFocus();
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        CookieManager.getInstance().setAcceptCookie(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(false);
        setLongClickable(true);
        setScrollbarFadingEnabled(true);
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Only loadUrl(String) on this class updates the value, so pages reached by navigation inside
     * the page are not reflected.
     */
    public String getLoadedUrl() {
        return url;
    }

    /**
     * Returns the stored value, not the page's real load progress.
     */
    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public void loadUrl(String url) {
        this.url = url;
        super.loadUrl(url);
    }


    private int lastScrollY;

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        int dy = scrollY - lastScrollY;
        lastScrollY = scrollY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Raw action values are matched, so the indexed pointer variants are listed explicitly,
        // and a down of a fourth or later pointer matches no case. For example, a second finger
        // gives ACTION_POINTER_2_DOWN with a pointer count of 2, which enables zoom for the pinch.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
            case MotionEvent.ACTION_POINTER_3_DOWN:
                int pointerCount = e.getPointerCount();
                if (pointerCount > 1) {
                    getSettings().setBuiltInZoomControls(true);
                    getSettings().setSupportZoom(true);
                } else {
                    getSettings().setBuiltInZoomControls(false);
                    getSettings().setSupportZoom(false);
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_3_UP:
                // Zoom is disabled when any pointer lifts, even if two fingers remain down.
                getSettings().setBuiltInZoomControls(false);
                getSettings().setSupportZoom(false);
                break;
        }
        // This runs for every action, including down and move, and the callback is cleared so that
        // it fires only once.
        if (touchCallback != null) {
            touchCallback.onTouchEnd();
            touchCallback = null;
        }
        return super.onTouchEvent(e);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public interface TouchCallback {
        void onTouchEnd();
    }
}
