/*
 * A pager whose adapter ends in one extra page that is never left showing: scrolling onto it snaps
 * back to the page before. Dragging a quarter page past that page fires a load-more callback once
 * per gesture. A Handler made on the constructing thread drives auto-advance, which touch-down or
 * move pauses and lift or cancel reschedules. A page-change listener keeps a row of dots in the
 * attached indicator in step with the current page, and it clears the load-more latch when
 * scrolling goes idle.
 */
package com.ixravex.app.View;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixravex.app.Adapter.ViewPagerAdapter;
import com.ixravex.app.R;
import com.ixravex.app.util.AppUtils;

public class LoadMoreViewPager extends ViewPager {
    public interface OnLoadMoreListener{
        public void onLoadMore();
    }
    private int screenWidth;
    private Handler handler;
    private LinearLayout indicator;
    private OnLoadMoreListener loadMoreListener;
    private long autoScrollInterval = 4000;//自动轮播的轮播间隔(如果有轮播的需求，可根据此字段修改)
    private boolean smoothScroll = true; //轮播时，是否有平滑滑动特效(默认有)
    private int scrollState = -1;

    /**
     * Removing pending what-0 messages first keeps at most one tick queued, so repeated starts
     * never stack into faster advancing.
     */
    private void scheduleNext(long delayInMillies) {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delayInMillies);
    }

    public LoadMoreViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    private void init() {
        // Each what-0 message advances one page and queues the next, forming a chain that runs
        // until stopAutoScroll removes the pending message.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what==0){
                    scrollToNext(); //轮播时调用的
                    scheduleNext(autoScrollInterval);//调用下一次轮播
                }
            }
        };

        addOnPageChangeListener(new OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                ViewPagerAdapter adapter = (ViewPagerAdapter) getAdapter();//获得这个ViewPager的adapter，用于得到被复制的Item总数
                if(adapter != null)
                {
                    int itemCount = adapter.getCount();

                    // With 5 items, reaching position 4 moves back to 3, so the extra last page is
                    // only ever seen mid-scroll.
                    if(position == itemCount - 1) //已经到了复制出来的Item了
                    {

                        setCurrentItem(itemCount - 2);  //那么此时moveToRealPosition
                    }
                    //设置小原点（要在控件已经加入到主布局后调用）
                    if(indicator!=null && itemCount>2){
                        indicator.removeAllViews();
                        for (int i=0;i<itemCount-1;i++){
                            ImageView imageView = new ImageView(getContext());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(getContext(),5),AppUtils.dpToPx(getContext(),5));//点的大小
                            params.leftMargin = AppUtils.dpToPx(getContext(),5);
                            imageView.setLayoutParams(params);
                            //当前index的原点选中
                            if (i==getCurrentItem()){
                                imageView.setBackgroundResource(R.drawable.circle_indicator_selected); //选中的点
                            }else{
                                imageView.setBackgroundResource(R.drawable.circle_indicator_normal); //没选中的点
                            }

                            indicator.addView(imageView);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Idle (0) clears loadingMore so that the next overscroll past the last real page
                // can fire onLoadMore again.
                scrollState = i;
                if(i==0){
                    loadingMore = false;
                }
            }
        });

    }

    /**
     * Next is current + 1, and landing on count - 1, the extra page, wraps to 0 using
     * smoothScroll, while other steps always animate. With 5 items, from 3 the next is 4, which
     * becomes 0.
     */
    public void scrollToNext() {
        PagerAdapter mFragmentStatePagerAdapter = getAdapter();
        int nextPosition = this.getCurrentItem();
        if (mFragmentStatePagerAdapter != null) {
            int count = mFragmentStatePagerAdapter.getCount();
            if (count > 1) {
                nextPosition = nextPosition + 1;
                if (nextPosition < 0) {
                    nextPosition = count - 1;
                } else if (nextPosition == count-1) {
                    nextPosition = 0;
                } else {
                    this.setCurrentItem(nextPosition, true);
                    return;
                }
                this.setCurrentItem(nextPosition, smoothScroll);
                return;
            }
        }
    }
    public void stopAutoScroll() {
        handler.removeMessages(0);
    }
    public void startAutoScroll() {
        scheduleNext(autoScrollInterval);
    }

    float touchStartX = 0;
    float touchStartY = 0;
    /**
     * Set when onLoadMore fires and cleared only when scrolling goes idle, so one overscroll
     * gesture triggers at most one load.
     */
    boolean loadingMore = false;
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        ViewPagerAdapter pagerAdapter = (ViewPagerAdapter) getAdapter();
        if (pagerAdapter!=null){
            int count = pagerAdapter.getCount();
            // The threshold is a quarter screen past the start of page count - 2; with 5 items and
            // width 1080 it is 3 * 1080 + 270 = 3510. While screenWidth is still 0 the threshold
            // is 0, so any positive offset passes.
            if (l>((count-2)*screenWidth+screenWidth/4) ){
                // Nothing happens while the finger drags. Once released, the pager snaps back to
                // count - 2 before the listener is called.
                if (scrollState != ViewPager.SCROLL_STATE_DRAGGING){
                    setCurrentItem(count-2);
                    if (loadMoreListener!=null && !loadingMore){
                        loadMoreListener.onLoadMore();
                        loadingMore = true;
                    }
                }
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ACTION_UP or ACTION_CANCEL always schedules the next tick, whether or not auto-scroll
        // was running before the touch.
        if (ev.getAction() == ev.ACTION_DOWN || ev.getAction() == ev.ACTION_MOVE) {
            stopAutoScroll(); //手指按下或移动，停止滚动
        } else if (ev.getAction() == ev.ACTION_UP || ev.getAction() == ev.ACTION_CANCEL) {
            startAutoScroll(); //手指离开，开始滚动
        }
        return super.onTouchEvent(ev);
    }

    public void setIndicator(LinearLayout indicator) {
        this.indicator = indicator;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        loadMoreListener = onLoadMoreListener;
    }
    /**
     * Page width in pixels for the overscroll threshold in onScrollChanged; each page is taken to
     * be this wide.
     */
    public void setScrrenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }
}
