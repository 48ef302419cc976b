package com.ixravex.app.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixravex.app.Adapter.ItemDataSource;

/**
 * The wheel picker type the dialogs and layouts refer to. AddressWheelView is its implementation,
 * and the wheel passes itself to listeners as the WheelItem.
 */
public abstract class WheelView extends View implements WheelItem {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setAdapter(ItemDataSource adapter);

    public abstract int getCurrentItem();

    public abstract void setCurrentItem(int index);

    public abstract void setCurrentItem2(int index, boolean animated);

    public abstract void setVisibleItems(int count);

    public abstract void setCyclic(boolean isCyclic);

    public abstract void setItemTextSize(int itemTextSize);

    public abstract void setOffsetItem(int offset);

    public abstract void addChangedListener(OnWheelScrollListener listener);
}
