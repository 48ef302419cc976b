/*
 * Lists the coupons passed in through the "couponResp" extra and returns the one the user taps, or
 * an id-0 "no coupon" entry, to the calling screen as the "data" extra with RESULT_OK. A typed
 * code first goes to StoreApi.checkCoupon through consumeCoupon. For a logged-in user that leads
 * to exchange, which redeems the code with StoreApi.applyCoupon and puts the new coupons at the
 * top of the list. The "price" extra, kept in price, decides which rows look usable and which taps
 * are refused, and selectedId decides which row is checked. TAG names the page for the analytics
 * start and end calls.
 */
package com.ixravex.app.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.model.Sku;
import com.ixravex.app.model.SkuGroup;
import com.ixravex.app.model.SkuList;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.StringUtils;

import java.util.ArrayList;

public class ExchangeCouponsActivity extends BaseActivity {
    String TAG = "ExchangeCouponsActivity";
    /**
     * Shared by the adapter, isCouponListed and both network callbacks; coupons found by either
     * request are added at the front.
     */
    private ArrayList<Sku> coupons = new ArrayList<>();
    CouponAdapter adapter;
    EditText codeInput;
    TextView okButton;
    /**
     * Id of the coupon shown as checked; it comes from the "selected" extra and is compared with
     * each row's coupon id in getView.
     */
    private int selectedId;
    private Sku selectedCoupon;
    private String goodsId, unitId;
    /**
     * -1 means no order total was passed in; in that case only the disabled flag limits which
     * coupons can be used.
     */
    private double price = -1;
    private SkuGroup couponResp;

