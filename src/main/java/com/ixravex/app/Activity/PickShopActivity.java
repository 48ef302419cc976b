/*
 * Shows a city's pickup shops for one goods item, grouped under sticky section headers, and hands
 * the chosen Shop back to the caller as the "entity" extra with RESULT_OK. onCreate reads cityId
 * and goodsId from the launching intent and asks StoreApi for shops. shopsCallback then fills the
 * shared shops list and builds a ShopSectionAdapter over it. Tapping the address field enters a
 * search mode that hides the shop list, and place results from StoreApi.searchPlaces open
 * MapViewActivity. A map result carrying a storeId is matched against shops, and back in search
 * mode returns to the shop list instead of leaving.
 */
package com.ixravex.app.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.model.CityShops;
import com.ixravex.app.model.Option;
import com.ixravex.app.model.OptionList;
import com.ixravex.app.model.Shop;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.StringUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;

public class PickShopActivity extends BaseActivity{
    // Request code used when opening the map to pick a shop
    private static final int MAP_PICK_REQUEST = 273;

	/**
	 * Read from the launching intent, where it defaults to 0 if absent, and passed to every shop
	 * query and to each map launch.
	 */
	private int cityId;
	private int goodsId;
    /**
     * Null until the first shop result arrives. Both adapters' shop rows and the list click
     * listener read it directly, and selectShopById checks it for null.
     */
    private ArrayList<Shop> shops;
    private TextView cityText;

    private StickyListHeadersListView shopListView;
    private View footerView;

    private EditText addressInput;
    private ListView searchResultListView;

    private ShopSectionAdapter shopAdapter;

    /**
     * Set when the address field is first tapped and cleared by showShopList. It decides whether
     * back leaves the screen or only exits search.
     */
    boolean inSearchMode = false;
    /**
     * Passed to showShopList as showAnimation. It is set true only by onBackPressed and reset to
     * false whenever search mode is entered.
     */
    boolean returnToSearch = false;

