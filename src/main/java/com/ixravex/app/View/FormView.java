/*
 * Draws a horizontally scrollable line chart of KeyValue2 items, parsing each value string with
 * Float.valueOf. Each item gets a column with a point placed by its value relative to the largest
 * value, a line to the next point, its key as a label near the bottom and its description above
 * the point. setData stores the list, recomputes the column width and the maximum, and resets the
 * scroll. onMeasure records the size and recomputes the column width. Horizontal drags scroll the
 * content by scrollBy, clamped to the content width, and ask an attached ViewPager not to
 * intercept.
 */
package com.ixravex.app.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.ixravex.app.model.KeyValue2;

import java.util.ArrayList;

public class FormView extends View {

    private Paint axisPaint;
    private Paint pointPaint;
    private Paint labelPaint;

    private Paint valuePaint;
    private ArrayList<KeyValue2> items = new ArrayList<>();
    private int valueTextSize = 30;
    private int topPadding = 25;
    private int bottomPadding = 5;
    private int leftPadding = 20;
    private int pointRadius = 12;

    private int columnWidth;
    /**
     * Mirrors the horizontal scroll applied by touches; setData resets it to 0 along with the real
     * scroll position.
     */
    private int scrollOffset;

    private float lastTouchX;
    private Scroller scroller;
    /**
     * Largest parsed value, or 0 when every value is 0 or below.
     */
    private float maxValue;
    private ViewPager viewPager;

    private int viewWidth;
    private int viewHeight;

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Maps value linearly from getBottomCoord (0) to getTopYCoord (max). With bottom 400, top 100,
     * value 50 and max 200: 400 − 300·50/200 = 325. A max of 0 returns the bottom coordinate to
     * avoid dividing by zero. position is not used.
     */
    public float valueToY(int position, float value, float max) {
        if (max == 0)
            return getBottomCoord();
        return getBottomCoord() - (getBottomCoord() - getTopYCoord()) * value / max;
    }

    /**
     * With leftPadding 20 and columnWidth 225, position 2 gives 20 + 450 + 112 = 582, since
     * integer division drops the half.
     */
    public int columnCenterX(int position) {
        return leftPadding + position * columnWidth + columnWidth / 2;
    }

    public void initPaints() {
        scrollOffset = 0;
        scroller = new Scroller(getContext());
        setFocusable(true);
        // maxValue is recomputed from the current items. Each call also recreates the paints and
        // the Scroller.
        updateMaxValue();
        axisPaint = new Paint();
        axisPaint.setColor(Color.parseColor("#e8e8e8"));
        axisPaint.setStrokeWidth(5);
        axisPaint.setAntiAlias(true);
        axisPaint.setStyle(Paint.Style.FILL);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStrokeWidth(pointRadius);
        pointPaint.setColor(Color.RED);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(30);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(Color.BLUE);
    }

    public void drawLabels(Canvas canvas) {
        // The label baseline sits one text height above the bottom edge of the view.
        int labelHeight = (int) (labelPaint.descent() - labelPaint.ascent());
        for (int i = 0; i < items.size(); i++) {
            canvas.drawText(items.get(i).getKey(), columnCenterX(i), getHeight() - labelHeight, labelPaint);
        }
    }

    /**
     * Starting from 0 means negative values never become the maximum, and a value that is not a
     * number makes Float.valueOf throw NumberFormatException.
     */
    public void updateMaxValue() {
        maxValue = 0;
        for (KeyValue2 item : items) {
            float value = Float.valueOf(item.getValue()).floatValue();
            if (value > maxValue)
                maxValue = value;
        }
    }

    public void drawValues(Canvas canvas) {
        for (int i = 0; i < items.size(); i++) {
            KeyValue2 item = items.get(i);

            // Every item whose value equals the maximum is drawn red and all others blue; the text
            // sits 24 px (two point radii) above the point center.
            valuePaint.setColor(
                    Float.valueOf(item.getValue()).floatValue() >= maxValue ? Color.parseColor("#F42D1E") : Color.parseColor("#108BE3"));

            canvas.drawText(item.getDescription(), columnCenterX(i),
                    valueToY(1, Float.valueOf(item.getValue()).floatValue(), maxValue) - pointRadius * 2, valuePaint);

        }
    }

    /**
     * Draws one segment between each pair of neighboring points, so a single item draws no line.
     */
    public void drawLines(Canvas canvas) {
        KeyValue2 prevItem = null;

        for (int i = 0; i < items.size(); i++) {
            KeyValue2 item = items.get(i);

            if (prevItem != null) {
                canvas.drawLine(columnCenterX(i - 1),
                        valueToY(i - 1, Float.valueOf(prevItem.getValue()).floatValue(), maxValue),
                        columnCenterX(i), valueToY(i, Float.valueOf(item.getValue()).floatValue(), maxValue),
                        axisPaint);
            }
            prevItem = item;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY() + 10;
            scrollTo(x, y);
            postInvalidate();
        }
    }

