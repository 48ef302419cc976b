/*
 * Runs a product filter screen: it takes a ProductSelection from the intent extra "data" and a
 * category from "cate", and lists its FilterGroups under a header with a region chooser and a
 * TagView. Tapping a group opens a full-screen PopupWindow of its SpecValue options, and those
 * clicks flip enabled flags on the group object itself. Cancel puts back a copy taken before the
 * popup opened. The region chooser loads a province/city/area tree, edits a FilterSnapshot, writes
 * it into filterData and refetches filters when the region changed. Confirm syncs the tag choices
 * and returns filterData as the activity result.
 */
package com.ixravex.app.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.Adapter.CityFilterAdapter;
import com.ixravex.app.View.MyListView;
import com.ixravex.app.View.TagView;
import com.ixravex.app.model.Attribute;
import com.ixravex.app.model.Category;
import com.ixravex.app.model.FilterGroup;
import com.ixravex.app.model.ItemGroup;
import com.ixravex.app.model.ProductSelection;
import com.ixravex.app.model.ScrollEdgeListener;
import com.ixravex.app.model.SpecValue;
import com.ixravex.app.model.SubCategory;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.AreaParser;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.AssetUtils;
import com.ixravex.app.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Holds one mutable filterData that adapters, popups and network callbacks all read and edit, plus
 * one popupWindow slot shared by the option popup and the city picker.
 */
public class FilterMenuActivity extends BaseActivity {

    /**
     * Edited in place by every listener and swapped for a new object when loadFilterData gets a
     * result, so anything built from the old object stops affecting what is returned.
     */
    ProductSelection filterData;
    private TagView tagView;
    TextView cityNameView;
    /**
     * Holds whichever popup was opened last; closeMenu nulls it, but the other dismiss paths keep
     * the reference, so callers test isShowing as well as null.
     */
    PopupWindow popupWindow;
    MyListView listView;
    View tagLayout;
    /**
     * Caches the views of one filter_item row so recycled rows skip findViewById.
     */
    class FirstViewHolder {
        TextView nameView;
        TextView hintView;
        LinearLayout itemLayout;
    }
    /**
     * The diy fields are looked up here but hidden in getView; range entry happens in the separate
     * footer view built by showSecondLevel.
     */
    class SecondViewHolder {
        TextView nameView;
        ImageView checkView;
        LinearLayout itemLayout;
        LinearLayout diyLayout;
        EditText smallEdit, bigEdit;

    }

    /**
     * Takes the list from filterData.getItems() without copying it in this code, so replaceItem
     * writes into that same list.
     */
    class FirstLevelAdapter extends BaseAdapter {
        ArrayList<FilterGroup> items;

        public FirstLevelAdapter(ArrayList<FilterGroup> items) {
            this.items = items;
        }

        /**
         * 替换已选项目
         */
        public void replaceItem(FilterGroup item) {
            // Null or empty lists and a null group are ignored without refreshing.
            if (items == null || items.size() == 0 || item == null){
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getSubtitle().equals(item.getSubtitle())) {
                    items.set(i, item);
                }
            }
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FirstViewHolder holder;
            final FilterGroup item = items.get(position);
            if (convertView == null) {
                holder = new FirstViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.filter_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.hintView = (TextView) convertView.findViewById(R.id.hint);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
                convertView.setTag(holder);
            } else {
                holder = (FirstViewHolder) convertView.getTag();
            }
            holder.nameView.setText(item.getSubtitle());
            // A new listener is bound on every bind because convertView is recycled and must point
            // at the group now at this position.
            holder.itemLayout.setOnClickListener(new FirstClickListener(item,this));
            String text = item.getSelectedText();
            holder.hintView.setText(text);
            // The hint is grey when the group's selected text equals "全部" and red otherwise, so
            // narrowed groups stand out.
            holder.hintView.setTextColor(getResources().getColor(text.equals("全部") ? R.color.grey : R.color.red));

            return convertView;
        }

        class FirstClickListener implements View.OnClickListener {
            FilterGroup item;
            FirstLevelAdapter adapter;