    public void exchange(final String code) {
        // A blank goodsId is sent as "0", while unitId is passed as it is.
        StoreApi.applyCoupon(code, StringUtils.isBlank(goodsId) ? "0" : goodsId, unitId, new Callback<SkuList>() {
            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onProgress(int progress, SkuList result) {
                dismissLoading();
                // An empty or missing result only hides the loading indicator: the list stays as
                // it was and no success dialog appears.
                if (result != null && result.getSkus() != null && result.getSkus().size() != 0) {
                    for (Sku coupon : result.getSkus()) {
                        if (!isCouponListed(coupon)) {
                            // Each new coupon is inserted at index 0, so a result of A then B ends
                            // up as B, A ahead of the older coupons.
                            coupons.add(0, coupon);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    DialogHelper.showMessageDialog(ExchangeCouponsActivity.this,
                            "恭喜您，兑换优惠券成功！下单时直接点击优惠券使用即可！", "确定", (AppDialog.ClickListener) null);
                }
            }

            @Override
            public void onComplete(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * A null coupon counts as listed, so it is never added. Duplicates are detected by id
     * alone.
     */
    public boolean isCouponListed(Sku coupon) {
        if (coupon == null) return true;
        for (Sku current : coupons) {
            if (current.getId() == coupon.getId()) return true;
        }
        return false;
    }

    /**
     * Disabled coupons are never usable. Otherwise minCharge acts as the minimum spend. With
     * minCharge 100, a price of 99.5 makes it unusable and a price of 100 makes it usable.
     */
    public boolean isCouponUsable(Sku coupon) {
        if (coupon.isDisabled()) return false;
        // A price of -1 (no total known) makes every enabled coupon usable, whatever its
        // minCharge.
        if (price == -1) return true;
        return !(coupon.getMinCharge() > price);
    }

    class CouponAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int i) {
            return coupons.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is the list position, not the coupon id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Rows are recycled: a view is inflated and its children cached in a ViewHolder tag
            // only when there is no view to reuse, so every property below must be set on each
            // call.
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.exchange_coupons_item, null);
                holder.nameView = view.findViewById(R.id.name);
                holder.scopeView = view.findViewById(R.id.scope);
                holder.checkBox = view.findViewById(R.id.checkBox);
                holder.itemLayout = view.findViewById(R.id.itemLayout);
                holder.numView = view.findViewById(R.id.num);
                holder.indicatorView = view.findViewById(R.id.indicator);
                holder.rmbView = view.findViewById(R.id.rmb);
                holder.containerLayout = view.findViewById(R.id.containerLayout);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final Sku coupon = coupons.get(i);
            holder.scopeView.setVisibility(StringUtils.isBlank(coupon.getScope()) ? View.GONE : View.VISIBLE);
            holder.scopeView.setText(coupon.getScope());
            holder.nameView.setText(coupon.getName());
            // The value is truncated to an int for display, so a value of 9.9 shows as 9.
            holder.numView.setText(((int) coupon.getValue()) + "");
            holder.checkBox.setChecked(coupon.getId() == selectedId);
            boolean usable = isCouponUsable(coupon);
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
            // Only the last item gets a bottom margin
            if (i == coupons.size() - 1) {
                ll.bottomMargin = AppUtils.dpToPx(getApplicationContext(), 10.0F);
            } else {
                // Reset explicitly because a recycled view may have been the last row before and
                // would still carry the 10dp margin.
                ll.bottomMargin = 0;
            }
            holder.indicatorView.setBackgroundResource(usable ? R.drawable.coupon_red : R.drawable.coupon_grey);
            holder.rmbView.setTextColor(usable ? getResources().getColor(R.color.red) : Color.parseColor("#d8d8d8"));
            holder.numView.setTextColor(usable ? getResources().getColor(R.color.red) : Color.parseColor("#d8d8d8"));
            holder.nameView.setTextColor(usable ? getResources().getColor(R.color.dark) : Color.parseColor("#d8d8d8"));
            holder.scopeView.setTextColor(usable ? getResources().getColor(R.color.grey) : Color.parseColor("#d8d8d8"));
            // INVISIBLE rather than GONE keeps the checkbox's space, so usable and unusable rows
            // keep the same layout.
            holder.checkBox.setVisibility(usable ? View.VISIBLE : View.INVISIBLE);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap repeats the isCouponUsable checks so that it can show a separate
                    // message for each reason.
                    if (coupon.isDisabled()) {
                        showToast("此优惠券暂不可用");
                        return;
                    }
                    if (price != -1 && coupon.getMinCharge() > price) {
                        showToast("要使用此优惠券至少需要消费" + coupon.getMinCharge() + "元");
                        return;
                    }
                    // selectedId is updated before the result is built, and the tapped Sku goes
                    // back to the caller under the "data" key before finish closes the screen.
                    selectedId = coupon.getId();
                    selectedCoupon = coupon;
                    Intent intent = new Intent();
                    intent.putExtra("data", selectedCoupon);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return view;
        }
    }

    class ViewHolder {
        TextView nameView, scopeView, numView, rmbView;
        ImageView indicatorView;
        CheckBox checkBox;
        LinearLayout itemLayout, containerLayout;
    }

    /**
     * Id 0 marks "no coupon". It matches the default of the "selected" extra, which pre-checks
     * dontUseCB.
     */
    public Sku createNoCoupon() {
        Sku noCoupon = new Sku();
        noCoupon.setId(0);
        noCoupon.setName("不使用优惠券");
        return noCoupon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_coupons_layout);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goodsId = getIntent().getStringExtra("goodsId");
        unitId = getIntent().getStringExtra("unitId");
        // price defaults to -1 and selected to 0, matching the "no total" and "no coupon" meanings
        // used elsewhere.
        price = getIntent().getDoubleExtra("price", -1);
        selectedId = getIntent().getIntExtra("selected", 0);
        couponResp = (SkuGroup) getIntent().getSerializableExtra("couponResp");
        ((CheckBox) findViewById(R.id.dontUseCB)).setChecked(selectedId == 0);
        ((LinearLayout) findViewById(R.id.dontUse)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCoupon = createNoCoupon();
                Intent intent = new Intent();
                intent.putExtra("data", selectedCoupon);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        setTitle("优惠券");
        ListView listView = findViewById(R.id.listView);
        adapter = new CouponAdapter();
        listView.setAdapter(adapter);
        codeInput = findViewById(R.id.input);
        okButton = findViewById(R.id.ok);
        // The hint changes only when a goodsId was passed in.
        if (StringUtils.isNotBlank(goodsId)) {
            codeInput.setHint("请输入您的兑换码或特权码");
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String code = codeInput.getText().toString();
                if (StringUtils.isBlank(code)) {
                    showToast("请输入兑换码");
                    return;
                }
                // Every code is checked with consumeCoupon first; redemption through exchange
                // happens only from its success callback.
                consumeCoupon(code);
            }
        });
        // Reassigning coupons here works because the adapter reads the field on each call instead
        // of keeping its own list; an absent or empty couponResp leaves the empty list in place.
        if (couponResp != null && couponResp.getSkus() != null && couponResp.getSkus().size() != 0) {
            coupons = couponResp.getSkus();
            adapter.notifyDataSetChanged();
        }
    }

    public void consumeCoupon(final String code) {
        StoreApi.checkCoupon(code, StringUtils.isBlank(goodsId) ? "0" : goodsId, unitId, new Callback<SkuList>() {
            @Override
            public void onStart() {
                showLoading("请稍候。。。");
            }

            @Override
            public void onProgress(int progress, SkuList result) {
                dismissLoading();
                // The input is cleared as soon as a response arrives, before the result is
                // inspected.
                codeInput.setText("");
                if (result != null && result.getSkus() != null) {
                    // Logged-in users redeem the code directly
                    if (MyApplication.getInstance().isLoggedIn()) {
                        // Returning here skips adding the checked coupons locally; the list is
                        // then filled by exchange's own callback.
                        exchange(code);
                        return;
                    }
                    for (Sku coupon : result.getSkus()) {
                        // A checked coupon that is not redeemed gets a label built from its value,
                        // and its scope line shows the typed code.
                        coupon.setName("消耗优惠券（" + coupon.getValue() + "）");
                        coupon.setScope(code);
                        if (!isCouponListed(coupon)) {
                            coupons.add(0, coupon);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onComplete(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onPageStart call in onResume, using the same TAG.
        Analytics.onPageEnd(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(TAG);
    }
}
