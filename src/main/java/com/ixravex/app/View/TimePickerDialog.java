/*
 * Shows a bottom dialog with an hour wheel and a minute wheel and reports the chosen indices
 * through OnTimeConfirmListener. Callers configure it first through setMode, the item and index
 * setters and the listeners, then call show, which builds a new dialog from those fields. In mode
 * 0 the right-hand column is hidden and only hourIndex is reported; any other mode reports both
 * wheels' current items. When an OnTimeChangeListener is set, it receives hour scrolls and
 * reporting waits for the save button.
 */
package com.ixravex.app.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.Adapter.ArrayWheelAdapter;
import com.ixravex.app.util.AppUtils;

import java.util.ArrayList;

public class TimePickerDialog {

    private Context context;
    private WheelView hour;
    private Dialog dialog;
    private OnTimeConfirmListener selectListener;
    private OnTimeChangeListener wheelListener;
    private String title;
    private String[] hourItems = null, minuteItems = null;
    /**
     * 0 means a single hour column; any other value keeps the right-hand column and reports both
     * wheels.
     */
    private int mode = 0;
    private WheelView minute;
    /**
     * Starting indices applied in show. hourIndex also follows hour scrolls and is the value that
     * mode 0 reports.
     */
    private int hourIndex;
    private int minuteIndex;

    public TimePickerDialog(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    public void show() {

        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(params);

        View layout = LayoutInflater.from(context).inflate(R.layout.selectdate, null);

        hour = (WheelView) layout.findViewById(R.id.hour);
        minute = (WheelView) layout.findViewById(R.id.min);
        TextView save = (TextView) layout.findViewById(R.id.save);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel);
        // A null title leaves the layout's own title text in place.
        if (title != null) {
            TextView title = (TextView) layout.findViewById(R.id.title);
            title.setText(this.title);
        }

        if (mode == 0) {
            layout.findViewById(R.id.right).setVisibility(View.GONE);
        }

        hour.setVisibleItems(5);
        minute.setVisibleItems(5);
        hour.setItemTextSize(AppUtils.dpToPx(context, 15f));
        minute.setItemTextSize(AppUtils.dpToPx(context, 15f));

        // Items are applied only when set, and both wheels are non-cyclic, so they stop at their
        // ends.
        if (hourItems != null) {
            hour.setAdapter(new ArrayWheelAdapter<String>(hourItems));
            hour.setCyclic(false);
        }
        if (minuteItems != null) {
            minute.setAdapter(new ArrayWheelAdapter<String>(minuteItems));
            minute.setCyclic(false);
        }

        hour.addChangedListener(new OnWheelScrollListener() {
            @Override
            public void onWheelScrolled(WheelItem wheelItem, int newIndex, int itemText) {
                // With a change listener set, scrolling keeps hourIndex for save and forwards to
                // it. Without one, every scroll reports a selection at once.
                if (wheelListener != null) {
                    hourIndex = itemText;
                    wheelListener.onWheelChanged(wheelItem, newIndex, itemText);
                } else {
                    hourIndex = itemText;
                    notifySelected();
                }
            }
        });


        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                notifySelected();
                dialog.dismiss();
            }
        });
        // Cancel closes the dialog without any callback.
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Applied after the adapters, so the indices refer to the supplied items.
        hour.setCurrentItem(hourIndex);
        minute.setCurrentItem(minuteIndex);

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.AnimationUpInDownOut);

        dialog.show();

    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setWheelListener(OnTimeChangeListener wheelListener) {
        this.wheelListener = wheelListener;
    }

    public void setSelectListener(OnTimeConfirmListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setHourItems(ArrayList<String> hourItems) {
        this.hourItems = hourItems.toArray(new String[hourItems.size()]);
    }

    /**
     * The index is kept only when it is below the list size; otherwise the previous hourIndex
     * stays. Example: a list of 3 with currentSelect 5 leaves hourIndex unchanged.
     */
    public void setHourItemsAt(ArrayList<String> hourItems, int currentSelect) {
        this.setHourItems(hourItems);
        if (currentSelect < hourItems.size()) {
            this.hourIndex = currentSelect;
        }
    }

    /**
     * Unlike the other setters, this one writes to the minute wheel directly, so show must already
     * have run; it then calls setCurrentItem2 with index 0.
     */
    public void setMinuteItems(String[] minuteItems) {
        this.minuteItems = minuteItems;
        if (minuteItems != null) {
            minute.setAdapter(new ArrayWheelAdapter<String>(minuteItems));
            minute.setCyclic(false);
        }
        minute.setCurrentItem2(0, true);
    }

    public void setHourItemsIndexed(String[] hourItems, int currentSelect) {
        this.hourItems = hourItems;
        if (currentSelect < hourItems.length) {
            this.hourIndex = currentSelect;
        }
    }

    /**
     * Uses the same bound check as setHourItemsIndexed, against the minute array.
     */
    public void setMinuteItemsAt(String[] minuteItems, int currentSelect) {
        this.minuteItems = minuteItems;
        if (currentSelect < minuteItems.length) {
            this.minuteIndex = currentSelect;
        }
    }

    /**
     * Mode 0 reports the stored hourIndex; other modes read both wheels' current items at the time
     * of the call.
     */
    public void notifySelected() {
        if (selectListener != null) {
            if (mode == 0) {
                selectListener.onSingleSelected(hourIndex);
            } else {
                selectListener.onDualSelected(hour.getCurrentItem(), minute.getCurrentItem());
            }
        }
    }

    public interface OnTimeChangeListener {
        void onWheelChanged(WheelItem wheelItem, int newIndex, int itemText);
    }

    public interface OnTimeConfirmListener {
        void onSingleSelected(int index);

        void onDualSelected(int hourIndex, int minuteIndex);
    }
}
