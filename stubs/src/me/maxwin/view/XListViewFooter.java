// Stand-in for XListView's load-more footer (me.maxwin.view.XListViewFooter), built in code: a
// hint line whose bottom margin follows the pull. States: 0 tap or pull to load more, 1 release
// to load more, 2 loading.
package me.maxwin.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XListViewFooter extends LinearLayout {
    private final TextView hint;

    public XListViewFooter(Context context) {
        super(context);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        hint = new TextView(context);
        hint.setGravity(Gravity.CENTER);
        hint.setTextColor(Color.DKGRAY);
        hint.setPadding(padding, padding, padding, padding);
        addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setState(0);
    }

    /**
     * The library footer also shows a progress bar while loading (state 2); this stub only changes
     * the text.
     */
    public void setState(int state) {
        hint.setText(state == 2 ? "正在加载..." : state == 1 ? "松开载入更多" : "查看更多");
    }

    public void setBottomMargin(int margin) {
        if (margin < 0) {
            return;
        }
        LayoutParams lp = (LayoutParams) hint.getLayoutParams();
        lp.bottomMargin = margin;
        hint.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        return ((LayoutParams) hint.getLayoutParams()).bottomMargin;
    }

    public void hide() {
        LayoutParams lp = (LayoutParams) hint.getLayoutParams();
        lp.height = 0;
        hint.setLayoutParams(lp);
        hint.setVisibility(View.GONE);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) hint.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        hint.setLayoutParams(lp);
        hint.setVisibility(View.VISIBLE);
    }
}
