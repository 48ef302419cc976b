/*
 * Draws a vertical picker over the section titles of an ItemDataSource, with the selected title
 * drawn over a dimmer list of its neighbours. Touches pass through a GestureDetector. A drag
 * shifts scrollOffset through scrollBy, which moves currentItem each time the offset passes a
 * whole item height. Flings and programmatic scrolls drive a Scroller that scrollHandler messages
 * poll. When a fling ends, the wheel settles onto the nearest item, and finishScrolling then drops
 * the cached layouts so onDraw rebuilds the text around the new item. Width measuring builds the
 * StaticLayouts that drawing and getItemHeight rely on.
 */
package com.ixravex.app.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.ixravex.app.Adapter.ItemDataSource;
import com.ixravex.app.util.DrawableUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel view for picking items.
 */
public class AddressWheelView extends WheelView {
    // Scrolling
    private final int messageFling = 0;
    /**
     * These are the message codes for scrollHandler. When a fling message's scroll ends, the wheel
     * snaps to an item; when a settle message's scroll ends, scrolling finishes.
     */
    private final int messageSettle = 1;
    /**
     * This field is static, so every wheel shares it. init overwrites it, together with
     * itemTextSize and sidePadding, with a fraction of the screen size each time a wheel is
     * constructed.
     */
    static int lineSpacing = 25;        // 行间间隔
    static int itemTextSize = 20;       // 文字大小
    private static int itemTextColor = 0x44000000;
    /**
     * This is computed once when the class loads, from the starting itemTextSize (20 / 5 = 4). It
     * is not recomputed when init or setItemTextSize changes the text size.
     */
    private static final int textTopOffset = itemTextSize / 5;       // 文字偏移量
    static int sidePadding = 15;
    /**
     * On each message the handler polls the scroller, passes the movement since the previous poll
     * to scrollBy, and reposts the same message until the scroller finishes. lastScrollY must hold
     * the scroller's start position before the first message.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AddressWheelView.this.scroller.computeScrollOffset();
            int currY = AddressWheelView.this.scroller.getCurrY();
            // The sign is reversed, so a scroller moving toward larger Y lowers scrollOffset.
            int delta = AddressWheelView.this.lastScrollY - currY;
            AddressWheelView.this.lastScrollY = currY;

            if (delta != 0) {
                AddressWheelView.this.scrollBy(delta);
            }

            // Being within one pixel of the target counts as done, so sub-pixel moves do not keep
            // the message loop going.
            if (Math.abs(currY - AddressWheelView.this.scroller.getFinalY()) < 1) {
                AddressWheelView.this.scroller.getFinalY();
                AddressWheelView.this.scroller.forceFinished(true);
            }

            // While the scroller runs the loop continues. A finished fling leads into snapToItem,
            // which may start a settle scroll, and a finished settle ends the scroll session.
            if (!AddressWheelView.this.scroller.isFinished()) {
                AddressWheelView.this.scrollHandler.sendEmptyMessage(msg.what);
            } else if (msg.what == messageFling) {
                snapToItem();
            } else {
                finishScrolling();
            }
        }
    };
    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(final MotionEvent e) {
            if (AddressWheelView.this.scrolling) {
                AddressWheelView.this.scroller.forceFinished(true);
                AddressWheelView.this.cancelMessages();
                return true;
            }

            return false;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                               final float velocityY) {
            // The fling starts from the wheel's absolute pixel position. For example, item 3 with
            // 40 px items and an offset of 10 gives 130, and the handler converts later scroller
            // positions into deltas from there.
            AddressWheelView.this.lastScrollY = AddressWheelView.this.currentItem * getItemHeight()
                    + AddressWheelView.this.scrollOffset;

            // For cyclic wheels, both bounds are Integer.MAX_VALUE in size, so the fling is
            // effectively unbounded. Otherwise it runs from 0 to the section count times the item
            // height. The velocity is halved and negated before it is passed on.
            final int maxY = AddressWheelView.this.cyclic ? 0x7FFFFFFF : AddressWheelView.this.adapter.getSectionCount()
                    * getItemHeight();
            final int minY = AddressWheelView.this.cyclic ? -maxY : 0;

            AddressWheelView.this.scroller.fling(0, AddressWheelView.this.lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
            AddressWheelView.this.setNextMessage(AddressWheelView.this.messageFling);

            return true;
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            // This marks the scroll session as started, which notifies listeners only once. The
            // drag distance is negated because GestureDetector reports it as the previous position
            // minus the current one.
            beginScroll();

            scrollBy((int) -distanceY);
            return true;
        }
    };
    /**
     * Receives old and new item indexes from notifyItemChanged; entries are added through
     * addChangedListener.
     */
    private List<OnWheelScrollListener> changedListeners = new LinkedList<OnWheelScrollListener>();
    /**
     * Listeners
     */
    private List<OnWheelStateListener> scrollListeners         = new LinkedList<OnWheelStateListener>();
    private Scroller                   scroller;
    /**
     * Holds the last scroller Y seen by scrollHandler, and each poll's delta is measured from it.
     * snapToItem and scrollByItems reset it to the start of their own scroll.
     */
    private int                        lastScrollY;
    // Drawing
    private String      label;
    private int         labelWidth = 0;
    private Drawable topDrawable;
    private Drawable bottomDrawable;
    private ItemDataSource adapter        = null;
    private int                        currentItem         = 0;
    /**
     * 可见的行数
     */
    private int visibleItems = 3;
    /**
     * 行间高度
     */
    private int itemHeight   = 0;
    /**
     * When true, indexes wrap modulo the section count when scrolling, looking up text, selecting
     * and offsetting.
     */
    boolean                            cyclic              = false;
    /**
     * Width of the item text area, as set by computeWidth. onDraw runs a full width computation
     * while it is still zero, and nothing is drawn while it stays zero.
     */
    private int textWidth = 0;
    // Scrolling
    private boolean                    scrolling           = false;
    /**
     * Pixel shift of the text away from the resting position of currentItem. scrollBy folds whole
     * item heights into currentItem, and clearLayouts resets it to zero.
     */
    private int                        scrollOffset;
    private boolean clickable = true;
    private TextPaint itemPaint;
    private TextPaint labelPaint;
    /**
     * itemLayout holds the rows of neighbouring titles. selectedLayout holds the current title,
     * drawn with labelPaint. labelLayout holds the label text to the right.
     */
    private StaticLayout itemLayout;
    private StaticLayout labelLayout;
    private StaticLayout selectedLayout;

