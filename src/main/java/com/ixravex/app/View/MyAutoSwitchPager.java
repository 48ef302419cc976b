/*
 * A looping banner pager whose adapter carries a copy page at each end. When scrolling goes idle
 * on position 0 or count - 1, it jumps without animation to the matching real page, count - 2 or
 * 1. A Handler message chain advances one page per interval in the chosen direction, and touch
 * pauses that chain and resumes it only if it was running. At construction, ViewPager's private
 * scroller is swapped by reflection for a FixedSpeedScroller whose duration can be scaled, and the
 * page-change listener also rebuilds dots for the real pages.
 */
package com.ixravex.app.View;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixravex.app.R;
import com.ixravex.app.util.AppUtils;

import java.lang.reflect.Field;

public class MyAutoSwitchPager extends ViewPager {
    private LinearLayout indicator2;
    /**
     * Last position passed to onPageSelected; the idle handler reads it to decide whether a copy
     * page must be swapped for a real one.
     */
    private int currentPosition;

    private Handler handler;
    private long interval = 4000; //自动轮播的轮播间隔
    /**
     * setDirection accepts any int; getDirection and scrollToNext treat every value other than 0
     * as forward.
     */
    private int direction = 1; //自动轮播的轮播方向(0=>左,1=>右)

    /**
     * When false, scrollToNext stops at either end instead of wrapping.
     */
    private boolean cycle = true;

    private boolean stopScrollWhenTouch = true; //手指按下时停止自动轮播
    private int slideBorderMode = 0;
    private boolean borderAnimation = true; //当切换到边界时，页面的滑动是否需要平滑地切换  true=>允许

    /**
     * 当前是否处于自动轮播状态
     */
    private boolean autoScrolling = false;

    /**
     * 手指按下，停止了轮播后，是否再手指抬起时，再轮播（该字段的改变由程序内部完成，外部不能设置）
     */
    private boolean resumeAfterTouch = false;

    private float startX = 0;
    private float startY = 0;

    private FixedSpeedScroller scroller = null;


