/*
 * Shows a paged grid of goods for one category and city, narrowed by a tab from the
 * FilterIndicator and by choices made in FilterMenuActivity. onCreate reads an optional deep link
 * whose "intent" query parameter holds URL-encoded JSON. It then either asks for a city through
 * ChooseCityActivity (request 1) or loads the tabs. Picking a tab resets paging and calls
 * loadGoods, and scrolling near the grid's end asks for the next page. Tapping the already checked
 * tab opens the filter menu (request 0), fetching the filter definition first if needed; the
 * menu's result replaces the filter and reloads the goods.
 */
package com.ixravex.app.Activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravex.app.Adapter.ShopGridAdapter;
import com.ixravex.app.R;
import com.ixravex.app.View.FilterIndicator;
import com.ixravex.app.model.FilterGroup;
import com.ixravex.app.model.GoodsListResult;
import com.ixravex.app.model.ProductSelection;
import com.ixravex.app.model.SpecGroup;
import com.ixravex.app.model.SpecValue;
import com.ixravex.app.model.Wish;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.CityDatabase;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.AnimationUtils2;
import com.ixravex.app.util.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterActivity extends BaseActivity {
    String cate, title;
    private int cityId;
    TextView titleView;
    private ImageView alphaImage;

    /**
     * Pages are numbered from pageStart (0) and fetched 20 goods at a time; pageIndex is the next
     * page to request.
     */
    private final int pageStart = 0;
    private int pageIndex = pageStart;
    private final int pageSize = 20;
    /**
     * hasMore turns false after an empty page, and loading is true while a request is out; the
     * scroll listener loads only when hasMore is true and loading is false.
     */
    private boolean hasMore = true, loading = false;
    /**
     * Generation counter: resetPaging increments it, and each goods request keeps the value it
     * started with, so late answers for an older selection can be dropped.
     */
    private int pageRequest = 0;
    ShopGridAdapter goodsAdapter;
    /**
     * Replaced in onCreate by the deep link's "r" parameter joined to filterKey, and sent with
     * every goods search.
     */
    private String routeName = "filter";
    String tabValue;
    int tabOrder;
    private final String filterKey = "goodslistfilter";
    private ProductSelection filterData;
    /**
     * Extra filter from the deep link, keyed by filter group title; it is set to null once the
     * user applies or clears filters on this screen.
     */
    private JSONObject filterAddition;
    /**
     * The tab currently chosen; loadGoods does nothing until it is set.
     */
    private SpecValue selectedItem;
    private FilterIndicator filterIndicator;
    private GridView gridView;
    
    /**
     * Used only when the deep link gives no title: the three known categories get their own title,
     * and a blank or any other category gets the generic one.
     */
    private String getCateTitle() {
        if (StringUtils.isBlank(cate)) {
            return "筛选";
        }
        if (cate.equals("cake")) {
            return "蛋糕";
        } else if (cate.equals("gift")) {
            return "礼物";
        } else if (cate.equals("flower")) {
            return "鲜花";
        }
        return "筛选";
    }

    private void reloadFilterTabs() {
        loadFilterTabs();
    }

    private void loadGoods() {
        // With no tab chosen there is nothing to search, so only the load-more footer is hidden.
        if (selectedItem == null) {
            findViewById(R.id.loadMore).setVisibility(View.GONE);
            return;
        }
        loading = true;
        // Captured so the callbacks can tell whether paging was reset in the meantime: if the user
        // taps another tab while page 0 of the first is loading, pageRequest goes from 1 to 2 and
        // the answer tagged 1 is ignored.
        final int request = pageRequest;
        StoreApi.searchFilteredGoods(routeName, filterAddition, selectedItem.getTip(), selectedItem.getValue() + "", selectedItem.getSortOrder(), cate, cityId, pageIndex, pageSize,
                filterData, new Callback<GoodsListResult>() {
                    @Override
                    public void onStart() {
                        // The first page shows the full-screen loading view; later pages show only
                        // the load-more footer.
                        if (pageIndex == pageStart) {
                            showDefaultLoading();
                        } else {
                            findViewById(R.id.loadMore).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onProgress(int progress, GoodsListResult result) {
                        if (isFinishing() || request != pageRequest) {
                            return;
                        }
                        findViewById(R.id.loadMore).setVisibility(View.GONE);
                        loading = false;
                        dismissLoading();
                        // A null result, a null list and zero goods all count as an empty page.
                        boolean empty = result == null || result.getGoods() == null || result.getGoods().size() == 0;
                        if (pageIndex == pageStart && empty) {
                            findViewById(R.id.noResult).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.noResult).setVisibility(View.GONE);
                        }
                        // This fires when a later page comes back empty.
                        if (empty && pageIndex != pageStart) {
                            showToast("没有更多了");
                        }
                        // pageIndex advances even after an empty page, while hasMore set to false
                        // stops scrolling from asking again until resetPaging.
                        pageIndex++;
                        if (!empty) {
                            goodsAdapter.addItems(result.getGoods());
                        }
                        hasMore = !empty;
                    }

                    @Override
                    public void onComplete(ApiException e) {
                        if (isFinishing() || request != pageRequest) {
                            return;
                        }
                        showToast(e.getMessage());
                        findViewById(R.id.loadMore).setVisibility(View.GONE);
                        loading = false;
                        dismissLoading();
                    }
                });
    }

    private void loadFilterTabs() {
        StoreApi.getFilterTabs(cate, cityId, new Callback<SpecGroup>() {
            @Override
            public void onStart() {
                showDefaultLoading();
            }

            @Override
            public void onProgress(int progress, SpecGroup result) {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                // A missing or empty tab list leaves the indicator as it was.
                if (result == null || result.getValues().size() == 0) {
                    return;
                }
                filterIndicator.setDataAndSelect(FilterActivity.this, result.getValues(), tabValue, tabOrder);
                // The indicator shows as active when the deep link brought a non-empty
                // filterAddition.
                filterIndicator.setIndicatorSelected(filterAddition != null && filterAddition.length() != 0);
            }

            @Override
            public void onComplete(ApiException e) {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                // On failure, the dialog's retry button calls loadFilterTabs again through
                // reloadFilterTabs.
                DialogHelper.showMessageDialog(FilterActivity.this, e.getMessage(), "重试", new AppDialog.ClickListener() {
                    @Override
                    public void onClick2(int dialogId) {
                        reloadFilterTabs();
                    }
                });
            }
        });
    }

    // Marks the options named in the deep-link filter as selected and applies the city
    private void applyFilterSelection() {
        try {
            if (filterData != null && filterAddition != null && filterData.getItems() != null) {
                // Each value may be a JSON array or a single value. With {"Size":["S","M"]}, a
                // multi-select group titled Size gets both S and M enabled, while a single-select
                // group enables only whichever of them comes first in its options.
                Iterator<String> keys = filterAddition.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    final String value = filterAddition.optString(key);
                    ArrayList<String> array = new ArrayList<>();
                    JSONArray jsonArray = filterAddition.optJSONArray(key);
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            array.add(jsonArray.optString(i));
                        }
                    } else if (StringUtils.isNotBlank(value)) {
                        array.add(value);
                    }
                    for (FilterGroup item : filterData.getItems()) {
                        boolean selected = false;
                        boolean multiSelect = item.isMultiSelect();
                        if (item.getTitle().equals(key) && item.getOptions() != null) {
                            for (SpecValue specValue : item.getOptions()) {
                                if (array.contains(specValue.getValue())) {
                                    specValue.setEnabled(true);
                                    selected = true;
                                }
                                // Single-select groups stop at their first matching option
                                if (!multiSelect && selected) break;
                            }
                        }
                        // Only groups where a match was found get setAllChecked(false); the other
                        // groups keep their state.
                        if (selected) {
                            item.setAllChecked(false);
                        }
                    }
                }
            }
            // getCityId() is the same value this class uses as cityId.
            if (filterData != null && cityId != 0) {
                Wish city = CityDatabase.getInstance(getApplicationContext()).findCityById(cityId);
                if (city != null) {
                    filterData.setCityId(city.getCityId());
                    filterData.setCityName(city.getName());
                }
            }
        } catch (Exception e) { }
    }

    private void loadFilterData() {
        // Loaded only on demand from openFilterMenu. On success the deep-link selections are
        // applied before the menu opens, and a null result shows a server-error toast instead.
        StoreApi.getFilters(cate, cityId, new Callback<ProductSelection>() {
            @Override
            public void onStart() {
                showDefaultLoading();
            }

            @Override
            public void onProgress(int progress, ProductSelection result) {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                if (result == null) {
                    showToast("服务器异常");
                    return;
                }
                filterData = result;
                applyFilterSelection();
                openFilterMenu();
            }

            @Override
            public void onComplete(ApiException e) {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    private void openFilterMenu() {
        // The first call goes through loadFilterData, whose success callback calls back here with
        // filterData set.
        if (filterData == null) {
            loadFilterData();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, FilterMenuActivity.class);
            intent.putExtra("data", filterData);
            intent.putExtra("cate", cate);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.anim_right_in, 0);
            // The overlay faded in here is faded out in onActivityResult for request 0, whatever
            // the result code.
            AnimationUtils2.fadeIn(alphaImage, null);
        }
    }

    private void resetPaging() {
        pageRequest++;
        pageIndex = pageStart;
        loading = false;
        hasMore = true;
        goodsAdapter.clearItems();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            AnimationUtils2.fadeOut(alphaImage, null);
            if (resultCode == RESULT_OK && data != null) {
                filterData = (ProductSelection) data.getSerializableExtra("data");
                if (filterData == null) {
                    return;
                }
                if (goodsAdapter != null) {
                    // The area id wins over the city id when it is set: area 0 with city 5 passes
                    // 5, and area 12 passes 12.
                    goodsAdapter.setCityId(filterData.getAreaId() != 0 ? filterData.getAreaId() : filterData.getCityId());
                }
                // resetPaging comes before loadGoods so the grid is cleared and any pending page
                // answer is ignored; the deep-link filter is no longer sent once the menu has
                // returned a filter.
                resetPaging();
                filterAddition = null;
                loadGoods();
            }
            // Runs for cancelled results too, so the indicator follows whatever filterData now
            // holds.
            filterIndicator.setIndicatorSelected(filterData != null && filterData.getSelectedValues() != null && filterData.getSelectedValues().size() != 0);
        }
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                Wish city = (Wish) data.getSerializableExtra("city");
                // On cancel cityId keeps its old value, and the tabs load either way.
                cityId = city.getCityId();
            }
            loadFilterTabs();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_filter);
        gridView = findViewById(R.id.gv);
        ImageView imageView = findViewById(R.id.loadingAni);
        AnimationDrawable ad = (AnimationDrawable) imageView.getDrawable();
        if (ad != null) {
            ad.start();
        }
        findViewById(R.id.clearParams).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing drops both the menu selections and the deep-link filter, then reloads
                // page 0 for the current tab.
                if (filterData != null) {
                    filterData.clearSelections();
                }
                filterAddition = null;
                resetPaging();
                loadGoods();
                filterIndicator.setIndicatorSelected(false);
            }
        });
        titleView = findViewById(R.id.title);
        alphaImage = findViewById(R.id.alphaView);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        filterIndicator = findViewById(R.id.indicator);
        filterIndicator.setOnItemClickLitener(new FilterIndicator.ItemClickListener() {
            @Override
            public void onItemClick(SpecValue filterItem) {
                // A tap on the tab that is already checked opens the filter menu; any other tab
                // becomes the selection and reloads from page 0.
                if (filterItem.isChecked()) {
                    openFilterMenu();
                } else {
                    selectedItem = filterItem;
                    resetPaging();
                    loadGoods();
                }
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) { }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page when nearing the end of the grid
                if (firstVisibleItem + visibleItemCount > totalItemCount - 4 && !loading && hasMore) {
                    loading = true;
                    loadGoods();
                }
            }
        });
        Uri uri = getIntent().getData();
        if (uri != null) {
            String intent = uri.getQueryParameter("intent");
            routeName = uri.getQueryParameter("r");
            // A missing or malformed intent parameter throws and is caught, leaving the fields
            // unset; tabOrder falls back to -1 only when its key is absent from parsed JSON.
            try {
                intent = URLDecoder.decode(intent, "utf-8");
                JSONObject jsonObject = new JSONObject(intent);
                cate = jsonObject.optString("cate");
                title = jsonObject.optString("title");
                cityId = jsonObject.optInt("cityId");
                filterAddition = jsonObject.optJSONObject("filterAddition");
                tabValue = jsonObject.optString("tabValue");
                tabOrder = jsonObject.optInt("tabOrder", -1);
            } catch (Exception e) { }
        }
        // With r equal to home this gives home...goodslistfilter; without r the route is
        // goodslistfilter alone.
        routeName = StringUtils.isBlank(routeName) ? filterKey : (routeName + "..." + filterKey);
        if (StringUtils.isBlank(cate)) {
            cate = "cake";
        }
        // Built after cate gets its default, so cate is never null here.
        goodsAdapter = new ShopGridAdapter(0, this, cityId, false, routeName, !cate.equals("cake"));
        gridView.setAdapter(goodsAdapter);
        titleView.setText(StringUtils.isBlank(title) ? getCateTitle() : title);
        // A city of 0 from the link falls back to the saved city; if that is also 0, the user must
        // pick one through request 1 before the tabs load.
        if (cityId == 0) {
            cityId = AppPreferences.loadCity(getApplicationContext()).getCityId();
        }
        if (cityId == 0) {
            Intent intent = new Intent();
            intent.setClass(this, ChooseCityActivity.class);
            intent.putExtra("just", true);
            intent.putExtra("trace", routeName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(intent, 1);
        } else {
            reloadFilterTabs();
        }
    }
}