    /**
     * Constructor
     *
     * @param context
     */
    public AddressWheelView(final Context context, AttributeSet attr) {
        super(context, attr);

        this.init(context);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public AddressWheelView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        this.init(context);
    }

    /**
     * 输入layout，返回输出相应高度
     *
     * @param layout the layout
     * @return the desired view height in pixels
     *
     */
    private int measureHeight(Layout layout) {

        // The layout is checked only for existence. The height is visibleItems item heights, less
        // the text offset at both ends and one line spacing. For example, 40 px items, 3 visible,
        // offset 4 and spacing 30 give 120 - 8 - 30 = 82, unless the suggested minimum is larger.
        if (layout == null) {
            return 0;
        } else {
            int max_lines = this.visibleItems;
            return Math.max(getItemHeight() * max_lines - textTopOffset * 2
                            - AddressWheelView.lineSpacing,
                    this.getSuggestedMinimumHeight());
        }
    }

    /**
     * 构建当前项附近可见行的文字
     *
     * @param useCurrent
     * @return the text
     */
    private String buildVisibleText(boolean useCurrent) {
        StringBuilder ret = new StringBuilder();
        // One row is built per index, from visibleItems/2+1 before currentItem to the same number
        // after it. Three visible items therefore give five rows (current-2 to current+2), and the
        // extra row at each end can show while the wheel is part-way through a scroll.
        int start = this.currentItem - (this.visibleItems / 2 + 1);
        int end = this.currentItem + (this.visibleItems / 2 + 1);

        for (int i = start; i <= end; i++) {
            // Out-of-range rows stay as empty lines, so each title keeps a fixed row position.
            // When useCurrent is false, the current title is drawn by drawLabels from
            // selectedLayout instead.
            if (useCurrent || i != this.currentItem) {         // 中间的文字可留空行
                String text = getItemText(i);
                if (text != null) {
                    ret.append(text);
                }
            }

            if (i < end) {
                ret.append("\n");
            }
        }

        return ret.toString();
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(final Context context) {
        this.gestureDetector = new GestureDetector(context, this.gestureListener);
        this.gestureDetector.setIsLongpressEnabled(false);          // 禁用长按功能

        this.scroller = new Scroller(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        final int width = outMetrics.widthPixels;
        final int height = outMetrics.heightPixels;
        // Text size, spacing and side padding scale with the screen. For example, a screen 1700 px
        // tall gives 50 px text and 50 px spacing.
        itemTextSize = height / 34;
        lineSpacing = height / 34;
        sidePadding = width / 10;
    }

    /**
     * @param canvas
     */
    private void drawLabels(Canvas canvas) {
        labelPaint.setColor(Color.RED);   // 默认为红色
        labelPaint.drawableState = getDrawableState();

        Rect bounds = new Rect();
        // drawItems shifts the list up by one row, so the current title lands where row
        // visibleItems/2 would be. That row's top is the anchor for the label and the selected
        // title.
        itemLayout.getLineBounds(this.visibleItems / 2, bounds);

        // draw label
        if (labelLayout != null) {
            canvas.save();
            // The label sits 8 px to the right of the item text and ignores scrollOffset, so it
            // stays fixed while the wheel moves.
            canvas.translate(itemLayout.getWidth() + 8, bounds.top);
            labelLayout.draw(canvas);
            canvas.restore();
        }

        // draw current value
        if (selectedLayout != null) {
            canvas.save();
            // The selected title moves with scrollOffset, so it travels with the rows during a
            // drag.
            canvas.translate(0, bounds.top + scrollOffset);
            selectedLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * @param delta the number of pixels to scroll by on the Y axis 投影
     */
    private void scrollBy(int delta) {
        // Whole items crossed become a new currentItem, and the remainder stays in scrollOffset.
        // For example, with item height 40, currentItem 5 and offset 10, a delta of 75 gives 85,
        // so count is 2 and pos is 3, and the offset afterwards is 85 - 80 = 5.
        scrollOffset += delta;

        int count = scrollOffset / getItemHeight();
        int pos = currentItem - count;

        if (cyclic && adapter.getSectionCount() > 0) {
            // Handle cycling behavior
            while (pos < 0) {
                pos += adapter.getSectionCount();
            }
            pos %= adapter.getSectionCount();
        } else if (scrolling) {
            // Limit scrolling beyond first and last item
            if (pos < 0) {
                // While scrolling, the position is clamped at each end and count is reduced to the
                // items actually moved, so the excess stays in scrollOffset as overscroll. For
                // example, at currentItem 1 a count of 3 becomes 1 and pos becomes 0.
                count = currentItem;
                pos = 0;
            } else if (pos >= adapter.getSectionCount()) {
                // This count is the one that lands exactly on the last section.
                count = currentItem - adapter.getSectionCount() + 1;
                pos = adapter.getSectionCount() - 1;
            }
        } else {
            // Prevent scrolling beyond first and last item
            pos = Math.min(Math.max(pos, 0), adapter.getSectionCount() - 1);
        }

        // The offset is saved because setCurrentItem2 calls clearLayouts, which resets
        // scrollOffset to zero.
        int offset = scrollOffset;
        if (pos != currentItem) {
            setCurrentItem2(pos, false);
        }
        invalidate();

        // Scroll the text accordingly to the offset that we have calculated 记得更新
        scrollOffset = offset - count * getItemHeight();

        // An offset beyond the view height is folded back to between one and two view heights. For
        // example, with height 200, an offset of 450 becomes 250.
        if (scrollOffset > getHeight()) {
            scrollOffset = scrollOffset % getHeight() + getHeight();
        }
    }

    /**
     * @param canvas
     */
    private void drawItems(Canvas canvas) {
        canvas.save();

        // The list is moved up by the top of its second row, so the extra leading row from
        // buildVisibleText sits above the view, and then by scrollOffset for any scroll in
        // progress.
        final int top = -this.itemLayout.getLineTop(1) + scrollOffset;
        canvas.translate(0, top);

        this.itemPaint.setColor(AddressWheelView.itemTextColor);
        this.itemPaint.drawableState = getDrawableState();
        this.itemLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * 计算表格的宽度并且返回
     *
     * @param widthSize
     * @param mode
     * @return current width
     */
    private int computeWidth(int widthSize, int mode) {
        // Both paints must exist before any text can be measured.
        initPaints();

        int maxLength = getMaxTextLength();
        if (maxLength > 0) {
            // The width estimate treats every character as the width of the digit 0 in itemPaint.
            // For example, 4 characters at 25 px give 100, before sidePadding is added.
            textWidth = (int) ((float) maxLength * (float) Math.ceil(Layout.getDesiredWidth(
                    "0", itemPaint)));
        } else {
            textWidth = 0;
        }
        textWidth += sidePadding;

        labelWidth = 0;
        if (label != null && label.length() > 0) {
            labelWidth = (int) Math.ceil(Layout.getDesiredWidth(label, labelPaint));
        }

        boolean recalculate = false;
        // An exact width is always split between text and label. Otherwise the natural width is
        // the text, plus an 8 px gap and the label, plus 20 px, and it is recalculated only when
        // an AT_MOST limit is smaller.
        if (mode == MeasureSpec.EXACTLY) {
            recalculate = true;
        } else {
            int width = textWidth + (labelWidth > 0 ? labelWidth + 8 : 0);
            width += 20;
            // Check against our minimum width
            width = Math.max(width, getSuggestedMinimumWidth());

            if (mode == MeasureSpec.AT_MOST && widthSize < width) {
                recalculate = true;
            } else {
                widthSize = width;
            }
        }

        if (recalculate) {
            // recalculate width
            int pwidth = widthSize - 8 - 20;
            if (pwidth <= 0) {
                textWidth = labelWidth = 0;
            }
            if (labelWidth > 0) {
                double newWidthItems = (double) textWidth * pwidth / (textWidth + labelWidth);
                textWidth = (int) newWidthItems;
                labelWidth = pwidth - textWidth;
            } else {
                textWidth = pwidth + 8;
            }
        }

        // Layouts are built only when some text width remains.
        if (textWidth > 0) {
            createLayouts(textWidth, labelWidth);
        }

        return widthSize;
    }

    /**
     * Invalidates layouts
     */
    private void clearLayouts() {
        itemLayout = null;
        selectedLayout = null;
        scrollOffset = 0;
    }

    /**
     * Creates layouts
     *
     * @param widthItems  width of items layout
     * @param widthLabel  width of label layout
     */
    private void createLayouts(int widthItems, int widthLabel) {
        // Each layout is rebuilt when it is missing or wider than the new width. A narrower one is
        // widened in place, so text is laid out again only when a layout is first built or must
        // shrink. While scrolling, the middle row is included in the list; at rest it is left
        // blank for selectedLayout.
        if (itemLayout == null || itemLayout.getWidth() > widthItems) {
            itemLayout = new StaticLayout(buildVisibleText(scrolling), itemPaint, widthItems,
                    widthLabel > 0 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER, 1, lineSpacing,
                    false);
        } else {
            itemLayout.increaseWidthTo(widthItems);
        }

        if (selectedLayout == null || selectedLayout.getWidth() > widthItems) {
            String text;
            if (getAdapter() != null){
                text = getAdapter().getSectionTitle(currentItem);
            }else {
                text = null;
            }
            // Titles longer than four characters become their first four characters plus "...",
            // the same rule getItemText applies to the rows.
            if (text != null && text.length() > 4){
                text = text.substring(0, 4) + "...";
            }
            selectedLayout = new StaticLayout(text != null ? text : "", labelPaint, widthItems,
                    widthLabel > 0 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER, 1, lineSpacing,
                    false);
        } else {
            selectedLayout.increaseWidthTo(widthItems);
        }

        if (widthLabel > 0) {
            if (labelLayout == null || labelLayout.getWidth() > widthLabel) {
                labelLayout = new StaticLayout(label, labelPaint, widthLabel, Layout.Alignment.ALIGN_NORMAL, 1, lineSpacing,
                        false);
            } else {
                labelLayout.increaseWidthTo(widthLabel);
            }
        }
    }

    /**
     * Initializes resources
     */
    private void initPaints() {
        // Each paint is created once, so itemTextSize is read only at that moment.
        if (itemPaint == null) {
            itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            itemPaint.setTextSize(itemTextSize);
        }

        if (labelPaint == null) {
            labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            labelPaint.setTextSize(itemTextSize);
            labelPaint.setShadowLayer(0.1f, 0, 0.1f, 0xFFC0C0C0);
        }

        // This builds a line-shaped drawable stroked 2 dp wide in the theme colour. The same
        // instance fills whichever of topDrawable and bottomDrawable is still unset.
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0, 0 });
        g.setShape(GradientDrawable.LINE);
        g.setStroke((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics()), DrawableUtils.getThemeColor(getContext()));

        if(topDrawable == null){
            topDrawable = g;
        }
        if(bottomDrawable == null){
            bottomDrawable = g;
        }
        setBackgroundResource(0);
    }

    /**
     * Cancel any pending messages
     */
    private void cancelMessages() {
        this.scrollHandler.removeMessages(this.messageFling);
        this.scrollHandler.removeMessages(this.messageSettle);
    }

    /**
     * Scroll the wheel to appropriate item
     */
    private void snapToItem() {
        if (adapter == null) {
            return;
        }

        // lastScrollY is reset because the settle scroll below starts at 0 and runs to the
        // remaining offset.
        this.lastScrollY = 0;
        int offset = scrollOffset;
        final int itemHeight = getItemHeight();

        // needToIncrease is true when a neighbour exists on the side the offset points to. A
        // positive offset needs an item before currentItem, and a negative offset needs one after
        // it.
        boolean needToIncrease = offset > 0 ? currentItem > 0 : currentItem < adapter.getSectionCount() - 1;

        // Past half an item, the target moves one item plus a pixel. For example, with height 40,
        // an offset of 25 becomes -16. The handler negates the movement, so scrollOffset rises by
        // 16 to 41 and crosses into the previous item with 1 px left over.
        if ((cyclic || needToIncrease) && Math.abs((float) offset) > (float) itemHeight / 2) {
            if (offset < 0) {
                offset += itemHeight + 1;
            } else {
                offset -= itemHeight + 1;
            }
        }
        // A remainder of one pixel or less ends the scroll at once instead of starting a 400 ms
        // settle.
        if (Math.abs(offset) > 1) {
            this.scroller.startScroll(0, 0, 0, offset, 400);
            setNextMessage(messageSettle);
        } else {
            finishScrolling();
        }
    }

    /**
     * Get item height
     * @return the item height
     */
    private int getItemHeight() {
        // The height is cached once itemLayout exists, taken as the distance between the tops of
        // its second and third rows. Before that, it falls back to the view height divided by
        // visibleItems, and that fallback is not cached.
        if (itemHeight != 0) {
            return itemHeight;
        }

        if (itemLayout != null && itemLayout.getLineCount() > 2) {
            itemHeight = itemLayout.getLineTop(2) - itemLayout.getLineTop(1);
            return itemHeight;
        }

        return getHeight() / visibleItems;
    }

    /**
     * Calculates max text length
     * @return the length of max text length
     */
    private int getMaxTextLength() {
        ItemDataSource adapter = getAdapter();
        if (adapter == null) {
            return 0;
        }

        // A positive getItemCount from the adapter is used directly as the character count. Only
        // otherwise are titles scanned for the longest, from visibleItems/2 before currentItem to
        // visibleItems after it.
        int adapterCount = adapter.getItemCount();
        if (adapterCount > 0) {
            return adapterCount;
        }

        int maxText = 0;
        String substr = null;

        int size = visibleItems / 2;
        int start = Math.max(currentItem - size, 0);
        int end = Math.min(currentItem + visibleItems, adapter.getSectionCount());

        for (int i = start; i < end; i++) {
            String textItem = adapter.getSectionTitle(i);
            if (textItem != null && (substr == null || substr.length() < textItem.length())) {
                substr = textItem;
            }
        }

        if (substr != null) {
            maxText = substr.length();
        }

        return maxText;
    }

    /**
     * Notifies listeners that the scrolling has started
     */
    private void beginScroll() {
        // Listeners hear about the start once per scroll session, and finishScrolling closes the
        // session.
        if (!this.scrolling) {
            this.scrolling = true;
            this.notifyScrollStart();
        }
    }

    private void setNextMessage(final int message) {
        // Pending messages are removed first, so only one polling loop runs at a time.
        this.cancelMessages();
        this.scrollHandler.sendEmptyMessage(message);
    }

    public String getItemText(int item) {
        if (this.adapter == null || adapter.getSectionCount() == 0) {
            return null;
        } else {
            ItemDataSource adapter = getAdapter();

            // If the item is valid, get its text
            int count = adapter.getSectionCount();
            // An out-of-range index returns null unless the wheel is cyclic, in which case it
            // wraps. For example, with 5 sections, -1 becomes 4 and 7 becomes 2.
            if (item >= 0 && item < count || this.cyclic) {
                // Prevent index over flow
                while (item < 0) {
                    item = count + item;
                }

                item %= count;

                String te = adapter.getSectionTitle(item);
                if (te.length() > 4)te = te.substring(0,4) + "...";
                return te;
            }
            return null;
        }
    }

    /**
     * Notifies that a wheel scroll event has been started.
     */
    protected void notifyScrollStart() {
        for (OnWheelStateListener listener : this.scrollListeners) {
            listener.onWheelStarted(this);
        }
    }

    /**
     * Notifies that the wheel scroll has been changed and passes the
     * old and new indexes of the item.
     * @param oldValue the item's old index.
     * @param newValue the item's new index.
     */
    protected void notifyItemChanged(int oldValue, int newValue) {
        for (OnWheelScrollListener listener : this.changedListeners) {
            listener.onWheelScrolled(this, oldValue, newValue);
        }
    }

    /**
     * Set the the specified scrolling interpolator
     * @param interpolator the interpolator
     */
    public void setInterpolator(Interpolator interpolator) {
        // The running animation is stopped before the scroller is replaced.
        this.scroller.forceFinished(true);
        this.scroller = new Scroller(getContext(), interpolator);
    }

    /**
     * 返回适配者
     *
     * @return the wheel view adapter
     */
    public ItemDataSource getAdapter() {
        return this.adapter;
    }

    /**
     * 设置wheel view适配者
     *
     * @param adapter the new wheel adapter
     */
    public void setAdapter(ItemDataSource adapter) {
        this.adapter = adapter;
        // The layouts are cleared so that the next draw rebuilds the text from the new adapter.
        clearLayouts();
        invalidate();
    }

    /**
     * 返回标签文字
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * 设置标签文字
     * @param label label text
     */
    public void setLabel(String label) {
        // Only a changed label discards labelLayout, which forces createLayouts to rebuild it at
        // the next draw.
        if (this.label == null || !this.label.equals(label)) {
            this.label = label;
            labelLayout = null;
            invalidate();
        }
    }

    /**
     * Adds wheel changed listener
     * @param listener the listener
     */
    public void addChangedListener(OnWheelScrollListener listener) {
        this.changedListeners.add(listener);
    }

    /**
     * 返回当前选中的位置
     */
    public int getCurrentItem() {
        return this.currentItem;
    }

    /**
     * 返回当前选中位置的字符串
     */
    public String getCurrentString() {
        // This requires an adapter to be set.
        return getAdapter().getSectionTitle(getCurrentItem());
    }

    /**
     * 设置中轴线上的文字值和布局轮子滚动
     *
     * @param index
     * @param animated
     */
    public void setCurrentItem2(int index, boolean animated) {
        // A missing or empty adapter makes this do nothing. Out-of-range indexes wrap when cyclic
        // and are ignored otherwise.
        if (this.adapter == null || adapter.getSectionCount() == 0) {
            return;
        }

        if (index < 0 || index >= adapter.getSectionCount()) {
            if (this.cyclic) {
                while (index < 0) {
                    index += adapter.getSectionCount();
                }
                index %= adapter.getSectionCount();
            } else {
                return;
            }
        }
        if (index != this.currentItem) {
            if (animated) {
                // An animated change only scrolls by the item difference. scrollBy updates
                // currentItem and notifies listeners as the wheel passes each item.
                scrollByItems(index - this.currentItem, 400);
            } else {
                // An immediate change clears the layouts, sets the item and reports the old and
                // new indexes to the changed listeners.
                clearLayouts();
                int old = this.currentItem;
                this.currentItem = index;

                notifyItemChanged(old, this.currentItem);

                invalidate();
            }
        }
    }

    /**
     * item number visible in the wheel
     * @return item visible count number 可见选项
     */
    public int getVisibleItems() {
        return this.visibleItems;
    }

    /**
     * Sets the item number visible in the wheel
     * @param count the number of item visible
     */
    public void setVisibleItems(int count) {
        this.visibleItems = count;
        invalidate();
    }

    /**
     * Scrolls the wheel
     * @param itemsToScroll items to scroll
     * @param time scrolling duration in milliseconds
     */
    public void scrollByItems(int itemsToScroll, int time) {
        // The scroller starts at the current offset and is set to end at itemsToScroll item
        // heights. Because the handler negates movement, a positive count moves toward later
        // items. For example, scrolling 2 items of 40 px from offset 0 passes a total of -80 to
        // scrollBy, which adds 2 to currentItem. A fling message is posted, so snapToItem runs
        // when the scroll ends.
        this.scroller.forceFinished(true);
        this.lastScrollY = this.scrollOffset;
        int offset = itemsToScroll * getItemHeight();
        this.scroller.startScroll(0, this.lastScrollY, 0, offset - this.lastScrollY, time);
        this.setNextMessage(this.messageFling);
        this.beginScroll();
    }

    /**
     * scrolling of the wheel
     */
    void finishScrolling() {
        // Stop listeners are told only if a session began. The layouts are always cleared so the
        // next draw rebuilds the rows around currentItem.
        if (this.scrolling) {
            this.notifyScrollStop();
            this.scrolling = false;
        }

        clearLayouts();
        invalidate();
    }

    /**
     * 通知停止滚动事件
     */
    protected void notifyScrollStop() {
        for (OnWheelStateListener listener : this.scrollListeners) {
            listener.onWheelStopped(this);
        }
    }

    /**
     * Draws the wheel view
     *
     * @param canvas the canvas for drawing
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layouts cleared by scrolling or by setters are rebuilt here. A full width computation
        // runs if none has happened yet; otherwise the last widths are reused.
        if (this.itemLayout == null) {
            if (this.textWidth == 0) {
                this.computeWidth(getWidth(), MeasureSpec.EXACTLY);
            } else {
                this.createLayouts(this.textWidth, this.labelWidth);
            }
        }

        if (this.textWidth > 0) {
            canvas.save();
            // Skip padding space and hide a part of top and bottom items
            canvas.translate(10, -textTopOffset);        // 向上移出textTopOffset个canvas
            drawItems(canvas);
            drawLabels(canvas);
            canvas.restore();
        }
    }

    /**
     * Measures the wheel view
     *
     * @param widthMeasureSpec the width measure
     * @param heightMeasureSpec the height measure
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Width is computed first because it builds itemLayout, which measureHeight needs.
        int width = computeWidth(widthSize, widthMode);

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            // set height to specified
            height = heightSize;
        } else {
            // calculate depending on text area
            height = measureHeight(itemLayout);
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When clickable is false, touches are not consumed. With no adapter they are consumed but
        // ignored.
        if(clickable){
            if (this.getAdapter() == null) {
                return true;
            }

            // If the detector did not handle the event, lifting the finger snaps to the nearest
            // item. This is how a slow drag ends, while a fling snaps by itself once its scroller
            // finishes.
            if (!this.gestureDetector.onTouchEvent(event)) {
                // finish scrolling
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.snapToItem();
                }
            }

            return true;
        }
        return false;
    }

    @Override
    public void setClickable(boolean clickable) {
        // This only stores the flag that onTouchEvent checks.
        this.clickable = clickable;
    }

    @Override
    public void setCurrentItem(int index) {
        this.setCurrentItem2(index, false);
    }

    @Override
    public void setCyclic(boolean isCyclic) {
        this.cyclic = isCyclic;
        this.invalidate();
        this.clearLayouts();
    }

    @Override
    public void setItemTextSize(int itemTextSize) {
        // The field is static, so this affects every wheel. Paints that were already created keep
        // their old size.
        AddressWheelView.itemTextSize = itemTextSize;
    }

    @Override
    public void setOffsetItem(int offset) {
        // The target index is checked, or wrapped when cyclic, only to decide whether to scroll at
        // all. The scroll itself uses the raw offset, and scrollBy then wraps or clamps the
        // position.
        int index = this.currentItem + offset;
        int itemsToScroll = offset;

        if (this.adapter == null || this.adapter.getSectionCount() == 0) {
            return;
        }

        if (index < 0 || index >= this.adapter.getSectionCount()) {
            if (this.cyclic) {
                while (index < 0) {
                    index += this.adapter.getSectionCount();
                }
                index %= this.adapter.getSectionCount();

            } else {
                return;
            }
        }

        this.scrollByItems(itemsToScroll, 400);
    }
}
