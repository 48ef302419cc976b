// Stand-in for XListView's pull-to-refresh header (me.maxwin.view.XListViewHeader), built in
// code: a box whose visible height follows the pull, holding the hint text and, under the ids
// xlistview_header_content and xlistview_header_time, the content box and the last-refresh time.
// States: 0 pull to refresh, 1 release to refresh, 2 refreshing.
package me.maxwin.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravex.app.R;

public class XListViewHeader extends LinearLayout {
    private final LinearLayout container;
    private final TextView hint;
    private int state = -1;

    public XListViewHeader(Context context) {
        super(context);
        int contentHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        container = new LinearLayout(context);
        container.setGravity(Gravity.BOTTOM);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        RelativeLayout content = new RelativeLayout(context);
        content.setId(R.id.xlistview_header_content);
        container.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        hint = new TextView(context);
        hint.setTextColor(Color.DKGRAY);
        TextView time = new TextView(context);
        time.setId(R.id.xlistview_header_time);
        time.setTextColor(Color.GRAY);
        time.setTextSize(12);
        texts.addView(hint);
        texts.addView(time);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.addView(texts, lp);
        setState(0);
    }

    /**
     * The library header also turns an arrow and shows a progress bar as the state changes; this
     * stub only swaps the hint text.
     */
    public void setState(int state) {
        if (state == this.state) {
            return;
        }
        hint.setText(state == 2 ? "正在加载..." : state == 1 ? "松开刷新数据" : "下拉刷新");
        this.state = state;
    }

    public void setVisiableHeight(int height) {
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = Math.max(height, 0);
        container.setLayoutParams(lp);
    }

    /**
     * Returns the height last set, not the measured height the library returns, so it agrees with
     * setVisiableHeight before layout runs.
     */
    public int getVisiableHeight() {
        return container.getLayoutParams().height;
    }
}