            public FirstClickListener(FilterGroup item, FirstLevelAdapter adapter) {
                this.item = item;
                this.adapter = adapter;
            }

            @Override
            public void onClick(View v) {
                // Passes this adapter along so the popup can refresh the hint or restore the group
                // afterwards.
                showSecondLevel(item,adapter);
            }
        }
    }

    /**
     * Makes the custom-range option the only checked one: it disables every option in the
     * adapter's group, shows the footer check mark, then enables the given option. For example,
     * with options A (enabled) and B, tapping the range footer leaves A and B disabled and the
     * range option enabled. Any exception is printed and swallowed.
     */
    private void setDiyChecked(ImageView checkView, SecondLevelAdapter adapter, SpecValue option) {
        try {
            adapter.clearChecks();
            checkView.setVisibility(View.VISIBLE);
            option.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the options of one group. checkView is the footer's check mark, or null when there is
     * no footer, and it is handed to each row listener so picking a row can hide it.
     */
    class SecondLevelAdapter extends BaseAdapter {
        FilterGroup filterItem;
        ImageView checkView;
        public SecondLevelAdapter(FilterGroup item, ImageView checkView) {
            filterItem = item;
            this.checkView = checkView;
        }

        /**
         * Disables every option in the group and redraws; does nothing when the group or its
         * options are null.
         */
        public void clearChecks() {
            if (filterItem == null || filterItem.getOptions() == null) return;
            for (SpecValue item : filterItem.getOptions()
                    ) {
                item.setEnabled(false);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A group with no options list gives an empty list rather than throwing.
            return filterItem.getOptions() == null ? 0 : filterItem.getOptions().size();
        }

        @Override
        public Object getItem(int position) {
            return filterItem.getOptions().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SecondViewHolder holder;
            if (convertView == null) {
                holder = new SecondViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.layout_filter_second_item, null);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
                holder.checkView = (ImageView) convertView.findViewById(R.id.check);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);

                holder.diyLayout = (LinearLayout) convertView.findViewById(R.id.diyLayout);
                holder.smallEdit = (EditText) convertView.findViewById(R.id.smallEt);
                holder.bigEdit = (EditText) convertView.findViewById(R.id.bigEt);

                convertView.setTag(holder);
            } else {

                holder = (SecondViewHolder) convertView.getTag();
            }
            SpecValue item = filterItem.getOptions().get(position);
            // Resets a recycled row to plain label mode, since the layout also holds the hidden
            // range inputs.
            holder.diyLayout.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(item.getLabel());
            // The check mark mirrors the option's enabled flag, so redrawing after any flag change
            // updates every row.
            holder.checkView.setVisibility(item.isEnabled() ? View.VISIBLE : View.GONE);
            holder.itemLayout.setOnClickListener(new SecondClickListener(item, filterItem, this,checkView));

            return convertView;
        }

        /**
         * Applies one option tap directly to the shared FilterGroup; only a tapped option that is
         * already enabled is simply disabled.
         */
        class SecondClickListener implements View.OnClickListener {
            SpecValue option;
            FilterGroup item;
            SecondLevelAdapter adapter;
            ImageView checkView;

            public SecondClickListener(SpecValue option, FilterGroup item, SecondLevelAdapter adapter,ImageView checkView1) {
                this.option = option;
                this.item = item;
                this.adapter = adapter;
                checkView=checkView1;
            }

            @Override
            public void onClick(View v) {
                // Tapping an unchecked "all" option goes through selectByName("全部"); tapping it
                // while checked only unchecks it.
                if (option.isAll()) {//选择全部
                    if (!option.isEnabled()) {//原来未被选择
                        item.selectByName("全部");
                    } else {
                        option.setEnabled(false);
                    }
                } else {
                    if (!option.isEnabled()) {
                        // Choosing a regular option hides the range footer's check mark, so the
                        // range and a list option are not both shown as picked.
                        if(checkView!=null){
                            checkView.setVisibility(View.GONE);
                        }
                        // In multi-select mode the "all" state is cleared and this option is added
                        // to the others. In single-select mode the previous selected option is
                        // disabled first, then this one is selected by label.
                        if (item.isMultiSelect()) {//多选
                            item.setAllChecked(false);
                            option.setEnabled(true);
                        } else {
                            if (item.getSelectedOption() != null) {//取消原有选择，以当前选择替换
                                item.getSelectedOption().setEnabled(false);
                            }
                            item.selectByName(option.getLabel());
                        }
                    } else {
                        option.setEnabled(false);
                    }
                }
                // Redraws the check marks from the flags; the first-level hint is refreshed later,
                // when that adapter is notified or replaced.
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onBackPressed() {
        closeMenu();
    }

    /**
     * Finishing here never calls setResult, unlike the confirm button, which returns filterData.
     */
    private void closeMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            finish();
            overridePendingTransition(0, R.anim.anim_right_out);
        }
    }

    /**
     * The "cate" extra, sent with every filter reload in loadFilterData.
     */
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_filter_menu);
        category = getIntent().getStringExtra("cate");

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });

        // Clears every selection, then sets a new first-level adapter so each hint redraws, and
        // rebuilds the tags from the now-cleared selected group.
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterData == null || filterData.getItems() == null)
                    return;
                filterData.clearSelections();

                listView.setAdapter(new FirstLevelAdapter(filterData.getItems()));
                if (filterData.getSelected() != null
                        && filterData.getSelected().getOptions() != null
                        && tagView != null)
                    tagView.setTags(filterData.getSelected().getOptionNames(),
                            filterData.getSelected().getSelectedOptionNames()
                            , filterData.getSelected().isMultiSelect());

            }
        });
        // Copies the tag view's choices back into the selected group before returning: each option
        // is enabled exactly when its label is among the selected tags. For example, options A, B
        // and C with tags A and C chosen leave B disabled. Errors in this step are ignored, so the
        // result is still returned.
        View.OnClickListener finishListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (filterData.getSelected() != null
                            && filterData.getSelected().getOptions() != null
                            && filterData.getSelected().getOptions().size() != 0) {
                        ArrayList<String> selectedOptions = tagView.getSelected();
                        for (SpecValue specOption : filterData.getSelected().getOptions()
                                ) {
                            boolean enabled = selectedOptions.contains(specOption.getLabel());
                            specOption.setEnabled(enabled);
                        }
                    }
                } catch (Exception e) {

                }

                Intent intent = new Intent();
                // The caller reads the edited filterData back under the key "data" with RESULT_OK.
                intent.putExtra("data", filterData);
                setResult(Activity.RESULT_OK, intent);
                FilterMenuActivity.this.finish();
                overridePendingTransition(0, R.anim.anim_right_out);
            }
        };
        findViewById(R.id.confirm).setOnClickListener(finishListener);

        // The header holds the region chooser and the tag row; it is added to the list below so it
        // scrolls with the groups.
        View headerView = getLayoutInflater().inflate(R.layout.layout_filter_header, null);
        tagView = (TagView) headerView.findViewById(R.id.tag);
        headerView.findViewById(R.id.chooseCityLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The region tree is loaded on the first tap only; later taps reuse the cached
                // cityData.
                if (cityData == null) {
                    loadCityData();
                } else {
                    showCityPicker();
                }
            }
        });
        cityNameView = (TextView) headerView.findViewById(R.id.chooseCityName);
        listView = (MyListView) findViewById(R.id.list);

        // With no data the method stops here, after the cancel, clear and confirm listeners are
        // set but before the list gets its header and adapter.
        filterData = (ProductSelection) getIntent().getSerializableExtra("data");
        if (filterData == null) {
            showToast("数据异常");
            return;
        }
        // A blank region label is shown as "全部".
        String label = filterData.getLabel();
        if (StringUtils.isBlank(label)) {
            label = "全部";
        }
        cityNameView.setText(label);
        int newVisibility;
        // The tag row is shown only when the selected group has at least one option; otherwise the
        // tag view and its surrounding layout are both hidden.
        if (filterData.getSelected() == null
                || filterData.getSelected().getOptions() == null
                || tagView == null
                || filterData.getSelected().getOptions().size() == 0) {
            newVisibility = View.GONE;
        } else {
            newVisibility = View.VISIBLE;
            tagView.setTags(filterData.getSelected().getOptionNames(),
                    filterData.getSelected().getSelectedOptionNames()
                    , filterData.getSelected().isMultiSelect());

        }
        tagView.setVisibility(newVisibility);
        tagLayout = headerView.findViewById(R.id.tagLayout);
        tagLayout.setVisibility(newVisibility);
        // The header is added before setAdapter because older ListView versions reject headers
        // added after an adapter is set.
        listView.addHeaderView(headerView);
        listView.setAdapter(new FirstLevelAdapter(filterData.getItems()));
    }

    /**
     * Makes the back key on the option popup commit the range input instead of just closing. It
     * consumes back by returning true and lets every other key through.
     */
    class DiyKeyListener implements View.OnKeyListener {
        FirstLevelAdapter adapter;
        FilterGroup item;
        View view;

        public DiyKeyListener(FirstLevelAdapter adapter, FilterGroup item, View view) {
            this.adapter = adapter;
            this.item = item;
            this.view = view;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                confirmDiyInput(adapter, item, view);
                return true;
            }
            return false;
        }
    }

    /**
     * Validates and stores the custom range only when the group's selected option is enabled. A
     * parse failure leaves both values at 0, because big is never read once small fails. For
     * example, an empty min with 300 as max throws on the first field, leaves 0 and 0, shows a
     * toast and keeps the popup open. A min of 100 and max of 50 is also rejected. Values of 50
     * and 100 are stored as the start and end index.
     */
    private void confirmDiyInput(final FirstLevelAdapter adapter, FilterGroup item, View view) {
        if (item.getSelectedOption() != null && item.getSelectedOption().isEnabled()) {
            EditText edit1 = (EditText) view.findViewById(R.id.smallEt);
            EditText edit2 = (EditText) view.findViewById(R.id.bigEt);
            int small = 0, big = 0;
            try {
                small = Integer.valueOf(edit1.getText().toString()).intValue();
                big = Integer.valueOf(edit2.getText().toString()).intValue();
            } catch (Exception e) {
            }
            if (small == 0 && big == 0) {
                showToast("您还未输入价格区间哦~");
                return;
            }
            if (big < small) {
                showToast("最大值比最小值小");
                return;
            }
            item.getSelectedOption().setStartIndex(small);
            item.getSelectedOption().setEndIndex(big);
        }
        // This is also reached when no selected option is enabled, so the popup closes without
        // reading the inputs.
        adapter.notifyDataSetChanged();
        popupWindow.dismiss();
    }