    /**
     *
     * @param context 上下文
     */
    public MyAutoSwitchPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    /**
     * Clearing pending ticks first keeps at most one queued, so a restart never runs a second
     * chain.
     */
    private void scheduleNext(long delayInMillies) {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delayInMillies);
    }
    private int pendingPosition = 0;
    private void init() {
        handler = new AutoSwitchHandler();
        initScroller();
        // setOnPageChangeListener holds a single listener, so a later call to it would replace
        // this one, dropping both the dots and the end-copy swap.
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position)
            {
                currentPosition = position;
                int count = getAdapter().getCount();

                if (position > count)
                {
                    return;

                }
                if (indicator2!=null ) {
                    indicator2.removeAllViews();
                    //设置小原点（要在控件已经加入到主布局后调用）
                    if (count > 2) {
                        // Dots cover positions 1 to count - 2, skipping both copies; with 5 items
                        // there are 3 dots, and landing on position 2 selects the second.
                        for (int i = 1; i <= getAdapter().getCount()-2; i++) {
                            ImageView imageView = new ImageView(getContext());
                            imageView.setBackgroundResource(i == position ? R.drawable.circle_indicator_selected : R.drawable.circle_indicator_normal);//小原点
                            int size = AppUtils.dpToPx(getContext(), 5);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);//点的大小
                            params.leftMargin = size;
                            imageView.setLayoutParams(params);

                            final ImageView finalImageView = imageView;
                            // Each add is posted, so it runs on a later pass of the view's message
                            // queue, after the removeAllViews above.
                            indicator2.post(new Runnable() {
                                @Override
                                public void run() {
                                    indicator2.addView(finalImageView);
                                }
                            });

                        }
                    } else if (indicator2 != null) {
                        indicator2.setVisibility(GONE);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {}

            @Override
            public void onPageScrollStateChanged(int state)
            {
                if(state == 0)//当页面不滑动时
                {

                    // With 5 items, settling on 4 shows page 1 and settling on 0 shows page 3, so
                    // swiping can continue either way.
                    if (currentPosition==getAdapter().getCount()-1){
                        setCurrentItem(1,false); //替换1复制的Item就更换为真实的Item
                    }else if (currentPosition==0){
                        setCurrentItem(getAdapter().getCount()-2,false);
                    }
                }
            }
        });

    }
    /**
     * Reads ViewPager's private mScroller and static sInterpolator fields by name, and the new
     * scroller reuses that interpolator. If either lookup fails, the exception is only printed,
     * the stock scroller stays in place, and scroller remains null.
     */
    private void initScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            scroller = new FixedSpeedScroller(getContext(),(Interpolator)interpolatorField.get(null) );
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);

    }

    /**
     * 获取自动轮播的轮播方向
     */
    public int getDirection() {
        return (direction == 0 ? 0 : 1);
    }

    public long getInterval() {
        return interval;
    }

    /**
     * 获取限制边界滑动的模式
     */
    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    /**
     * 开始自动轮播
     */
    public void startAutoScroll() {
        // The flag lets onTouchEvent record whether to resume after a touch.
        autoScrolling = true;
        scheduleNext(interval);
    }

    /**
     * 停止自动轮播
     */
    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeMessages(0);
    }

    /**
     * 滚动到下一个Item
     */
    public void scrollToNext() {
        // Steps forward, or back when direction is 0. Past either end it wraps if cycle is set,
        // animated per borderAnimation, and otherwise does nothing; inner steps always animate.
        // Forward from 4 with 5 items gives 5, which equals count and becomes 0.
        PagerAdapter mFragmentStatePagerAdapter = getAdapter();
        int nextPosition = this.getCurrentItem();
        if (mFragmentStatePagerAdapter != null) {
            int count = mFragmentStatePagerAdapter.getCount();

            if (count > 1) {
                nextPosition = (direction == 0 ? nextPosition - 1 : nextPosition + 1);

                if (nextPosition < 0) {
                    if (cycle) nextPosition = count - 1;
                    else return;
                } else if (nextPosition == count) {
                    if (cycle) nextPosition = 0;
                    else return;
                } else {
                    this.setCurrentItem(nextPosition, true);
                    return;
                }

                this.setCurrentItem(nextPosition, borderAnimation);
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(stopScrollWhenTouch)
        {
            // DOWN always pauses, but MOVE pauses only while auto-scrolling. resumeAfterTouch
            // tells ACTION_UP or ACTION_CANCEL to restart.
            if (ev.getAction() == ev.ACTION_DOWN || (ev.getAction() == ev.ACTION_MOVE && this.autoScrolling)) {
                this.resumeAfterTouch = this.autoScrolling;
                stopAutoScroll(); //手指按下或移动，停止滚动
            } else if (ev.getAction() == ev.ACTION_UP || ev.getAction() == ev.ACTION_CANCEL) {
                if (resumeAfterTouch) { //曾经手指按下时停止了滚动
                    startAutoScroll(); //手指离开，开始滚动
                }
            }
        }

        return super.onTouchEvent(ev);
    }


    public void setBorderAnimation(boolean value) {
        borderAnimation = value;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setIndicator(LinearLayout indicator2) {
        this.indicator2 = indicator2;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }


    /**
     * 设置滚动时长系数
     */
    public void setScrollDurationFactor(double scrollDurationFactor) {
        // Needs the scroller that initScroller installs; if that reflection failed, scroller is
        // null here.
        scroller.setScrollDurationFactor(scrollDurationFactor);

    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    /**
     * Bound to the constructing thread's Looper. Each what-0 message scrolls one page and queues
     * the next after interval, so a changed interval applies from the following tick.
     */
    private class AutoSwitchHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                scrollToNext(); //轮播时调用的
                scheduleNext(interval); //调用下一次轮播
            }
        }
    }
}
