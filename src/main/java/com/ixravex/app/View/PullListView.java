/*
 * A `ListView` with a pull-down header and a pull-up footer. While a finger moves, `onTouchEvent`
 * grows the header's visible height or the footer's bottom margin by the finger travel divided by
 * 1.8. On release, passing a threshold fires `onRefresh` or `onLoadMore` on the
 * `IXListViewListener`, and a `Scroller` animates the view back through `computeScroll`. The list
 * registers itself as its own scroll listener, forwards events to the caller's listener, and also
 * reports internal pulls to a `PullScrollListener`. Callers end a refresh or load with
 * `stopRefresh` or `stopLoadMore`, which clear the busy flags that block repeat triggers.
 */
package com.ixravex.app.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.ixravex.app.R;

import me.maxwin.view.IXListViewListener;
import me.maxwin.view.XListViewFooter;
import me.maxwin.view.XListViewHeader;

public class PullListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * A value of -1 means no gesture is being tracked. `onTouchEvent` seeds it from the first
     * event it sees, even one that is not `ACTION_DOWN`.
     */
    private float lastY = -1; // save event y
    private Scroller scroller; // used for scroll back
    private OnScrollListener scrollListener; // user's scroll listener

    // the interface to trigger refresh and load more.
    private IXListViewListener footerListener;

    // header view content, use to adjust the header's height.
    private RelativeLayout headerContent;
    private TextView headerTime;

    // footer view
    private XListViewFooter footer;
    // is the footer is loading
    private boolean footerLoading;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    // is the header refreshing
    private boolean refreshing = false;

    private XListViewHeader header;
    private int headerHeight; // header view content's height
    private int totalItemCount; // we need to know the item count for load more.

    private boolean footerAdded = false;

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Adds the damped drag to the header's visible height. While idle, taller than the measured
     * content height means state 1 (release will refresh), otherwise state 0. `setSelection(0)`
     * keeps the list pinned to the top while the header grows.
     */
    private void updateHeaderHeight(float delta) {

        header.setVisiableHeight((int) delta + header.getVisiableHeight());

        // refresh
        if (pullRefreshEnabled && !refreshing) {
            if (header.getVisiableHeight() > headerHeight) {
                header.setState(1); // ready
            } else {
                header.setState(0); // normal
            }
        }
        setSelection(0); // scroll to top each time
    }

    // 0: scrolling back the header, 1: scrolling back the footer
    private int scrollTarget;


    /**
     * Sets up the scroller, the header view and the footer view.
     *
     * @param context
     */
    private void init(Context context) {
        // The decelerate interpolator makes the header or footer slow down as it settles back.
        scroller = new Scroller(context, new DecelerateInterpolator());
        // XListView need the scroll event, and it will dispatch the event to
        // user's listener (as a proxy).
        super.setOnScrollListener(this);

        // init header view
        header = new XListViewHeader(context);
        headerContent = (RelativeLayout) header
                .findViewById(R.id.xlistview_header_content);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        addHeaderView(header);

        // init footer view
        footer = new XListViewFooter(context);


        // init header height
        header.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Measured once, on the first global layout, and then the listener is
                        // removed. Until then `headerHeight` is 0, so any pull counts as past the
                        // threshold.
                        headerHeight = headerContent.getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    /**
     * @description Updates the margin of footer
     * @param delta 根据触屏时拖动的高度，当拖动距离足够时，更改footer的状态
     */
    private void updateFooterMargin(float delta) {
        // Fifty pixels of margin is the load-more threshold. For example, a margin of 30 plus a
        // delta of 25 gives 55, which moves the footer to state 1. The margin is applied even when
        // loading is disabled or busy.
        int oriMargin = footer.getBottomMargin();
        int newMargin = (oriMargin + (int) delta);
        if (pullLoadEnabled && !footerLoading) {
            if (newMargin > 50) { // 末尾处拉动到了足够触发加载更多的高度
                footer.setState(1);
            } else { // 末尾处没有拉动足够的距离，未满足加载更多的条件
                footer.setState(0);
            }
        }
        footer.setBottomMargin(newMargin);
    }

    /**
     * @description 通知外部的滑动，该滑动的来源是PullListView内部
     */
    private void notifyScroll() {
        // Only a `PullScrollListener` hears about header movement caused by this view itself. A
        // plain `OnScrollListener` gets only the forwarded list scroll events.
        if (scrollListener instanceof PullScrollListener)
            ((PullScrollListener) scrollListener).onPullScroll(this);
    }

    /**
     * Picks the settle height. At 0 there is nothing to do. While refreshing, the header keeps its
     * full content height: a shorter header stays put and a taller one shrinks to `headerHeight`.
     * Otherwise it collapses to 0. For example, height 180, `headerHeight` 120 and refreshing
     * scrolls by -60 over 400 ms.
     */
    private void resetHeader() {

        int height = header.getVisiableHeight();

        if (height == 0) return;

        if (refreshing && height <= headerHeight) return;

        int finalHeight = 0;
        if (refreshing && height > headerHeight) finalHeight = headerHeight;

        scrollTarget = 0;

        scroller.startScroll(0, height, 0, finalHeight - height, 400);
        invalidate();
    }

    /**
     * Animates a positive bottom margin back to zero. A zero or negative margin is left as it is.
     */
    private void resetFooter() {
        int bottomMargin = footer.getBottomMargin();
        if (bottomMargin > 0) {
            scrollTarget = 1;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    /**
     * `footerLoading` is set before the listener call, so the release check `!footerLoading`
     * blocks a second load until `stopLoadMore` runs.
     */
    private void startLoadMore() {
        footerLoading = true;
        footer.setState(2); // loading
        if (footerListener != null) {
            footerListener.onLoadMore();
        }
    }

    /**
     * With `refreshing` cleared, `resetHeader` now collapses the header to 0.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            resetHeader();
        }
    }


    /**
     * Only resets the flag and footer state; the margin is not animated here.
     */
    public void stopLoadMore() {
        if (footerLoading) {
            footerLoading = false;
            footer.setState(0);
        }
    }


    /**
     * On each animation frame, applies the scroller's current Y to whichever view `scrollTarget`
     * names. It keeps invalidating until the scroller finishes.
     */
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == 0) {
                header.setVisiableHeight(scroller.getCurrY());
            } else {
                footer.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();

            notifyScroll();
        }
        super.computeScroll();
    }


    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Kept for the "last row visible" checks. The count includes the header and footer views.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }


    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // `deltaY` is positive when the finger moves down. The header branch runs at the
                // top when the header is already open or the finger pulls down. Dividing by 1.8
                // damps the drag, so 90 px of travel adds 50 px of height.
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (getFirstVisiblePosition() == 0 // 下拉刷新
                        && (header.getVisiableHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / 1.8f);
                    notifyScroll();
                } else if (getLastVisiblePosition() == totalItemCount - 1 // 拖动到了最后一条
                        && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                    // The sign is flipped so an upward drag at the last row grows the footer
                    // margin.
                    updateFooterMargin(-deltaY / 1.8f);
                }
                break;
            // Up, cancel and any other action end the gesture. Refresh starts only if refresh is
            // enabled and the header was dragged past its measured height.
            default:
                lastY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (pullRefreshEnabled
                            && header.getVisiableHeight() > headerHeight) {
                        refreshing = true;
                        header.setState(2); // refreshing
                        if (footerListener != null) {
                            footerListener.onRefresh();
                        }
                    }
                    resetHeader();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    // invoke load more.
                    if (pullLoadEnabled && footer.getBottomMargin() > 50
                            && !footerLoading) {
                        startLoadMore();
                    }
                    resetFooter();
                }
                break;
        }

        // Always passed to `ListView` so ordinary scrolling still works alongside the pull
        // handling.
        return super.onTouchEvent(ev);
    }


    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the first adapter is set, so later adapter swaps do not
        // add it again.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer);
        }

        super.setAdapter(adapter);
    }

    /**
     * set last refresh time
     *
     * @param time
     */
    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void setOnScrollListener(OnScrollListener l) {
        // Stored for forwarding rather than passed to `super`, because `init` registered this view
        // as the real listener.
        scrollListener = l;
    }

    /**
     * enable or disable pull up load more feature.
     *
     * @param enable
     */
    public void setPullLoadEnable(boolean enable) {
        // Enabling clears any stale loading flag and shows the footer in state 0. A tap on the
        // footer then starts loading, the same as a pull.
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) { // disable, hide the content
            footer.hide();
            footer.setOnClickListener(null);
        } else {
            footerLoading = false;
            footer.show();
            footer.setState(0);
            // both "pull up" and "click" will invoke load more.
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });

        }
    }

    /**
     * enable or disable pull down refresh feature.
     *
     * @param enable
     */
    public void setPullRefreshEnable(boolean enable) {
        // Hides only the header content. Pulls still resize the header, but refresh cannot trigger
        // while this is false.
        pullRefreshEnabled = enable;
        if (!pullRefreshEnabled) { // disable, hide the content
            headerContent.setVisibility(View.INVISIBLE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        footerListener = l;
    }

    /**
     * 滑动监听，同时接收PullListView内部拉动引起的滑动通知
     */
    public interface PullScrollListener extends OnScrollListener {
        void onPullScroll(View v);
    }
}