/**
 * Bound to the popup's cancel button with the copy taken before editing; putting that copy back by
 * subtitle drops the in-place edits made while the popup was open.
 */
class ApplyClickListener implements View.OnClickListener{
    FirstLevelAdapter adapter;
    FilterGroup item;

    public ApplyClickListener(FilterGroup item, FirstLevelAdapter adapter) {
        this.item = item;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.replaceItem(item);
        popupWindow.dismiss();

    }
}
    /**
     * Bound to the popup's ok button; it commits the range through the same checks as the back
     * key.
     */
    class OkClickListener implements View.OnClickListener{
        FirstLevelAdapter adapter;
        FilterGroup item;
        View view;

        public OkClickListener(FirstLevelAdapter adapter, FilterGroup item, View view) {
            this.adapter = adapter;
            this.item = item;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            confirmDiyInput(adapter, item, view);
        }
    }
    /**
     * Builds the option popup for one group. The range footer, which reuses the option row layout
     * in input mode, is only attached when the group has a selected option. Its inputs start from
     * the stored start and end, and the footer and both inputs mark the range as the checked
     * choice.
     */
    private void showSecondLevel(FilterGroup item, final FirstLevelAdapter adapter) {
        // Only one popup is shown at a time, so an open one is closed before this one replaces the
        // field.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The copy is taken before any edit so cancel can restore the group as it was when the
        // popup opened.
        final FilterGroup backUp = item.copy();
        View secondLevelView = getLayoutInflater().inflate(R.layout.layout_filter_menu_pop, null);
        TextView title = (TextView) secondLevelView.findViewById(R.id.title);
        title.setText(item.getSubtitle());
        // -1 is MATCH_PARENT, so the popup covers the whole screen.
        popupWindow = new PopupWindow(secondLevelView, -1, -1);
        popupWindow.setAnimationStyle(R.style.FilterMenuAnimation);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        // The root must be focusable in touch mode for DiyKeyListener to receive the back key.
        secondLevelView.setFocusableInTouchMode(true);
        final View footerView = getLayoutInflater().inflate(R.layout.layout_filter_second_item, null);
        secondLevelView.setOnKeyListener(new DiyKeyListener(adapter, item, footerView));
        secondLevelView.findViewById(R.id.cancel).setOnClickListener(new ApplyClickListener(backUp,adapter));

        ListView secondLevelList = (ListView) secondLevelView.findViewById(R.id.list);
        footerView.findViewById(R.id.name).setVisibility(View.GONE);
        footerView.findViewById(R.id.diyLayout).setVisibility(View.VISIBLE);
        final EditText smallEdit = (EditText) footerView.findViewById(R.id.smallEt);
        final EditText bigEdit = (EditText) footerView.findViewById(R.id.bigEt);
        final ImageView checkView= (ImageView) footerView.findViewById(R.id.check);
        secondLevelView.findViewById(R.id.okBtn).setOnClickListener(new OkClickListener(adapter, item, footerView));

        if (item.getSelectedOption() != null) {
            // -1 marks an unset bound, so only set bounds are written into the inputs.
            if (item.getSelectedOption().getStartIndex() != -1) {
                smallEdit.setText("" + item.getSelectedOption().getStartIndex());
            }
            if (item.getSelectedOption().getEndIndex()!=-1){
                bigEdit.setText(""+item.getSelectedOption().getEndIndex());
            }
            // When neither bound was ever set, the range option starts unchecked.
            if (item.getSelectedOption().getStartIndex()==-1&&item.getSelectedOption().getEndIndex()==-1){
                item.getSelectedOption().setEnabled(false);
            }
            checkView.setVisibility(item.getSelectedOption().isEnabled()?View.VISIBLE:View.GONE);
            secondLevelList.addFooterView(footerView);
            final SecondLevelAdapter secondLevelAdapter = new SecondLevelAdapter(item,checkView);
            secondLevelList.setAdapter(secondLevelAdapter);
            footerView.setOnClickListener(new FooterClickListener(checkView,secondLevelAdapter,item.getSelectedOption()));
            // The touch listener returns false, so the EditText still gets focus and typing after
            // the range is marked checked.
            smallEdit.setOnTouchListener(new FooterTouchListener(checkView,secondLevelAdapter,item.getSelectedOption()));
            bigEdit.setOnTouchListener(new FooterTouchListener(checkView,secondLevelAdapter,item.getSelectedOption()));
        } else {
            // With no selected option there is no footer, so the adapter gets a null check mark
            // that the row listeners skip.
            secondLevelList.setAdapter(new SecondLevelAdapter(item,null));
        }

    }

