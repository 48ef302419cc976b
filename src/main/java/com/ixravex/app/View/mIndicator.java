/*
 * A horizontally scrolling strip of tabs built from SpecValue items. Each tab shows a label,
 * selection colours, and a right-hand icon for either a checked filter or a sort direction.
 * setItems with an Activity triggers the first build and reports item 0. Tapping a tab selects it
 * or flips its sort order, tells the listener, and rebuilds every tab. tabBackground must be set
 * before setItems for it to apply to the first build.
 */
package com.ixravex.app.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.model.SpecValue;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.DrawableUtils;

import java.util.ArrayList;

public class mIndicator extends HorizontalScrollView {

    private LinearLayout container;
    private Activity activity;

    /**
     * The total width that the tabs share. It comes from the measured width, with the screen width
     * as a fallback when that is 0.
     */
    private int tabWidth = 0;
    ArrayList<SpecValue> items;

    /**
     * -1 means no custom tab background: text is red or grey and the containers use the themed red
     * tab drawables.
     */
    private int tabBackground = -1;
    private int selectedIndex = 0;

    private OnItemClickListener itemClickListener;


    public mIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context){
        setHorizontalScrollBarEnabled(false);
        // All tab views go into this single child, which the HorizontalScrollView scrolls.
        container = new LinearLayout(context);
        addView(container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Does nothing until items are non-empty and an activity is set. When fireFirstTabClick is true,
     * the listener fires once for item 0, whichever tab is selected.
     */
    private void refreshTabs(boolean fireFirstTabClick){
        if(items == null || items.size() == 0){
            return;
        }
        if(activity == null || container == null) {
            return;
        }

        Drawable upDrawable, downDrawable,upDrawableWt, downDrawableWt,filterDrawable,filterDrawableWt;

        // Before the first layout the measured width is 0, so the screen width is used instead.
        if(tabWidth == 0){
            tabWidth = AppUtils.getScreenWidth(getContext());
        }

        upDrawable = getResources().getDrawable(R.drawable.filter_arrow_up);
        downDrawable = getResources().getDrawable(R.drawable.filter_arrow_down);

        // The grey-tinted arrows are for unselected tabs; the selected tab gets the untinted ones.
        upDrawableWt = DrawableUtils.createTintedDrawable(activity, R.drawable.filter_arrow_up, R.color.grey);
        downDrawableWt = DrawableUtils.createTintedDrawable(activity, R.drawable.filter_arrow_down, R.color.grey);
        filterDrawable = getResources().getDrawable(R.drawable.filter_filter);
        filterDrawableWt = getResources().getDrawable(R.drawable.filter_red);

        // setCompoundDrawables draws using these bounds, so drawables without bounds would not
        // show.
        upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
        downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
        filterDrawable.setBounds(0, 0, filterDrawable.getMinimumWidth(), filterDrawable.getMinimumHeight());
        filterDrawableWt.setBounds(0, 0, filterDrawableWt.getMinimumWidth(), filterDrawableWt.getMinimumHeight());
        upDrawableWt.setBounds(0, 0, upDrawableWt.getMinimumWidth(), upDrawableWt.getMinimumHeight());
        downDrawableWt.setBounds(0, 0, downDrawableWt.getMinimumWidth(), downDrawableWt.getMinimumHeight());

        // Up to 5 items split the width equally. More items divide it by 5.5, so half a tab shows
        // at the edge. For example, 1080 px with 8 items gives 196 px per tab, and with 4 items
        // gives 270 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ((double) tabWidth / (items.size() <= 5 ? items.size(): (double)5.5)), LayoutParams.MATCH_PARENT);
        // Each refresh rebuilds every tab from scratch, so the new views carry the current
        // selection and sort states.
        container.removeAllViews();
        for(int i=0;i<items.size();i++){
            SpecValue item = items.get(i);

            View indicatorItem = activity.getLayoutInflater().inflate(R.layout.layout_filter_indicator_item, null);

            TextView tab = (TextView) indicatorItem.findViewById(R.id.tab);
            tab.setText(item.getLabel());

            // With a custom background, only the selected tab gets it; the other tabs are set to
            // 0, which means no background.
            if(tabBackground != -1) {
                int tabImage = selectedIndex == i ? tabBackground : 0;
                int tabfontColor = selectedIndex == i ? R.color.white : R.color.dark;

                tab.setBackgroundResource(tabImage);
                tab.setTextColor(getResources().getColor(tabfontColor));
            }
            else {
                int color = selectedIndex == i ? R.color.red : R.color.grey;
                tab.setTextColor(getResources().getColor(color));
            }

            LinearLayout tabContainer = (LinearLayout) indicatorItem.findViewById(R.id.tabContainer);

            // A checked item always shows the filter icon. Otherwise -1 means no arrow, 0 means a
            // down arrow, and any other value means an up arrow.
            int sortOrder = items.get(i).getSortOrder();
            Drawable right = null;
            if(item.isChecked()){
                right = filterDrawable;
            }
            else if (sortOrder != -1) {
                if (sortOrder == 0) {
                    right = selectedIndex == i ? downDrawable : downDrawableWt;
                } else {
                    right = selectedIndex == i ? upDrawable : upDrawableWt;
                }
            }
            tab.setCompoundDrawables(null, null, right, null);
            if(tabBackground == -1){
                int background = selectedIndex == i ? R.drawable.theme_red_tab_selected : R.drawable.theme_red_tab_unselected;

                tabContainer.setBackgroundResource(background);
            }
            else{
                tabContainer.setBackgroundResource(0);
            }
            indicatorItem.setOnClickListener(new TabClickListener(item, i));

            // Fires while building, before the tab is added, and only when setItems asked for it.
            if(i == 0 && itemClickListener != null && fireFirstTabClick){
                itemClickListener.onItemClick(item);
            }

            container.addView(indicatorItem, params);
        }

        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only records the width. The tabs already built keep their size until the next refresh.
        tabWidth = this.getMeasuredWidth();
    }

    public void setOnItemClickLitener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItems(ArrayList<SpecValue> items, Activity activity){
        this.items = items;
        this.activity = activity;
        // If the view has not been laid out yet, this is 0 and refreshTabs falls back to the
        // screen width.
        tabWidth = this.getMeasuredWidth();
        refreshTabs(true);
    }

    public void setTabBackGroundResource(int resId){
        this.tabBackground = resId;
    }


    /**
     * Holds the item and position from the build that created it; each rebuild makes new
     * instances.
     */
    class TabClickListener implements OnClickListener {

        SpecValue item;
        int position;

        public TabClickListener(SpecValue _item, int index) {
            item = _item;
            position = index;
        }

        public void onClick(View v) {
            // Tapping the selected tab when its item has no sort order does nothing.
            if( selectedIndex == position && item.getSortOrder()==-1){
                return;
            }

            // Tapping the selected tab flips its order: 0 becomes 1, and any other value becomes
            // 0. Tapping a different tab keeps that item's order and only moves the selection.
            int sortOrder = selectedIndex == position ? (item.getSortOrder() == 0 ? 1 : 0) : item.getSortOrder();

            item.setSortOrder(sortOrder);
            selectedIndex = position;

            if(itemClickListener != null) {
                itemClickListener.onItemClick(item);
            }

            // false stops the rebuild from reporting item 0 again after this click was already
            // reported.
            refreshTabs(false);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SpecValue v);
    }
}