    private Button searchButton;
    /**
     * Sent with goodsId and cityId on both the first shop query and each retry.
     */
    private String filterKeyword;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.pickshop);

        titleText = (TextView) findViewById(R.id.title);

        cityId = getIntent().getIntExtra("cityId", 0);
        goodsId = getIntent().getIntExtra("goodsId", 0);
        initViews();

        findViewById(R.id.back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header back button acts only in search mode. Here returnToSearch is always
                // false, because entering search mode resets it, so showShopList toggles the soft
                // keyboard.
                if (inSearchMode) {
                    showShopList(returnToSearch);
                }
            }
        });

        findViewById(R.id.action).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PickShopActivity.this, MapViewActivity.class);
                // FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as the user
                // leaving, so onUserLeaveHint is not called here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("cityId", cityId);
                intent.putExtra("goodsId", goodsId);
                // Opens the map with no search option. Its result comes back through
                // onActivityResult under the same request code that openMapView uses.
                startActivityForResult(intent, MAP_PICK_REQUEST);
            }
        });

        // The shop query runs once here. showRetryDialog repeats it with the same arguments and
        // the same callback field.
        StoreApi.getZtStores(goodsId, cityId, filterKeyword, shopsCallback);
    }

    /**
     * Kept as a field so the retry dialog can reuse it. Every onComplete call here dismisses
     * loading and offers a retry using the exception's message.
     */
    private Callback<CityShops> shopsCallback = new Callback<CityShops>() {

        @Override
        public void onStart() {
            showLoading("获取门店信息");
        }

        @Override
        public void onProgress(int progress, CityShops cityShops) {
            dismissLoading();

            cityText.setText(cityShops.getCityName());
            // Each result replaces shops and builds a new adapter, because ShopSectionAdapter
            // computes its section starts and labels only in its constructor.
            shops = cityShops.getShops();
            shopAdapter = new ShopSectionAdapter();
            shopListView.setAdapter(shopAdapter);
        }

        @Override
        public void onComplete(ApiException ex) {
            dismissLoading();
            showRetryDialog(ex.getMessage());
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果是真正从地图搜索选择返回的结果
        if (resultCode == RESULT_OK && requestCode == MAP_PICK_REQUEST) {
            int selectedId = data.getIntExtra("storeId", 0);
            selectShopById(selectedId);
        }
    }

    private void initViews() {
        // Inflated with no parent so it can be added as a list footer below.
        LinearLayout footerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.footer, null);
        footerView = footerLayout;

        cityText = (TextView) findViewById(R.id.city);
        addressInput = (EditText) findViewById(R.id.inputaddress);
        shopListView = (StickyListHeadersListView) findViewById(R.id.list);
        searchResultListView = (ListView) findViewById(R.id.listview);
        searchButton = (Button) findViewById(R.id.search);

        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchAddress();
            }
        });

        addressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchAddress();
                    return true;
                }
                return false;
            }
        });

        // The footer adds one row past the shops, so a click position can equal shops.size(),
        // which the click listener guards against.
        shopListView.addFooterView(footerView);
        shopListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes straight into shops, because the adapter maps position
                // i to shops.get(i). Rows past the shops, such as the footer, select nothing.
                if (position >= shops.size()) {
                    return;
                }
                Shop shop = shops.get(position);
                returnShop(shop);
            }
        });

        addressInput.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the first tap enters search mode: it hides the city label and shop list,
                // resets returnToSearch, and shows the cursor. Taps made while already searching
                // do nothing.
                if (inSearchMode == false) {
                    cityText.setVisibility(View.GONE);
                    shopListView.setVisibility(View.GONE);
                    PickShopActivity.this.inSearchMode = true;
                    PickShopActivity.this.returnToSearch = false;
                    titleText.setText("地址搜索");
                    addressInput.setCursorVisible(true);
                }
            }
        });

        searchResultListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Option op = (Option) parent.getItemAtPosition(position);
                openMapView(op);
            }
        });
    }

    private void searchAddress() {
        // Trimmed, so input made only of spaces counts as empty and shows a toast instead of
        // querying.
        String addr = addressInput.getText().toString().trim();
        if (TextUtils.isEmpty(addr)) {
            showToast("请输入地址");
        } else {
            StoreApi.searchPlaces(addr, cityId, new Callback<OptionList>() {

                @Override
                public void onStart() {
                    showLoading("正在查询");
                }

                @Override
                public void onProgress(int progress, OptionList obj) {
                    dismissLoading();
                    ArrayList<Option> results = obj.getOptions();
                    // A non-empty result gets a fresh adapter each time. An empty result only
                    // shows a toast and leaves any earlier result list as it was.
                    if (results.size() > 0) {
                        searchResultListView.setVisibility(View.VISIBLE);
                        SearchResultAdapter adapter = new SearchResultAdapter(results);
                        searchResultListView.setAdapter(adapter);
                    } else {
                        showToast("没有查询到有效位置信息");
                    }
                }

                @Override
                public void onComplete(ApiException ex) {
                    dismissLoading();
                    showToast(ex.getMessage());
                }
            });
        }
    }

    /**
     * Sends the option's name, description and key as the "pt", "pc" and "position" extras along
     * with the ids. It reuses MAP_PICK_REQUEST, so the map's storeId goes through selectShopById
     * as well.
     */
    private void openMapView(Option op) {
        Intent intent = new Intent(this, MapViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        intent.putExtra("cityId", cityId);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("pt", op.getName());
        intent.putExtra("pc", op.getDescription());
        intent.putExtra("position", op.getKey());

        startActivityForResult(intent, MAP_PICK_REQUEST);
    }

    private void returnShop(Shop shop) {
        Intent intent = new Intent();
        // putExtra with a Shop compiles only if Shop is Serializable or Parcelable. The caller
        // reads the shop back under "entity".
        intent.putExtra("entity", shop);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The first button reruns the same shop query. The second finishes without calling setResult,
     * so the caller receives RESULT_CANCELED.
     */
    private void showRetryDialog(String text) {
        DialogHelper.showTwoButtonDialog(this, text, "重试", new AppDialog.ClickListener() {

            @Override
            public void onClick2(int which) {
                StoreApi.getZtStores(goodsId, cityId, filterKeyword, shopsCallback);
            }
        }, "返回", new AppDialog.ClickListener() {

            @Override
            public void onClick2(int which) {
                finish();
            }
        });
    }

    /**
     * Restores the city label and shop list, hides search results, and clears search mode, focus
     * and cursor. showAnimation only controls the keyboard: when false, toggleSoftInput flips the
     * keyboard from whatever state it is in.
     */
    private void showShopList(boolean showAnimation) {
        cityText.setVisibility(View.VISIBLE);
        shopListView.setVisibility(View.VISIBLE);
        searchResultListView.setVisibility(View.GONE);
        if (!showAnimation) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, 0);
        }
        titleText.setText("选择门店自提");
        inSearchMode = false;
        addressInput.clearFocus();
        addressInput.setCursorVisible(false);
    }

    @Override
    public void onBackPressed() {
        // In search mode, system back sets returnToSearch to true, so showShopList skips the
        // keyboard toggle. Outside search mode the normal back behaviour finishes the screen.
        if (inSearchMode) {
            PickShopActivity.this.returnToSearch = true;
            showShopList(returnToSearch);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A linear scan in which the first shop with a matching id wins if ids repeat. It does nothing
     * if shops has not loaded yet or no id matches.
     */
    private void selectShopById(int shopId) {
        if (shops != null) {
            for (Shop shop : shops) {
                if (shop.getId() == shopId) {
                    returnShop(shop);
                    return;
                }
            }
        }
    }

    /**
     * Reads the outer shops list directly and freezes its section arrays at construction, so any
     * change to shops needs a new adapter.
     */
    class ShopSectionAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

        private int[]      sectionStarts;
        private String[]   sectionLabels;

        public ShopSectionAdapter() {
            // Order matters here, because computeSectionLabels reads sectionStarts. For example,
            // starts [0,2,5] give the titles of shops 0, 2 and 5.
            sectionStarts = computeSectionStarts();
            sectionLabels = computeSectionLabels();
        }

        private String[] computeSectionLabels() {
            String[] out = new String[sectionStarts.length];
            for (int i = 0; i < sectionStarts.length; i++) {
                Shop shop = shops.get(sectionStarts[i]);
                out[i] = shop.getSectionTitle();
            }
            return out;
        }

        @Override
        public long getHeaderId(int i) {
            // The header id is the first character of the section title, so two different titles
            // that share a first letter share one sticky header. For example, "Beijing" gives the
            // id of 'B', which is 66. An empty title makes subSequence throw.
            Shop shop = shops.get(i);
            CharSequence subSeq = shop.getSectionTitle().subSequence(0, 1);
            char c = subSeq.charAt(0);
            return c;
        }

        @Override
        public View getHeaderView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(PickShopActivity.this).inflate(R.layout.header_text, viewGroup, false);
                view.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.grey_bg));
                holder.addressText = (TextView) view.findViewById(R.id.text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The header shows the full section title of the shop at row i, not just the letter
            // used for the id.
            holder.addressText.setText(shops.get(i).getSectionTitle());
            return view;
        }

        /**
         * Builds the start index of each run of equal section titles, e.g. titles A,A,B,B,B,C give
         * [0,2,5]. Equal titles only share a section when they are adjacent, so the list must
         * arrive grouped by title. An empty shop list gives no sections.
         */
        public int[] computeSectionStarts() {
            if (shops.isEmpty()) {
                return new int[0];
            }
            ArrayList<Integer> out = new ArrayList<Integer>();
            out.add(0);
            String last = shops.get(0).getSectionTitle();
            for (int i = 1, n = shops.size(); i < n; i++) {
                if (!TextUtils.equals(shops.get(i).getSectionTitle(), last)) {
                    last = shops.get(i).getSectionTitle();
                    out.add(i);
                }
            }
            int[] output = new int[out.size()];
            for (int i = 0; i < out.size(); i++) {
                output[i] = out.get(i);
            }
            return output;
        }

        @Override
        public int getCount() {
            return shops.size();
        }

        @Override
        public Object getItem(int i) {
            return shops.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getPositionForSection(int section) {
            // Clamps out-of-range sections to the ends. With starts [0,2,5], section 7 becomes 2
            // and returns 5, and section -1 becomes 0 and returns 0.
            if (section >= sectionStarts.length) {
                section = sectionStarts.length - 1;
            } else if (section < 0) {
                section = 0;
            }
            return sectionStarts[section];
        }

        @Override
        public int getSectionForPosition(int position) {
            // Finds the first start greater than position and returns the section before it. With
            // starts [0,2,5], position 3 stops at i=2 and returns 1, and position 6 finishes the
            // loop and returns 2.
            for (int i = 0; i < sectionStarts.length; i++) {
                if (position < sectionStarts[i]) {
                    return i - 1;
                }
            }
            return sectionStarts.length - 1;
        }

        @Override
        public Object[] getSections() {
            return sectionLabels;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder holder;

            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.shop_text_item, null);
                holder = new ViewHolder();
                holder.addressText = (TextView) v.findViewById(R.id.address);
                holder.nameText = (TextView) v.findViewById(R.id.name);
                holder.locationLayout = (LinearLayout) v.findViewById(R.id.location);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            holder.addressText.setText(shops.get(position).getAddress());
            holder.nameText.setText(shops.get(position).getName());
            // Visibility is recomputed on every bind after the text is set, so a recycled row that
            // hid a blank name or address shows it again when the next shop has one.
            holder.nameText.setVisibility(StringUtils.isBlank(holder.nameText.getText().toString()) ? View.GONE : View.VISIBLE);
            holder.addressText.setVisibility(StringUtils.isBlank(holder.addressText.getText().toString()) ? View.GONE : View.VISIBLE);
            // A new listener is created on every bind, so a recycled row's location area returns
            // the shop now bound to it rather than an earlier one.
            holder.locationLayout.setOnClickListener(new ShopClickListener(shops.get(position)));
            return v;
        }

        /**
         * Captures the shop at bind time and returns it through returnShop when the location area
         * is tapped.
         */
        class ShopClickListener implements OnClickListener {

            Shop shop;

            ShopClickListener(Shop shop) {
                this.shop = shop;
            }

            @Override
            public void onClick(View v) {
                PickShopActivity.this.returnShop(shop);
            }
        }
    }

    /**
     * Holds the search result list it is given and reuses the shop row layout. Picking a result
     * goes through the list's item click, which opens the map, not through the location area.
     */
    class SearchResultAdapter extends BaseAdapter {

        private ArrayList<Option> results;

        public SearchResultAdapter(ArrayList<Option> results) {
            this.results = results;
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int i) {
            return results.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder holder;

            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.shop_text_item, null);
                holder = new ViewHolder();
                holder.addressText = (TextView) v.findViewById(R.id.address);
                holder.nameText = (TextView) v.findViewById(R.id.name);
                holder.locationLayout = (LinearLayout) v.findViewById(R.id.location);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            Option op = results.get(position);
            holder.nameText.setText(op.getName());
            holder.addressText.setText(op.getDescription());
            return v;
        }
    }

    /**
     * Shared by both row adapters and the section headers. Headers fill only addressText.
     */
    class ViewHolder {

        TextView     addressText;
        TextView     nameText;
        LinearLayout locationLayout;
    }

    /**
     * Page name reported to Analytics. onResume starts the page and onPause ends it, so each
     * visible stretch is counted once.
     */
    String TAG = "PickShopActivity";

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(TAG);
    }
}
