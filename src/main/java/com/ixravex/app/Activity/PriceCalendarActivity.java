/*
 * An Android screen where the user picks one option in each cake section, views a per-day price
 * calendar for the resulting SKU, sets a quantity and a date, and moves on to an order screen.
 * onCreate reads the goods id, city id, SKU code, a stock map keyed by "sectionId:itemId" and the
 * product detail from the intent, binds the views, then requests the calendar. The shared callback
 * stores each response and rebuilds one calendar view per month. Option taps change the Item
 * selection flags inside cakeDetail, and confirming the option panel reloads the calendar for the
 * newly resolved SKU. Picking a date fills the price panel and opens the order panel, whose button
 * forwards the selection to CompleteOrderActivity. Boolean view tags on normsListView and
 * chooseLayout record which panel is open, and onBackPressed closes an open panel before leaving.
 */
package com.ixravex.app.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.View.MyExpandableListView;
import com.ixravex.app.View.MyGridView;
import com.ixravex.app.View.PriceCalendarView;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.model.Item;
import com.ixravex.app.model.Order2;
import com.ixravex.app.model.Section2;
import com.ixravex.app.model.SpecIndex;
import com.ixravex.app.model.SpecItem;
import com.ixravex.app.model.Sku2;
import com.ixravex.app.util.AnimationUtils2;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.CalendarDate;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.StringUtils;
import com.ixravex.app.image.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * 蛋糕价格日历
 */
