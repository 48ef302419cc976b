/*
 * Shows a bottom dialog with one cyclic wheel of the digits 0 to 9 and reports the chosen digit
 * through OnNumberSelectedListener. The constructor shows the dialog at once, so setListener is
 * normally called afterwards. The listener is read only when a button is pressed or the dialog is
 * cancelled, so a later assignment still takes effect. selected starts as the constructor's value
 * and follows each wheel scroll.
 */
package com.ixravex.app.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.Adapter.ArrayWheelAdapter;
import com.ixravex.app.util.AppUtils;

public class NumberPickerDialog {

    private Context context;
    private WheelView hour;
    private Dialog dialog;
    /**
     * The digit reported on save. It starts at the constructor value, so saving without scrolling
     * returns that value.
     */
    private int selected;
    private OnNumberSelectedListener listener;

    public NumberPickerDialog(Context context, int current) {
        this.context = context;
        this.selected = current;
        show();
    }

    /**
     * Wheel labels 0 to 9, so each label's index equals its digit.
     */
    private String[] buildDigits() {
        String[] items = new String[10];
        for (int i = 0; i < 10; i++) {
            items[i] = "" + i;
        }
        return items;
    }

    public void show() {
        dialog = new Dialog(context,
                android.R.style.Theme_Translucent_NoTitleBar);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(params);

        // Runs on a back press or a touch outside. The buttons call dismiss, which does not
        // trigger this listener, so onCancel2 fires once per close.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel2();
                }
            }
        });

        View layout = LayoutInflater.from(context).inflate(
                R.layout.selectnum, null);

        hour = (WheelView) layout.findViewById(R.id.hour);
        TextView save = (TextView) layout.findViewById(R.id.save);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel);

        hour.setVisibleItems(5);
        hour.setCyclic(true);
        hour.setItemTextSize(AppUtils.dpToPx(context, 18f));

        String[] hourValues = buildDigits();
        hour.setAdapter(new ArrayWheelAdapter<String>(hourValues));

        // Each scroll replaces selected with the value the wheel reports.
        hour.addChangedListener(new OnWheelScrollListener() {
            @Override
            public void onWheelScrolled(WheelItem wheelItem, int newIndex, int itemText) {
                selected = itemText;
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNumberSelected(selected);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel2();
                }
            }
        });

        // Set after the adapter exists, so the index refers to the digit labels.
        hour.setCurrentItem(selected);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.AnimationUpInDownOut);

        dialog.show();

    }

    public void setListener(OnNumberSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnNumberSelectedListener {
        void onNumberSelected(int number);

        void onCancel2();
    }

}
