/*
 * Loads one goods item's detail from StoreApi and renders its pictures, prices, labels, chosen
 * spec, shipping, reviews, brand and bottom action bar. onCreate reads the item, city and referrer
 * from the intent and starts the request. detailCallback stores the result in detail and calls
 * showDetail, which goes on to showPictures, showReviews, showBrand and showActions. The same
 * request runs again after a successful login, so each render step replaces what it drew before.
 * The spec row and the buy button can both open PriceCalendarActivity, which gets the chosen sku
 * code, a stock map built from the catalog and the whole detail.
 */
package com.ixravex.app.Activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app.Adapter.BrandAdapter;
import com.ixravex.app.Adapter.CakeReviewAdapter;
import com.ixravex.app.R;
import com.ixravex.app.image.ImageHelper;
import com.ixravex.app.model.Item;
import com.ixravex.app.model.Order2;
import com.ixravex.app.model.Review;
import com.ixravex.app.model.Sku2;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 商品详情。Opened from history, favourites, the goods grid, reviews and the consult chat with
 * "itemId" and "cityId" (or "reqCityId"), and optionally "unitId" and "r". Once the favourite
 * control has changed it, the result holds "itemId" and "isFavor" (FavourListFragment reads them).
 */
public class ShopItemDetailActivity extends BaseActivity {
    /**
     * itemId, cityId, unitId and referrer are read once in onCreate. They are reused by the
     * request after login and by openPriceCalendar.
     */
    private int itemId;
    private int cityId;
    private String unitId;
    private String referrer;
    /**
     * Last detail received, null until the first result arrives, which is why openPriceCalendar
     * checks it.
     */
    private Order2 detail;
    /**
     * Whether the item is among the signed-in user's favourites. It is set in showActions, flipped
     * after each successful favourite call and sent back to the caller.
     */
    private boolean isFavor;