public class PriceCalendarActivity extends BaseActivity implements PriceCalendarView.OnDateSelectedListener {
    private TextView chooseHintText;
    private TextView infoText;
    private TextView hasBirthdayText;
    private TextView productNameText;
    private TextView chooseDateText;
    private TextView priceText;
    private TextView oriPriceText;
    private TextView priceHintText;
    private ImageView productImage;
    private ImageView arrowImage;
    private ImageView calendarAlphaLayer;
    private ImageView alphaLayerAgain;
    private LinearLayout normsListView;
    private LinearLayout chooseLayout;
    private LinearLayout calendarContainer;
    private LinearLayout contentLayout;
    private RelativeLayout rootLayout;
    private NormsAdapter normsAdapter;
    /**
     * Stock counts keyed by "sectionId:itemId" strings, plus the joined key built by
     * getSelectedNormKey for the quantity cap. onCreate replaces this instance with the intent's
     * "consol" extra.
     */
    private HashMap<String, Integer> stockMap = new HashMap<String, Integer>();
    /**
     * One adapter per month calendar, collected in refreshCalendar so onDateSelected can redraw
     * every month. It is cleared on each rebuild.
     */
    private List<BaseAdapter> adapters = new ArrayList<BaseAdapter>();
    private int goodsId;
    private int cityId;
    private String unitId;
    /**
     * Quantity sent to the order screen. It starts at 1, the minus button keeps it at 1 or more,
     * and stock caps it.
     */
    private int amount = 1;
    /**
     * Space-prefixed names of the selected items, built by refreshChooseHint and sent as
     * "unitName".
     */
    private String unitName = "";
    private String timeValue = "";
    /**
     * Key of the latest calendar response. When it is not blank, openCompleteOrder sends it as "r"
     * in place of referrer.
     */
    private String selectedDateCode;
    private String referrer;
    /**
     * Product detail whose Item selection flags hold the user's current option choices. Most
     * methods here read it.
     */
    private Order2 cakeDetail;
    private SpecIndex priceCalendar;
    /**
     * Cached result of getSelectedUnit. It is recomputed right before each use because the
     * selections can change between uses.
     */
    private Sku2 selectedUnit;
    /**
     * 获取定价日历请求
     */
    private Callback<SpecIndex> apiCallback = new Callback<SpecIndex>() {
        @Override
        public void onStart() {
            showLoading("正在刷新价格日历");
        }

        @Override
        public void onProgress(int process, SpecIndex response) {
            dismissLoading();
            // The response is stored before refreshCalendar runs because refreshCalendar reads
            // priceCalendar for both the grouping and the price map.
            priceCalendar = response;
            selectedDateCode = priceCalendar.getKey();
            refreshCalendar();
        }

        @Override
        public void onComplete(ApiException exception) {
            dismissLoading();
            showRetryDialog(exception.getMessage());
        }
    };

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_calendar);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        // A missing goods id or city id falls back to -1, which the check below rejects.
        goodsId = intent.getIntExtra("goodsId", -1);
        cityId = intent.getIntExtra("cityId", -1);
        unitId = intent.getStringExtra("unitId");
        stockMap = (HashMap<String, Integer>) intent.getSerializableExtra("consol");
        cakeDetail = (Order2) intent.getSerializableExtra("cakeResp");
        referrer = intent.getStringExtra("r");

        // initViews reads stockMap and cakeDetail through refreshChooseHint, initCountPicker and
        // initNormsList, so it runs only after both are taken from the intent.
        initViews();

        // Without a goods id, a city id and a non-blank SKU code, the screen closes and no request
        // is sent.
        if (goodsId == -1 || cityId == -1 || StringUtils.isBlank(unitId)) {
            // 参数错误
            showToast("请求参数错误");
            finish();
            return;
        }
        // 加载日历数据
        StoreApi.getPresaleCalendar(goodsId, cityId, unitId, referrer, apiCallback);
    }

    /**
     * 显示已选规格
     */
    public void refreshChooseHint() {
        if (cakeDetail == null) {
            return;
        }
        ArrayList<Section2> sections = cakeDetail.getCatalog().getSections();
        StringBuilder hintSb = new StringBuilder();
        hintSb.append("请选择");
        boolean notice = false;

        StringBuilder infoSb = new StringBuilder();
        StringBuilder nameSb = new StringBuilder();
        infoSb.append("已选");

        for (Section2 section : sections) {
            boolean selected = false;
            List<Item> items = section.getItems();
            for (Item item : items) {
                if (item.isSelected()) {
                    selected = true;
                    infoSb.append(" " + item.getName());
                    nameSb.append(" " + item.getName());
                }
            }

            if (!selected) {
                notice = true;
                hintSb.append(section.getName() + "，");
            }
        }

        if (!notice) {
            chooseHintText.setText(infoSb.toString());
            infoText.setText(infoSb.toString());
        } else {
            // notice is true only after at least one section name plus a comma has been appended,
            // so there is a trailing comma to cut.
            String hint = hintSb.substring(0, hintSb.length() - 1);
            chooseHintText.setText(hint);
            infoText.setText(hint);
        }
        // unitName keeps the names without the "已选" prefix, each with a leading space, for example
        // " 8寸 巧克力".
        unitName = nameSb.toString();
        productNameText.setText(cakeDetail.getSummary().getName());
    }

    /**
     * 隐藏选择菜单 ，显示价格
     */
    public void hideNormsLayout() {
        if (contentLayout == null || normsListView == null || calendarAlphaLayer == null) {
            return;
        }
        // The tag is set first so that rotate receives the new closed state.
        normsListView.setTag(false);
        AnimationUtils2.rotate(arrowImage, (Boolean) (normsListView.getTag()));
        AnimationUtils2.slideOutToTop(normsListView);
        AnimationUtils2.fadeOut(calendarAlphaLayer, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (calendarAlphaLayer != null) {
                    calendarAlphaLayer.clearAnimation();
                    calendarAlphaLayer.setVisibility(View.GONE);
                }

                // The reload waits for the fade to finish, so the request starts only after the
                // panel has visibly closed.
                loadOrderData();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        AnimationUtils2.grow(contentLayout);
    }

    /**
     * 获取选中的sku
     */
    public Sku2 getSelectedUnit() {
        if (cakeDetail == null) {
            return null;
        }
        String key;
        if (cakeDetail.getCatalog().getSkus() == null || cakeDetail.getCatalog().getSkus().size() != 1) {
            //选择规格
            key = getSelectedNormKey();
            if (StringUtils.isBlank(key)) {
                return null;
            }
        } else {
            Iterator<String> iterator = cakeDetail.getCatalog().getSkus().keySet().iterator();
            if (iterator.hasNext()) {
                key = iterator.next();
            } else {
                return null;
            }
        }
        return cakeDetail.getCatalog().getSkus().get(key);
    }

    /**
     * 根据选择的规格，获取拼接的key
     * 如 ：1:2;2:3
     */
    public String getSelectedNormKey() {
        ArrayList<Section2> sections = cakeDetail.getCatalog().getSections();

        // The TreeMap orders entries by section id, so the key does not depend on the order of
        // sections in the list. If one section has several selected items, the last one wins.
        // Example: section 5 item 9 and section 3 item 4 give "3:4;5:9".
        TreeMap<Integer, Integer> treeMap = new TreeMap<Integer, Integer>();

        for (Section2 section : sections) {
            List<Item> items = section.getItems();
            for (Item item : items) {
                if (item.isSelected()) {
                    treeMap.put(section.getId(), item.getId());
                }
            }
        }

        if (treeMap.size() == 0) {
            return "";
        }

        Set<Integer> keys = treeMap.keySet();
        StringBuilder sb = new StringBuilder();
        for (int sid : keys) {
            sb.append(sid + ":" + treeMap.get(sid) + ";");
        }

        // Any non-empty map produces at least "a:b;", so this check passes and the trailing ";" is
        // removed.
        if (sb.length() > 1) {
            return sb.substring(0, sb.length() - 1).toString();
        }
        return "";
    }

    /**
     * 数量加减
     */
    public void initCountPicker() {
        // The views are looked up on every call, and each call installs new +/- listeners that
        // capture the current key's maxCount.
        final TextView minNumView = (TextView) findViewById(R.id.minNumCalendar);
        final TextView addNumView = (TextView) findViewById(R.id.addNumCalendar);
        final TextView showNumView = (TextView) findViewById(R.id.showNumCalendar);

        // With no selection, amount resets to 1 and no +/- listeners are attached here. Otherwise
        // amount is clamped to the stock count in stockMap for this key.
        String key = getSelectedNormKey();
        if (StringUtils.isBlank(key)) {
            amount = 1;
            showNumView.setText(amount + "");
        } else {
            // Expects stockMap to hold an entry for the full joined key, because the Integer is
            // unboxed into maxCount.
            final int maxCount = stockMap.get(key);
            if (amount > maxCount) {
                amount = maxCount;
            }
            showNumView.setText(amount + "");
            minNumView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Pressing minus at 1 leaves the quantity at 1.
                    amount--;
                    if (amount <= 0) {
                        amount = 1;
                    }

                    showNumView.setText(amount + "");
                }
            });

            addNumView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When a SKU resolves, the cap is min(stock, limit). For example, with stock 5
                    // and limit 3, an amount of 3 becomes 4 and is reset to 3 with a toast. When
                    // no SKU resolves, maxCount from stockMap is the cap.
                    selectedUnit = getSelectedUnit();
                    amount++;
                    if (selectedUnit != null) {
                        if (amount > Math.min(selectedUnit.getStock(), selectedUnit.getLimit())) {
                            amount = Math.min(selectedUnit.getStock(), selectedUnit.getLimit());
                            showToast("超过了此规格最大购买限度");
                        }
                    } else {
                        if (amount > maxCount) {
                            amount = maxCount;
                            showToast("超过了此规格最大购买限度");
                        }
                    }
                    showNumView.setText(amount + "");
                }
            });
        }
    }

    /**
     * 点击规格
     */
    class SkuClickListener implements View.OnClickListener {
        Item item;
        Section2 section;

        SkuClickListener(Item item, Section2 section) {
            this.item = item;
            this.section = section;
        }

        public void onClick(View v) {
            // "sectionId:itemId" has the same format as one entry of getSelectedNormKey and as the
            // keys of stockMap.
            String soId = section.getId() + ":" + item.getId();

            // Items that are missing from stockMap, or have a count of zero or less, cannot be
            // selected.
            if (!stockMap.containsKey(soId)) {
                showToast("没有库存");
                return;
            }

            int count = stockMap.get(soId);
            if (count <= 0) {
                showToast("没有库存啦");
                return;
            }

            // Tapping an item that is already selected leaves the flags unchanged, so an item
            // cannot be deselected. Otherwise the tapped item becomes the only selected item in
            // its section.
            if (!item.isSelected()) {
                List<Item> items = section.getItems();
                for (Item i : items) {
                    i.setSelected(i.getId() == item.getId());
                }
            }

            // The hint, the quantity cap and the grids are redrawn here. The calendar itself
            // reloads only when the option panel is confirmed, through hideNormsLayout and
            // loadOrderData.
            refreshChooseHint();
            initCountPicker();
            normsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 蛋糕规格适配器
     */
    class CakeFormAdapter extends BaseAdapter {
        Section2 section;

        public CakeFormAdapter(Section2 section) {
            this.section = section;
        }

        public int getCount() {
            return section.getItems().size();
        }

        public Object getItem(int position) {
            return section.getItems().get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = section.getItems().get(position);

            LayoutInflater flater = getLayoutInflater();
            View formView = flater.inflate(R.layout.cake_forms_item, null);

            TextView tv = (TextView) formView.findViewById(R.id.item);
            tv.setSingleLine(true);
            tv.setText(item.getName());
            // The selected and unselected backgrounds are chosen from the item's flag. The stock
            // check below can then override the background for items missing from stockMap.
            tv.setBackgroundResource(item.isSelected() ? R.drawable.circle_yellow_border_empty : R.drawable.circle_brand_cake);
            tv.setPadding(AppUtils.dpToPx(getApplicationContext(), 5.0F), AppUtils.dpToPx(getApplicationContext(), 10.0F), AppUtils.dpToPx(getApplicationContext(), 5.0F), AppUtils.dpToPx(getApplicationContext(), 10.0F));

            // An item missing from stockMap is greyed out and forced to the unselected
            // background. A count of zero greys the text but keeps the selected background.
            String soId = section.getId() + ":" + item.getId();
            if (stockMap.containsKey(soId)) {
                int count = stockMap.get(soId);

                if (count > 0) {
                    tv.setTextColor(Color.BLACK);
                } else {
                    tv.setTextColor(Color.GRAY);
                }
            } else {
                tv.setTextColor(Color.GRAY);
                tv.setBackgroundResource(R.drawable.circle_brand_cake);
            }
            // Every cell gets its own listener, so taps go to SkuClickListener rather than to the
            // grid.
            tv.setOnClickListener(new SkuClickListener(item, section));
            return formView;
        }
    }

    /**
     * 蛋糕Norm适配器
     */
    class NormsAdapter extends BaseExpandableListAdapter {
        ArrayList<Section2> sections;

        public NormsAdapter(ArrayList<Section2> sections) {
            this.sections = sections;
        }

        public Object getChild(int groupPosition, int childPosition) {
            return sections.get(groupPosition).getItems();
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            LayoutInflater flater = getLayoutInflater();
            // A new grid and a new CakeFormAdapter are built on each call, so notifyDataSetChanged
            // on this adapter re-reads every selection flag.
            View childView = flater.inflate(R.layout.cakeprice_childview, null);
            MyGridView gridView = (MyGridView) childView.findViewById(R.id.gv);
            gridView.setAdapter(new CakeFormAdapter(sections.get(groupPosition)));
            return childView;
        }

        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        public Object getGroup(int groupPosition) {
            return sections.get(groupPosition);
        }

        public int getGroupCount() {
            return sections.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // The group header is a plain TextView built in code, 30dp high and indented 10dp.
            TextView textView = new TextView(PriceCalendarActivity.this);
            textView.setHeight(AppUtils.dpToPx(getApplicationContext(), 30.0F));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(sections.get(groupPosition).getName());
            textView.setTextColor(getResources().getColor(R.color.dark));
            textView.setPadding(AppUtils.dpToPx(getApplicationContext(), 10.0F), 0, 0, 0);
            return textView;
        }

        public boolean hasStableIds() {
            return true;
        }

        /**
         * Child rows are not selectable because taps are handled by the cell listeners inside the
         * grid.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * 显示选择的菜单，隐藏价格
     */
    private void showNorms() {
        normsListView.setTag(true);
        AnimationUtils2.rotate(arrowImage, (Boolean) (normsListView.getTag()));
        AnimationUtils2.fadeIn(calendarAlphaLayer, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (calendarAlphaLayer != null) {
                    calendarAlphaLayer.clearAnimation();
                }
            }
        });
        AnimationUtils2.shrink(contentLayout);
        AnimationUtils2.slideInFromTop(normsListView);
    }

    /**
     * 初始化规格列表
     */
    private void initNormsList() {
        normsAdapter = new NormsAdapter(cakeDetail.getCatalog().getSections());
        MyExpandableListView listView = (MyExpandableListView) findViewById(R.id.norms);
        listView.setAdapter(normsAdapter);
        //固定规格列表，不允许点击
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
                return true;
            }
        });
        for (int i = 0; i < normsAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * 根据价格日历数据生成各月日历
     */
    @SuppressLint("UseSparseArrays")
    private void refreshCalendar() {
        HashMap<Integer, List<SpecItem>> specPlan = priceCalendar.getGroupedSpecs();
        List<Integer> months = priceCalendar.getIds();

        HashMap<String, SpecItem> specMap = priceCalendar.getSpecMap();

        CalendarDate today = CalendarDate.now();

        // Both the views and the adapter list are cleared so that a reload after an option change
        // does not stack old months under the new ones.
        calendarContainer.removeAllViews();
        adapters.clear();

        for (Integer monthId : months) {
            List<SpecItem> days = new ArrayList<SpecItem>();
            List<SpecItem> calendarList = specPlan.get(monthId);

            int minId = calendarList.get(0).getRank();
            int maxId = calendarList.get(calendarList.size() - 1).getRank();
            int yearId = calendarList.get(0).getCount();
            int sortOrder = calendarList.get(0).getSortOrder();

            for (int i = minId; i <= maxId; i++) {
                SpecItem item = new SpecItem();
                item.setDescription(yearId + ":" + monthId + ":" + i);
                // today serves as a scratch date, reset for each day only so that its weekday can
                // be read.
                today.setDay(i);
                today.setMonth(monthId.intValue());
                today.setYear(yearId);
                item.setEnabled(false);
                item.setChecked(today.weekday() == 0 || today.weekday() == 6);
                item.setRank(i);
                days.add(item);
            }

            View dateView = getLayoutInflater().inflate(R.layout.calendar_date, null);
            ((TextView) dateView.findViewById(R.id.date)).setText(yearId + "年" + monthId + "月");
            calendarContainer.addView(dateView);

            PriceCalendarView calendarView = new PriceCalendarView(this, days, specMap, sortOrder);
            calendarView.setCalendarCallback(this);
            // The adapter is kept so that a date tap can redraw every month, not only the month
            // that was tapped.
            adapters.add(calendarView.getAdapter());
            calendarContainer.addView(calendarView);
        }
    }

    /**
     * 价格日历具体点击日期
     */
    @Override
    public void onDateSelected(int year, int month, int day, String timeValue) {
        this.timeValue = timeValue;
        refreshPriceInfo();

        showChooseLayout();

        for (BaseAdapter adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示所选日期的价格
     */
    private void refreshPriceInfo() {
        // The name and price come from static fields on PriceCalendarView rather than from the
        // arguments of onDateSelected. The price string must parse as a double.
        chooseDateText.setText(PriceCalendarView.selectedName);
        priceText.setText("￥" + PriceCalendarView.selectedPrice);
        final double basicPrice = Double.parseDouble(PriceCalendarView.selectedPrice);
        selectedUnit = getSelectedUnit();

        if (selectedUnit != null) {
            // With a resolved SKU, its member price is shown struck through and the subsidy is
            // member price minus day price. Example: 199.0 - 168.5 shows "已补贴30.5元".
            double price = selectedUnit.getMemberPrice();
            SpannableString spanString = new SpannableString("￥" + String.valueOf(price));
            StrikethroughSpan span = new StrikethroughSpan();
            spanString.setSpan(span, 0, ("￥" + String.valueOf(price)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            oriPriceText.setText(spanString);
            // Multiplying by 100, rounding and dividing by 100.0 keeps two decimals: 30.456
            // becomes 3045.6, then 3046, then 30.46.
            priceHintText.setText("已补贴" + (Math.round((price - basicPrice) * 100) / 100.0) + "元");

            // The image is the SKU's unit string when it is not blank, otherwise the first product
            // image. Without a SKU, the first image with the M2 suffix is used instead.
            ImageManager.getInstance().display(StringUtils.isNotBlank(selectedUnit.getUnit()) ? selectedUnit.getUnit() : cakeDetail.getSummary().getImages().get(0), productImage, R.drawable.default_img);
        } else {
            ImageManager.getInstance().display(AppUtils.appendSuffix(cakeDetail.getSummary().getImages().get(0), AppUtils.suffixM2), productImage, R.drawable.default_img);
        }
    }

    /**
     * 显示所有的配置
     */
    private void showChooseLayout() {
        // The tag marks the order panel as open, so that back and hideChooseLayout can detect it.
        chooseLayout.setTag(true);
        AnimationUtils2.fadeIn(alphaLayerAgain, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (alphaLayerAgain != null) {
                    alphaLayerAgain.clearAnimation();
                }
            }
        });
        AnimationUtils2.shrink(rootLayout);
        AnimationUtils2.slideIn(chooseLayout);
    }

    /**
     * 按选中的规格重新加载价格日历
     */
    private void loadOrderData() {
        selectedUnit = getSelectedUnit();
        if (selectedUnit == null) {
            return;
        }
        unitId = selectedUnit.getCode();
        if (goodsId == -1 || cityId == -1 || StringUtils.isBlank(unitId)) {
            // 参数错误
            showToast("请求参数错误");
            finish();
            return;
        }
        StoreApi.getPresaleCalendar(goodsId, cityId, unitId, referrer, apiCallback);
    }

    /**
     * 显示重连对话框
     */
    private void showRetryDialog(String errorMsg) {
        DialogHelper.showTwoButtonDialog(this, errorMsg, "重试", new AppDialog.ClickListener() {
            @Override
            public void onClick2(int which) {
                StoreApi.getPresaleCalendar(goodsId, cityId, unitId, referrer, apiCallback);
            }
        }, "返回", new AppDialog.ClickListener() {
            @Override
            public void onClick2(int which) {
                finish();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        arrowImage = (ImageView) findViewById(R.id.arrow);
        productNameText = (TextView) findViewById(R.id.cNameCalendar);
        productImage = (ImageView) findViewById(R.id.cImgCalendar);
        priceHintText = (TextView) findViewById(R.id.cPriceHintCalendar);
        priceText = (TextView) findViewById(R.id.cPriceCalendar);
        oriPriceText = (TextView) findViewById(R.id.cPriceOriCalendar);
        chooseDateText = (TextView) findViewById(R.id.chooseDate);
        hasBirthdayText = (TextView) findViewById(R.id.hasBirthday);

        findViewById(R.id.cCloseCalendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideChooseLayout();
            }
        });

        rootLayout = (RelativeLayout) findViewById(R.id.all);
        chooseLayout = (LinearLayout) findViewById(R.id.chooseLayoutCalendar);
        alphaLayerAgain = (ImageView) findViewById(R.id.alphaLayoutAgain);
        // Registering even a null listener marks the overlay clickable, so taps on it are consumed
        // instead of reaching the views beneath.
        alphaLayerAgain.setOnClickListener(null);
        calendarAlphaLayer = (ImageView) findViewById(R.id.calendarAlphaLayout);
        calendarAlphaLayer.setOnClickListener(null);

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm acts only while the option panel is open, as recorded by its tag.
                if ((Boolean) (normsListView.getTag())) {
                    hideNormsLayout();
                }
            }
        });

        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        normsListView = (LinearLayout) findViewById(R.id.normExList);
        // The tag starts as false before any listener casts it to Boolean.
        normsListView.setTag(false);

        infoText = (TextView) findViewById(R.id.cInfoCalendar);
        chooseHintText = (TextView) findViewById(R.id.chooseHint);

        findViewById(R.id.topLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the top bar opens the option panel only when it is closed.
                if (!(Boolean) (normsListView.getTag())) {
                    showNorms();
                }
            }
        });
        calendarContainer = (LinearLayout) findViewById(R.id.container);


        findViewById(R.id.orderCalendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ordering needs the detail, a resolved SKU and nonzero stock. When no SKU
                // resolves, the current hint text, for example "请选择口味", is shown as the toast.
                if (cakeDetail == null) {
                    return;
                }
                selectedUnit = getSelectedUnit();
                if (selectedUnit == null) {
                    showToast(infoText.getText().toString());
                    return;
                }
                if (selectedUnit.getStock() == 0) {
                    showToast("已经售罄");
                    return;
                }
                openCompleteOrder();
            }
        });

        // These three calls read stockMap and cakeDetail, so they run after every view they touch
        // has been bound above.
        refreshChooseHint();

        initCountPicker();
        initNormsList();
    }

    /**
     * 打开完单
     */
    public void openCompleteOrder() {
        //打开结单页面
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from being treated as a user leaving, so
        // onUserLeaveHint is not triggered for this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        Sku2 unit = getSelectedUnit();
        intent.setClass(PriceCalendarActivity.this, CompleteOrderActivity.class);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("cityId", cityId);
        intent.putExtra("unitId", unit.getCode());
        intent.putExtra("unitPrice", unit.getPrice());
        intent.putExtra("unitName", unitName);
        intent.putExtra("amount", amount);
        intent.putExtra("goodsName", cakeDetail.getSummary().getName());
        intent.putExtra("timeValue", timeValue);
        intent.putExtra("r", StringUtils.isBlank(selectedDateCode) ? referrer : selectedDateCode);

        startActivity(intent);
    }

    /**
     * 隐藏配置List
     */
    protected void hideChooseLayout() {
        if (rootLayout == null || chooseLayout == null || alphaLayerAgain == null) {
            return;
        }

        //隐藏选择区域
        chooseLayout.setTag(false);
        AnimationUtils2.slideOut(chooseLayout);

        AnimationUtils2.fadeOut(alphaLayerAgain, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (alphaLayerAgain != null) {
                    alphaLayerAgain.clearAnimation();
                    alphaLayerAgain.setVisibility(View.GONE);
                }
            }
        });
        AnimationUtils2.grow(rootLayout);
    }

    /**
     * 返回键退出
     */
    @Override
    public void onBackPressed() {
        // Back closes the option panel first, then the order panel, and leaves the screen only
        // when neither is open. Null tags count as closed.
        if (normsListView != null && normsListView.getTag() != null && (Boolean) normsListView.getTag()) {
            hideNormsLayout();
            return;
        }

        if (chooseLayout != null && chooseLayout.getTag() != null && (Boolean) chooseLayout.getTag()) {
            hideChooseLayout();
            return;
        }

        finish();
    }
}
