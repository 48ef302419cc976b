/*
 * Base pager adapter for a gallery of string items, where each page object is its own view and is
 * removed from the container on destroy. It keeps no saved state. Whenever a different page
 * becomes primary, it resets the zoom of the pager's current image and reports the new position to
 * the listener.
 */
package com.ixravex.app.Adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GalleryPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    protected final Context context;
    protected OnPageSelectedListener listener;
    protected final List<String> items;
    /**
     * Starts at -1 so that the first primary page, position 0 included, always counts as a change.
     */
    protected int currentPosition = -1;

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    public GalleryPagerAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(ViewGroup arg0) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void finishUpdate(ViewGroup arg0) {
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0.equals(arg1);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls setPrimaryItem repeatedly for the same page. This guard makes the reset
        // and the callback happen once per change.
        if (currentPosition == position) {
            return;
        }

        // The container must be a GalleryViewPager, or this cast throws.
        if (((GalleryViewPager) container).imageView != null) {
            ((GalleryViewPager) container).imageView.resetScale();
        }
        currentPosition = position;
        if (listener != null) {
            listener.onPageSelected(currentPosition);
        }

    }

}