    /**
     * Shared by the first request and the one after login: onStart shows the loading dialog,
     * onProgress takes the result and onComplete shows the exception's message as a toast.
     */
    private Callback<Order2> detailCallback = new Callback<Order2>() {
        @Override
        public void onStart() {
            showLoading("正在加载");
        }

        @Override
        public void onProgress(int progress, Order2 result) {
            dismissLoading();
            // A null result or a closing screen leaves the view as it is; the dialog has already
            // been dismissed either way.
            if (result == null || isFinishing()) {
                return;
            }
            detail = result;
            showDetail();
        }

        @Override
        public void onComplete(ApiException exception) {
            dismissLoading();
            showToast(exception.getMessage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_item_detail);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        itemId = intent.getIntExtra("itemId", 0);
        // The city comes from "cityId", else from "reqCityId", else from the saved city when both
        // are 0 or missing.
        cityId = intent.getIntExtra("cityId", intent.getIntExtra("reqCityId", 0));
        if (cityId == 0) {
            cityId = AppPreferences.loadCity(this).getCityId();
        }
        unitId = intent.getStringExtra("unitId");
        referrer = intent.getStringExtra("r");
        // The referrer falls back to the "src" extra; it is only passed on to the price calendar.
        if (StringUtils.isBlank(referrer)) {
            referrer = intent.getStringExtra("src");
        }
        StoreApi.getProductDetail(itemId, cityId, detailCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the login screen: the detail again, now with the user's favourite state.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            StoreApi.getProductDetail(itemId, cityId, detailCallback);
        }
    }

    /**
     * The sku shown and ordered: the one with the unitId that came in, else the detail's default
     * unit, else the only one.
     */
    private Sku2 currentSku() {
        // Needs detail to be set. With no catalog or no sku map there is no sku, and callers show
        // or send something else instead.
        if (detail.getCatalog() == null || detail.getCatalog().getSkus() == null) {
            return null;
        }
        HashMap<String, Sku2> skus = detail.getCatalog().getSkus();
        // Matches on the incoming unitId; without one, the catalog title is used as the code.
        // Example: a blank unitId and title "A2" pick the sku whose code is "A2".
        String code = StringUtils.isBlank(unitId) ? detail.getCatalog().getTitle() : unitId;
        for (Sku2 sku : skus.values()) {
            if (sku.getCode() != null && sku.getCode().equals(code)) {
                return sku;
            }
        }
        // With no match, a single-sku catalog still yields its one sku; with several skus, null is
        // returned and the price row stays untouched.
        return skus.size() == 1 ? skus.values().iterator().next() : null;
    }

    /**
     * Up to two decimals and none when whole: 30.0 gives "30" and 12.5 gives "12.5".
     */
    private static String formatPrice(double price) {
        return new DecimalFormat("0.##").format(price);
    }

    private void showDetail() {
        if (detail.getSummary() != null) {
            ((TextView) findViewById(R.id.name)).setText(detail.getSummary().getAddress());
            ((TextView) findViewById(R.id.title)).setText(detail.getSummary().getZone());
            showPictures(detail.getSummary().getSlots());
            // The viewed goods go into the browsing history (BrowseHistoryActivity).
            ArrayList<String> pics = detail.getSummary().getSlots();
            // The first picture, or an empty string when there is none, is stored with the item's
            // name and city.
            AppPreferences.addHistoryItem(this, cityId, pics == null || pics.isEmpty() ? "" : pics.get(0),
                    detail.getSummary().getName(), itemId);
        }
        Sku2 sku = currentSku();
        TextView priceText = (TextView) findViewById(R.id.price);
        TextView oriPriceText = (TextView) findViewById(R.id.oriPrice);
        if (sku != null) {
            priceText.setText("￥" + formatPrice(sku.getPrice()));
            oriPriceText.setText("￥" + formatPrice(sku.getMemberPrice()));
            oriPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The struck-through member price shows only when it is above the sale price: price 88
            // with member price 99 shows both, while 99 with 99 hides it.
            oriPriceText.setVisibility(sku.getMemberPrice() > sku.getPrice() ? View.VISIBLE : View.GONE);
        }
        StringBuilder labels = new StringBuilder();
        if (detail.getLabels() != null && detail.getLabels().getItems() != null) {
            for (Item label : detail.getLabels().getItems()) {
                // Label names are joined by two spaces, e.g. "A  B"; with no labels the view is
                // set empty.
                labels.append(labels.length() > 0 ? "  " : "").append(label.getName());
            }
        }
        ((TextView) findViewById(R.id.labels)).setText(labels.toString());

        TextView skuText = (TextView) findViewById(R.id.sku);
        // The spec row shows the chosen sku's name, else the flags' label, else keeps its layout
        // text; a tap opens the calendar in every case.
        if (sku != null) {
            skuText.setText("已选 " + sku.getName());
        } else if (detail.getFlags() != null && StringUtils.isNotBlank(detail.getFlags().getLabel())) {
            skuText.setText(detail.getFlags().getLabel());
        }
        skuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPriceCalendar();
            }
        });

        TextView shippingText = (TextView) findViewById(R.id.shipping);
        // The shipping line is the fare info's name and phone joined by a space; without fare info
        // the row is hidden.
        if (detail.getShippingFareInfo() != null) {
            shippingText.setText(detail.getShippingFareInfo().getName() + " " + detail.getShippingFareInfo().getPhone());
        } else {
            shippingText.setVisibility(View.GONE);
        }

        findViewById(R.id.detailImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopItemDetailActivity.this, ShopItemDetailImgActivity.class);
                // The detail's info JSON is passed as is under "img".
                intent.putExtra("img", detail.getDetailInfoJson());
                startActivity(intent);
            }
        });
        showReviews();
        showBrand();
        showActions();
    }

    private void showPictures(final ArrayList<String> urls) {
        LinearLayout pics = (LinearLayout) findViewById(R.id.pics);
        // Cleared first, because a second render after login would otherwise append a second set
        // of pictures.
        pics.removeAllViews();
        if (urls == null) {
            return;
        }
        // Each picture is one screen width wide and fills the row's height.
        int size = getScreenWidth();
        for (int i = 0; i < urls.size(); i++) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.MATCH_PARENT));
            ImageHelper.getInstance().display(urls.get(i), image, R.drawable.default_img);
            final int position = i;
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery gets the full url list and the tapped index, so it opens on that
                    // picture.
                    Intent intent = new Intent(ShopItemDetailActivity.this, GalleryActivity.class);
                    intent.putStringArrayListExtra("urls", urls);
                    intent.putExtra("position", position);
                    // GalleryActivity sizes its hint from these, as the review thumbnails send them.
                    int[] locations = new int[2];
                    v.getLocationOnScreen(locations);
                    intent.putExtra("locations", locations);
                    intent.putExtra("scales", new int[] { v.getWidth(), v.getHeight() });
                    intent.putExtra("suffix", "");
                    startActivity(intent);
                }
            });
            pics.addView(image);
        }
    }

    private void showReviews() {
        ArrayList<Review> reviews = new ArrayList<Review>();
        TextView reviewTitle = (TextView) findViewById(R.id.reviewTitle);
        if (detail.getComments() != null) {
            // The title reads "评价(count)" with the score appended unless it is NaN: 12 reviews
            // scoring 4.5 give "评价(12)  4.5分".
            reviewTitle.setText("评价(" + detail.getComments().getCount() + ")"
                    + (Double.isNaN(detail.getComments().getScore()) ? "" : "  " + formatPrice(detail.getComments().getScore()) + "分"));
            if (detail.getComments().getReviews() != null) {
                reviews.addAll(detail.getComments().getReviews());
            }
        }
        if (reviews.isEmpty()) {
            // The adapter shows an entry without id as "此商品暂无评价".
            reviews.add(new Review());
        }
        // The adapter only builds the rows here; a tap on the title calls its openEvaluate.
        final CakeReviewAdapter adapter = new CakeReviewAdapter(reviews, this, cityId, itemId);
        reviewTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.openEvaluate();
            }
        });
        LinearLayout reviewList = (LinearLayout) findViewById(R.id.reviewList);
        reviewList.removeAllViews();
        // Rows go straight into a LinearLayout, so every review view is built at once and none is
        // recycled. The list is cleared first for the same re-render reason as the pictures.
        for (int i = 0; i < adapter.getCount(); i++) {
            reviewList.addView(adapter.getView(i, null, reviewList));
        }
    }

    private void showBrand() {
        View brandLayout = findViewById(R.id.brandLayout);
        // No brand, or a blank brand title, hides the whole brand block.
        if (detail.getBrand() == null || StringUtils.isBlank(detail.getBrand().getTitle())) {
            brandLayout.setVisibility(View.GONE);
            return;
        }
        brandLayout.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.brandName)).setText(detail.getBrand().getTitle());
        BrandAdapter adapter = new BrandAdapter(detail.getBrand().getItems(), this);
        LinearLayout grades = (LinearLayout) findViewById(R.id.brandGrades);
        grades.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            grades.addView(adapter.getView(i, null, grades));
        }
        // Only a brand with an attachment gets a click that opens the attachment's path.
        if (detail.getBrand().getAttachment() != null) {
            final String uri = detail.getBrand().getAttachment().getPath();
            brandLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openLink(uri, ShopItemDetailActivity.this);
                }
            });
        }
    }

    /**
     * Bottom bar: consult, WeChat gift and ask-a-friend open the detail's URIs; buying opens the
     * price calendar when the detail asks for it or gives no order URI.
     */
    private void showActions() {
        // The order links' name, phone and email fields are read as the order, ask-a-friend and
        // WeChat gift URIs; any of them may be null.
        final String consultUri = detail.getConsult() == null ? null : detail.getConsult().getUri();
        final String orderUri = detail.getOrderLinks() == null ? null : detail.getOrderLinks().getName();
        final String askUri = detail.getOrderLinks() == null ? null : detail.getOrderLinks().getPhone();
        final String weixinUri = detail.getOrderLinks() == null ? null : detail.getOrderLinks().getEmail();
        bindLink(R.id.consult, consultUri);
        bindLink(R.id.askPresent, askUri);
        bindLink(R.id.weixinPresent, weixinUri);
        // The detail's favoCnt is the signed-in user's own favourites of this goods.
        isFavor = isLoggedIn() && detail.getSummary() != null && detail.getSummary().getMaxCount() > 0;
        findViewById(R.id.favor).setSelected(isFavor);
        // A tap adds the goods to the user's favourites or removes it; signed out, the login screen opens first.
        findViewById(R.id.favor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When signed out, login opens as request 1, and onActivityResult then reloads the
                // detail to pick up the favourite state.
                if (!isLoggedIn()) {
                    Intent intent = new Intent(ShopItemDetailActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivityForResult(intent, 1);
                    return;
                }
                Callback<RawJson> callback = new Callback<RawJson>() {
                    @Override
                    public void onStart() {
                        showLoading("请稍候");
                    }

                    @Override
                    public void onProgress(int progress, RawJson result) {
                        dismissLoading();
                        // Success flips the local state instead of re-reading the detail. The
                        // result intent is replaced on each success, so the caller sees the final
                        // state.
                        isFavor = !isFavor;
                        findViewById(R.id.favor).setSelected(isFavor);
                        setResult(RESULT_OK, new Intent().putExtra("itemId", itemId).putExtra("isFavor", isFavor));
                    }

                    @Override
                    public void onComplete(ApiException exception) {
                        dismissLoading();
                        showToast(exception.getMessage());
                    }
                };
                // When already a favourite, the id goes as a one-element list to
                // favoriteGoodsList; otherwise addFavorite is called with it.
                if (isFavor) {
                    StoreApi.favoriteGoodsList(new ArrayList<String>(Collections.singletonList(String.valueOf(itemId))), callback);
                } else {
                    StoreApi.addFavorite(itemId, callback);
                }
            }
        });
        findViewById(R.id.order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden flags or a blank order URI send the user to the price calendar; otherwise
                // the order URI opens.
                if ((detail.getFlags() != null && detail.getFlags().isHidden()) || StringUtils.isBlank(orderUri)) {
                    openPriceCalendar();
                } else {
                    AppUtils.openLink(orderUri, ShopItemDetailActivity.this);
                }
            }
        });
    }

    private void bindLink(int id, final String uri) {
        View view = findViewById(id);
        // A blank URI hides the button; the listener is set either way.
        view.setVisibility(StringUtils.isBlank(uri) ? View.GONE : View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openLink(uri, ShopItemDetailActivity.this);
            }
        });
    }

    /**
     * Stock per spec for the calendar: each sku key ("1:2;2:3") holds its stock, and each part of
     * it ("1:2") the stock summed over the skus that contain it.
     */
    private HashMap<String, Integer> buildStockMap() {
        // Example: skus "1:2;2:3" with stock 5 and "1:2;2:4" with stock 3 give "1:2" 8, "2:3" 5
        // and "2:4" 3, beside the two full keys.
        HashMap<String, Integer> stockMap = new HashMap<String, Integer>();
        if (detail.getCatalog() == null || detail.getCatalog().getSkus() == null) {
            return stockMap;
        }
        for (Map.Entry<String, Sku2> entry : detail.getCatalog().getSkus().entrySet()) {
            int stock = entry.getValue().getStock();
            stockMap.put(entry.getKey(), stock);
            // Keys without ";" are stored only under themselves.
            if (entry.getKey().contains(";")) {
                for (String part : entry.getKey().split(";")) {
                    Integer sum = stockMap.get(part);
                    stockMap.put(part, (sum == null ? 0 : sum) + stock);
                }
            }
        }
        return stockMap;
    }

    private void openPriceCalendar() {
        // Returns without a detail, since currentSku and every extra below read it.
        if (detail == null) {
            return;
        }
        Sku2 sku = currentSku();
        Intent intent = new Intent(this, PriceCalendarActivity.class);
        intent.putExtra("goodsId", itemId);
        intent.putExtra("cityId", cityId);
        // The unit code is the sku's code, else the catalog title, else the incoming unitId when
        // there is no catalog.
        intent.putExtra("unitId", sku != null ? sku.getCode() : detail.getCatalog() == null ? unitId : detail.getCatalog().getTitle());
        // The stock map goes under "consol" and the whole detail under "cakeResp".
        intent.putExtra("consol", buildStockMap());
        intent.putExtra("cakeResp", detail);
        intent.putExtra("r", referrer);
        startActivity(intent);
    }
}