/**
 * Logs the tap, then makes the range option the only checked one.
 */
class FooterClickListener implements  View.OnClickListener{
    ImageView checkView ;
    SpecValue option;
    SecondLevelAdapter adapter;

    public FooterClickListener(ImageView checkView, SecondLevelAdapter adapter,SpecValue option) {
        this.checkView = checkView;
        this.adapter = adapter;
        this.option=option;
    }

    @Override
    public void onClick(View v) {
        Log.e("filterMenu","footerView");
                    setDiyChecked(checkView,adapter,option);
    }
}
    /**
     * Runs on every touch event on an input, including down, move and up, re-clearing the other
     * options each time. It returns false so the input still handles the touch.
     */
    class FooterTouchListener implements View.OnTouchListener{
        ImageView checkView ;
        SpecValue option;
        SecondLevelAdapter adapter;

        public FooterTouchListener(ImageView checkView, SecondLevelAdapter adapter,SpecValue option) {
            this.checkView = checkView;
            this.adapter = adapter;
            this.option=option;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            setDiyChecked(checkView,adapter,option);
            return false;
        }
    }
    // 第一次匹配到城市集合
    private Attribute cityData;

    /**
     * Fetches a fresh filter set for the category and the given region id. The picker passes a
     * city id from its ok button and an area code from an area pick. A null result shows a toast
     * and keeps the current data. The isFinishing checks stop view updates after the activity has
     * closed.
     */
    private void loadFilterData(int id) {

        StoreApi.getFilters(category, id,
                new Callback<ProductSelection>() {
                    @Override
                    public void onStart() {
                        showDefaultLoading();
                    }

                    @Override
                    public void onProgress(int progress, final ProductSelection result) {
                        if (isFinishing())
                            return;
                        dismissLoading();
                        if (result != null) {
                            // Copies the region just written by applySnapshot from the old object
                            // onto the new one before the swap, so the chosen region survives the
                            // reload.
                            result.setCityId(filterData.getCityId());
                            result.setCityName(filterData.getCityName());
                            result.setAreaName(filterData.getAreaName());
                            result.setAreaId(filterData.getAreaId());
                            result.setProvinceName(filterData.getProvinceName());
                            result.setProvinceId(filterData.getProvinceId());
                            filterData = result;
                            // A new adapter is needed because the old one still wraps the previous
                            // object's group list.
                            listView.setAdapter(new FirstLevelAdapter(result.getItems()));
                            if (filterData.getSelected() == null
                                    || filterData.getSelected().getOptions() == null
                                    || tagView == null
                                    || filterData.getSelected().getOptions().size() == 0) {
                                tagView.setVisibility(View.GONE);
                                tagLayout.setVisibility(View.GONE);
                            } else {
                                tagView.setVisibility(View.VISIBLE);
                                tagLayout.setVisibility(View.VISIBLE);
                                tagView.setTags(filterData.getSelected().getOptionNames(),
                                        filterData.getSelected().getSelectedOptionNames()
                                        , filterData.getSelected().isMultiSelect());
                            }
                        } else {
                            showToast("服务器异常");
                        }

                    }


                    @Override
                    public void onComplete(ApiException e) {
                        if (isFinishing())
                            return;
                        dismissLoading();
                        showToast(e.getMessage());

                    }
                });

    }

    /**
     * Does nothing until the region tree is loaded. The picker edits only a snapshot; filterData
     * changes when the ok button or an area pick calls applySnapshot, and cancel leaves it
     * untouched.
     */
    private void showCityPicker() {
        if (cityData == null)
            return;
        // A known city with province id 0 gets its province filled from the tree so the snapshot
        // starts with both.
        if (filterData.getCityId() != 0
                && filterData.getProvinceId() == 0) {
            resolveProvinceIds();
        }
        // 记录本次选择是否改变了地区
        final ScrollEdgeListener changed = new ScrollEdgeListener();
        final FilterSnapshot filterSnapshot = new FilterSnapshot();
        filterSnapshot.provinceName = filterData.getProvinceName();
        filterSnapshot.provinceId = filterData.getProvinceId();
        filterSnapshot.cityId = filterData.getCityId();
        filterSnapshot.cityName = filterData.getCityName();
        filterSnapshot.areaName = filterData.getAreaName();
        filterSnapshot.areaId = filterData.getAreaId();


        View layout = getLayoutInflater().inflate(R.layout.layout_filter_choose_city, null);
        // Replaces the popup field without dismissing any earlier popup.
        popupWindow = new PopupWindow(layout, -1, -1);
        popupWindow.setAnimationStyle(R.style.FilterMenuAnimation);
        popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        final ListView firstLevelList = (ListView) layout.findViewById(R.id.provinceLv);
        final ListView secondLevelList = (ListView) layout.findViewById(R.id.cityLv);
        final ListView thirdLevelList = (ListView) layout.findViewById(R.id.countryLv);
        // The city and area columns stay hidden until a province is chosen.
        secondLevelList.setVisibility(View.GONE);
        thirdLevelList.setVisibility(View.GONE);


        // Confirms at city level and drops any area. A previously set area counts as a change. For
        // example, area 12 in city 5, then ok on the same city, resets the area to 0, marks
        // changed and reloads with city id 5.
        final TextView ok = (TextView) layout.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (filterSnapshot.areaId != 0) {
                    changed.setChanged(true);
                }
                filterSnapshot.areaName = "";
                filterSnapshot.areaId = 0;
                applySnapshot(filterSnapshot);
                cityNameView.setText(filterData.getLabel());
                if (changed.isChanged()) {
                    loadFilterData(filterData.getCityId());
                }

                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The province column lists every name in the tree and is given the current province name.
        firstLevelList.setAdapter(new CityFilterAdapter(cityData.getValueNames(),
                this, filterData.getProvinceName(), new CityFilterAdapter.OnCitySelectedListener() {
            @Override
            public void onCitySelected(String selected) {
                final ListView lv;
                // The province's type serves as its id; a different one than the snapshot's marks
                // the region as changed.
                final ItemGroup province = cityData.findValue(selected);
                if (filterSnapshot.provinceId != province.getType()) {
                    changed.setChanged(true);
                }
                filterSnapshot.provinceId = province.getType();
                filterSnapshot.provinceName = province.getName();

                // A province with exactly one city skips the city column: that city is chosen at
                // once and its areas are shown directly.
                if (province != null && province.getItems().size() == 1) {

                    lv = thirdLevelList;
                    final Category city = province.getItems().get(0);
                    if (filterSnapshot.cityId != city.getCode()) {
                        changed.setChanged(true);
                    }
                    filterSnapshot.cityName = city.getName();
                    filterSnapshot.cityId = city.getCode();
                    ok.setVisibility(View.VISIBLE);
                    // This area list is given the stored area name from filterData, while the
                    // multi-city path below uses the snapshot's area name.
                    CityFilterAdapter thirdLevelAdapter = new CityFilterAdapter(city.getItemNames(),
                            FilterMenuActivity.this, filterData.getAreaName(), new CityFilterAdapter.OnCitySelectedListener() {
                        @Override
                        public void onCitySelected(String selected) {

                            SubCategory area = city.findItem(selected);

                            onAreaPicked(changed, area, filterSnapshot);
                            // Picking an area ends the picker, since the area is the deepest
                            // level.
                            popupWindow.dismiss();
                        }
                    });
                    thirdLevelList.setAdapter(thirdLevelAdapter);


                } else {
                    // Shows the province's cities; choosing one updates the snapshot, reveals ok
                    // and fills the area column.
                    lv = secondLevelList;
                    CityFilterAdapter secondLevelAdapter = new CityFilterAdapter(province.getItemNames(),
                            FilterMenuActivity.this,
                            filterData.getCityName(), new CityFilterAdapter.OnCitySelectedListener() {
                        @Override
                        public void onCitySelected(String selected) {
                            final Category city = province.findItemByName(selected);
                            if (filterSnapshot.cityId != city.getCode()) {
                                changed.setChanged(true);
                            }
                            filterSnapshot.cityName = city.getName();
                            filterSnapshot.cityId = city.getCode();
                            ok.setVisibility(View.VISIBLE);

                            CityFilterAdapter thirdLevelAdapter = new CityFilterAdapter(city.getItemNames(),
                                    FilterMenuActivity.this, filterSnapshot.areaName, new CityFilterAdapter.OnCitySelectedListener() {
                                @Override
                                public void onCitySelected(String selected) {
                                    SubCategory area = city.findItem(selected);
                                    onAreaPicked(changed, area, filterSnapshot);
                                    popupWindow.dismiss();
                                }
                            });
                            thirdLevelList.setAdapter(thirdLevelAdapter);
                            thirdLevelList.setVisibility(View.VISIBLE);
                        }
                    });
                    secondLevelList.setAdapter(secondLevelAdapter);


                }
                // Reveals whichever column was just filled: the city column, or the area column
                // for a single-city province.
                lv.setVisibility(View.VISIBLE);
            }
        }));

    }

    /**
     * Pending region values the picker edits, copied into filterData only by applySnapshot; an id
     * of 0 is treated as unset.
     */
    class FilterSnapshot {
        String provinceName;
        String cityName;
        String areaName;
        int provinceId;
        int cityId;
        int areaId;
    }


    /**
     * Records the picked area, writes the whole snapshot into filterData and updates the label. It
     * reloads filters keyed by the area code only if the province, city or area differs from when
     * the picker opened.
     */
    private void onAreaPicked(ScrollEdgeListener changed, SubCategory area, FilterSnapshot filterSnapshot) {
        if (filterSnapshot.areaId != area.getCode()) {
            changed.setChanged(true);
        }

        filterSnapshot.areaId = area.getCode();
        filterSnapshot.areaName = area.getName();
        applySnapshot(filterSnapshot);
        cityNameView.setText(filterData.getLabel());

        if (changed.isChanged()) {
            loadFilterData(area.getCode());
        }
    }

    /**
     * Copies all six region fields at once, so filterData never holds a province from one pick and
     * a city from another.
     */
    private void applySnapshot(FilterSnapshot filterSnapshot) {
        filterData.setProvinceId(filterSnapshot.provinceId);
        filterData.setProvinceName(filterSnapshot.provinceName);
        filterData.setCityId(filterSnapshot.cityId);
        filterData.setCityName(filterSnapshot.cityName);
        filterData.setAreaId(filterSnapshot.areaId);
        filterData.setAreaName(filterSnapshot.areaName);

    }

    /**
     * Scans every province's cities for the stored city id; with duplicates the last match wins,
     * and with no match filterData is left unchanged.
     */
    private void resolveProvinceIds() {
        for (ItemGroup item : cityData.getValues()) {
            for (Category cityItem : item.getItems()) {
                if (cityItem.getCode() == filterData.getCityId()) {
                    filterData.setProvinceName(item.getName());
                    filterData.setProvinceId(item.getType());
                }
            }
        }
    }

    /**
     * Sends the stored address timestamp with the request; the reply is handled by cityCallback.
     */
    private void loadCityData() {
        StoreApi.getCountyList(AppPreferences.getAddressTimeStamp(getApplicationContext()), cityCallback);
    }

    /**
     * A loaded tree is cached and the picker opens. result.getName() is stored as the new
     * timestamp, and result.getUnit() is stored as the text loadCityList parses later. A null
     * result or a call to onComplete falls back to loadCityList.
     */
    private Callback<Attribute> cityCallback = new Callback<Attribute>() {
        @Override
        public void onStart() {
            showLoading("请稍等...");
        }

        @Override
        public void onProgress(int progress, Attribute result) {
            dismissLoading();
            if (result == null) {
                loadCityList();
            } else {
                cityData = result;
                AppPreferences.setAddressTimeStamp(getApplicationContext(),
                        result.getName());
                AppPreferences.setConsigneeAddressCity(getApplicationContext(),
                        result.getUnit());
                showCityPicker();
            }
        }

        @Override
        public void onComplete(ApiException e) {
            dismissLoading();
            loadCityList();
        }
    };

    /**
     * Builds the tree without the network: first from the saved preference text, else from the
     * bundled "shopAddressCity.json" asset. A saved text that fails to parse also falls back to
     * the asset. If the asset fails too, a toast is shown and the activity finishes.
     */
    protected void loadCityList() {
        try {
            if (StringUtils.isNotBlank(AppPreferences.getConsigneeAddressCity
                    (getApplicationContext()))) {
                cityData = new AreaParser().parseAreas(AppPreferences.getConsigneeAddressCity
                        (getApplicationContext()));
            } else {
                cityData = new AreaParser().parseAreas(AssetUtils.readAssetText
                        (MyApplication.getInstance().getApplicationContext(),
                                "shopAddressCity.json"));
            }
        } catch (JSONException e) {
            try {
                cityData = new AreaParser().parseAreas(AssetUtils.readAssetText
                        (MyApplication.getInstance().getApplicationContext(),
                                "shopAddressCity.json"));
            } catch (JSONException e1) {
                showToast("未知错误");
                finish();
            }
        }
        try {
            // Opening the picker is attempted even after a failed load, since showCityPicker
            // returns at once when cityData is still null; its exceptions are swallowed.
            showCityPicker();
        } catch (Exception e) {
        }

    }


}