    public void drawPoints(Canvas canvas) {
        for (int i = 0; i < items.size(); i++) {
            KeyValue2 item = items.get(i);
            // Uses the same red-for-maximum rule as drawValues so that a point and its text match.
            pointPaint.setColor(
                    Float.valueOf(item.getValue()).floatValue() >= maxValue ? Color.parseColor("#F42D1E") : Color.parseColor("#108BE3"));
            canvas.drawCircle(columnCenterX(i), valueToY(i, Float.valueOf(item.getValue()).floatValue(), maxValue),
                    pointRadius, pointPaint);
        }
    }

    /**
     * Calling onTouchEvent directly skips View's normal dispatch, so an OnTouchListener set on
     * this view is not invoked.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (this.viewPager != null)
            this.viewPager.requestDisallowInterceptTouchEvent(true);
        return onTouchEvent(event);
    }

    /**
     * With a view height of 500 and a label height of 35: 500 − 5 − 35 − 36 = 424, where 36 is
     * three point radii.
     */
    public int getBottomCoord() {
        int labelHeight = (int) (labelPaint.descent() - labelPaint.ascent());
        return viewHeight - bottomPadding - labelHeight - pointRadius * 3;
    }

    /**
     * With more than 4 items, 90% of the width is split by 4, so about 4.4 columns are visible and
     * the rest scrolls; for example, a width of 1000 with 8 items gives 225. With 4 or fewer items
     * the width is split evenly, so 3 items get 333. An empty list keeps the previous width.
     */
    public void getColumnWidth() {
        if (items == null || items.size() == 0)
            return;

        int columnWidth;
        if (this.items.size() > 4) {
            columnWidth = (int) ((viewWidth * 0.9) / 4);
        } else {
            columnWidth = viewWidth / this.items.size();
        }
        this.columnWidth = columnWidth;
    }

    /**
     * Leaves room above the highest point for its value text.
     */
    public int getTopYCoord() {
        int valueHeight = (int) (valuePaint.descent() - valuePaint.ascent());
        return topPadding + valueHeight + pointRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order sets the stacking: lines are drawn over labels, points over lines, and values
        // last on top.
        drawLabels(canvas);
        drawLines(canvas);
        drawPoints(canvas);
        drawValues(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
        // setData may run before measurement while viewWidth is still 0, so the column width is
        // computed again here.
        getColumnWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Action 0 is ACTION_DOWN; refusing a down that starts on a screen edge means no later
        // events of that gesture arrive here.
        if (event.getAction() == 0 && event.getEdgeFlags() != 0) {
            return false;
        }

        if (this.viewPager != null)
            this.viewPager.requestDisallowInterceptTouchEvent(true);

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // dx is the previous x minus the current x, so a finger moving left gives a
                // positive dx and scrolls the content right.
                int dx = (int) (lastTouchX - event.getX());
                lastTouchX = event.getX();

                // At the left edge a rightward drag is not consumed.
                if (scrollOffset <= 0 && dx < 0)
                    return false;

                // Total content width plus padding on both sides, minus the view width. For
                // example, 8 × 225 + 40 − 1000 = 840. dx is clamped so that one move stops at an
                // edge.
                int maxScrollOffset = items.size() * columnWidth + leftPadding * 2 - viewWidth;
                if (scrollOffset >= maxScrollOffset && dx > 0)
                    return false;
                if (scrollOffset + dx > maxScrollOffset)
                    dx = maxScrollOffset - scrollOffset;
                if (scrollOffset + dx < 0)
                    dx = -scrollOffset;

                scrollOffset += dx;

                scrollBy(dx, 0);
                break;
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running scroller animation and records the drag start.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = event.getX();
                break;
        }
        return true;
    }

    /**
     * A null list is ignored and the old items stay. The given list is stored without copying.
     * initPaints recomputes the maximum and zeroes scrollOffset, and scrollTo(0, 0) resets the
     * real scroll so the two agree.
     */
    public void setData(ArrayList<KeyValue2> items) {
        if (items != null) {
            this.items = items;
            getColumnWidth();
            initPaints();
            scrollTo(0, 0);
            invalidate();
            postInvalidate();
        }
    }

    /**
     * A null argument is ignored, so an attached pager cannot be detached through this method.
     */
    public void setViewPager(ViewPager viewPager) {
        if (viewPager != null)
            this.viewPager = viewPager;
    }
}
