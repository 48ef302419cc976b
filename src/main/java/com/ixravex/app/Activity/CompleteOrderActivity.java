/*
 * Builds, prices and submits an order for a single goods item. onCreate takes the goods, city and
 * unit from intent extras, or from a JSON "intent" query parameter on the data Uri, and requests
 * the order form. orderDetailCallback stores the returned Checkout in orderDetail, and
 * bindOrderDetail fills the views, picks a delivery group and a pay type, and then calls
 * refreshPrice and applyCoupon. Pickers opened from clickListener report back through
 * onActivityResult by request code; each result updates orderRequest or a fee field and calls
 * recalcTotal, which combines the fee fields into payable. The confirm button runs validateForm,
 * checkLoginThenSubmit and submitOrder, which completes orderRequest, sends it with
 * StoreApi.createOrder and moves on to OrderConfirmActivity.
 */
package com.ixravex.app.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.ProductParser;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.model.CartGoods;
import com.ixravex.app.model.Checkout;
import com.ixravex.app.model.DeliveryOptionsResponse;
import com.ixravex.app.model.OrderLine;
import com.ixravex.app.model.OrderNote;
import com.ixravex.app.model.PriceRange;
import com.ixravex.app.model.Product;
import com.ixravex.app.model.ShippingAddress;
import com.ixravex.app.model.Shop;
import com.ixravex.app.model.Sku;
import com.ixravex.app.model.SkuGroup2;
import com.ixravex.app.model.SkuList;
import com.ixravex.app.model.SkuSpec;
import com.ixravex.app.model.SpecOption;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.StringUtils;
import com.ixravex.app.stat.StatApi;
import com.ixravex.app.image.ImageHelper;
import com.ixravex.app.View.TimePickerDialog;
import com.ixravex.app.View.WheelItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteOrderActivity extends BaseActivity {

    private RelativeLayout subsidyLayout;
    private TextView subsidyPrice;
    private ToggleButton pointsToggle, anonymousToggle;
    private LinearLayout addressLayout, contactLayout, accessoryLayout,
            additionLayout, couponLayout;
    private TextView addressText, contactText, additionText;
    private TextView couponTip, contactTipsText;
    private TextView consigneeName, consigneeTipsText, payTypeText, payTypeTip;
    private ImageView goodsImage;
    private EditText remarkInput;
    private TextView goodsNameText, goodsCountText, goodsSizeText,
            noticeText, priceText, deliveryPriceText, totalText, scoreText,
            couponPriceText, otherPriceText, consigneeTitle, shippingTitle;
    private Button confirmButton;
    private RadioGroup payGroup;
    private RadioButton onlinePayRadio, pickupPayRadio;
    private LinearLayout dateLayout, payLayout;
    private TextView dateText, couponText, accessoryPriceText;
    LinearLayout deliverContainer;
    /**
     * Delivery group currently in force, taken from getShSpec or getZtSpec. getCount 0 is handled
     * as shipping to a consignee and 1 as pickup at a shop. Its getSpecs list supplies the pay
     * types.
     */
    private SkuGroup2 deliveryType;
    /**
     * Request code for CompleteInvoiceActivity. The other pages use literal codes: 17 consignee,
     * 34 contact, 51 accessories, 68 login, 102 shop, 119 coupon, 136 gift card.
     */
    private final int invoiceRequestCode = 32;
    LinearLayout invoiceLayout;
    TextView invoiceDesc;
    /**
     * Invoice returned by the invoice page. Null means no invoice. It is passed to
     * orderRequest.setInvoice at submit time.
     */
    CartGoods invoice;
    /**
     * Last chosen or server-given address. orderDetailCallback copies it into each newly fetched
     * Checkout, so a refetch after a city change keeps it.
     */
    private ShippingAddress consignee;
    /**
     * Set only by a request 136 result. Its getLabel is sent as the card and its presence adds a
     * gift-card deduction on the success page.
     */
    private PriceRange giftCard;
    /**
     * Page name reported to Analytics in onResume and onPause.
     */
    String logTag = "CompleteOrderActivity";
    /**
     * Checkout from getOrderForm. It stays null until the first successful onProgress, and the
     * later handlers read it without a check unless they test it themselves.
     */
    private Checkout orderDetail;
    /**
     * Money amounts in currency units. recalcTotal combines deliveryFee, invoiceFee,
     * accessoryPrice, couponDiscount, pointsDiscount and giftCardDeduct into payable.
     */
    private double pointsDiscount, couponDiscount, unitPrice, accessoryPrice,
            payable, deliveryFee, invoiceFee, giftCardDeduct;
    private String goodsName, unitId, unitName, referrer;
    /**
     * deliveryTimeId and deliveryDayId start at -1 for "no time chosen", and validateForm rejects
     * negative values when dates are offered. dateIndex1 and dateIndex2 are the wheel positions,
     * so the picker reopens where it was left.
     */
    private int goodsId, cityId, quantity, selectedCouponId, deliveryTimeId = -1,
            deliveryDayId = -1, dateIndex1, dateIndex2,
            defaultCouponId, customizeId;
    /**
     * Index of payType in deliveryType.getSpecs. choosePayType resets it to 0 when a new group has
     * fewer specs.
     */
    private int payTypeIndex = 0;
    /**
     * Chosen pay type. getSortOrder is sent to the server, getPosition 0 disables coupons, and
     * getQuantity 0 disables points.
     */
    private SkuSpec payType;
    /**
     * Request body. The consignee, contact and shop are filled in as they are picked, and the
     * remaining fields in submitOrder.
     */
    private OrderLine orderRequest;
    /**
     * loggedIn is read once in onCreate. It decides whether the consignee and contact clicks open
     * a picker or an add form, and it is logged in the orderSuccess stat.
     */
    private boolean loggedIn, couponFlag;
    /**
     * City ids the goods can be delivered to, filled by loadDeliveryOptions and handed to the
     * consignee pages.
     */
    private ArrayList<Integer> consigneeIds = new ArrayList<Integer>();
    /**
     * Accessory choice. Its getSelection supplies accessoryPrice and is sent with the order.
     */
    private OrderNote accessory;
    /**
     * Optional extra text shown before the server's shipping tip in deliveryNote.
     */
    private String birthTip = null;
    private TextView deliveryTip;
    /**
     * Tip shown under the delivery time in shipping mode. It is built in bindOrderDetail and shown
     * again when the radio switches back to shipping.
     */
    private String deliveryNote = null;
    /**
     * Optional extra matched against the values of the first-wheel map to preselect a delivery
     * day.
     */
    private String timeValue;
    private final String postOrderTag = "postorder";

    /**
     * False makes the first date wheel use getDateDescs and true makes it use getDates.
     * choosePayType sets it from the pay type's isSelected.
     */
    private boolean useFirstOptions = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_complete);

        // Created before any callback or result can write a consignee, contact or shop into it.
        orderRequest = new OrderLine();
        // Must follow setContentView, because every lookup goes through findViewById on the
        // inflated layout.
        bindViews();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                confirmLeave();
            }
        });
        Intent intent = getIntent();
        // goodsId and cityId default to -1, so a missing extra fails the check before the form
        // request.
        goodsId = intent.getIntExtra("goodsId", -1);
        cityId = intent.getIntExtra("cityId", -1);
        unitId = intent.getStringExtra("unitId");
        unitName = intent.getStringExtra("unitName");
        quantity = intent.getIntExtra("amount", 1);
        goodsName = intent.getStringExtra("goodsName");
        birthTip = intent.getStringExtra("birthTip");

        referrer = intent.getStringExtra("r");
        customizeId = intent.getIntExtra("customizeId", 0);
        timeValue = intent.getStringExtra("timeValue");
        // Zero means no default coupon; findCouponById returns null for it.
        defaultCouponId = getIntent().getIntExtra("defaultCouponId", 0);
        // A data Uri overrides the extras. referrer is replaced even when the Uri has no "r"
        // parameter. A missing "intent" parameter makes new JSONObject("") throw, so the extra
        // values stay. A present JSON without a key gives optInt 0, not -1.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String orderIntentJson = uri.getQueryParameter("intent");
            referrer = uri.getQueryParameter("r");
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(orderIntentJson == null ? "" : orderIntentJson);
                goodsId = jsonObject.optInt("goodsId");
                cityId = jsonObject.optInt("cityId");
                unitId = jsonObject.optString("unitId");
                unitName = jsonObject.optString("unitName");
                goodsName = jsonObject.optString("goodsName");
                quantity = jsonObject.optInt("amount", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Example: referrer "home" becomes "home...postorder", and a blank or null referrer
        // becomes "postorder".
        referrer = StringUtils.isBlank(referrer) ? "postorder" : referrer + "...postorder";


        // All three keys are needed by getOrderForm. Otherwise the activity shows a toast and
        // closes.
        if (goodsId != -1 && cityId != -1 && !StringUtils.isBlank(unitId)) {
            StoreApi.getOrderForm(goodsId, cityId, unitId, referrer,
                    orderDetailCallback);
        } else {
            showToast("请求参数错误");
            finish();
        }
        // RECEIVER_NOT_EXPORTED only exists from API 33, so older platforms require the app's own
        // permission of the sender instead. Registration happens even after the finish() above, so
        // onDestroy always has a receiver to unregister.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshReceiver, new IntentFilter("com.octinn.giftlog"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, new IntentFilter("com.octinn.giftlog"), MyApplication.BROADCAST_PERMISSION, null);
        }
        loggedIn = MyApplication.getInstance().isLoggedIn();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, which happens on every path.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }


    /**
     * An outside broadcast (a login) re-checks the chosen coupon and then submits the order, once
     * the form is loaded and valid and the user is logged in.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // validateForm shows its own toast when it fails, so a broadcast can surface a form
            // error.
            if (orderDetail != null && validateForm()
                    && MyApplication.getInstance().isLoggedIn())
                resubmitWithCoupon();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to the leave dialog instead of closing the page directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmLeave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            confirmLeave();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(logTag);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(logTag);
    }

    /**
     * The first button keeps the user on the form and refetches it if it never loaded. The second
     * calls loadCustomizeOptions before finishing.
     */
    private void confirmLeave() {
        DialogHelper.showTwoButtonDialog(this, "提示", "\n 确定要放弃填写订单吗？\n", "继续填写", new AppDialog.ClickListener() {
            @Override
            public void onClick2(int which) {
                if (orderDetail == null)
                    StoreApi.getOrderForm(goodsId, cityId, unitId, referrer,
                            orderDetailCallback);
            }
        }, "稍后再订", new AppDialog.ClickListener() {
            @Override
            public void onClick2(int which) {
                loadCustomizeOptions();
                finish();
            }
        }, null);
    }

    /**
     * Loads the form. onStart hides the content and the action bar while loading, onProgress shows
     * them again and binds the data, and onComplete offers a retry.
     */
    private Callback<Checkout> orderDetailCallback = new Callback<Checkout>() {
        @Override
        public void onStart() {
            findViewById(R.id.container).setVisibility(View.INVISIBLE);
            findViewById(R.id.action).setVisibility(View.INVISIBLE);
            showLoading("正在生成订单");
        }

        @Override
        public void onProgress(int progress, Checkout entity) {
            dismissLoading();
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            findViewById(R.id.action).setVisibility(View.VISIBLE);
            orderDetail = entity;
            // A consignee picked before a refetch, for example after changing to an address in
            // another city, is put into the fresh Checkout before binding.
            if (consignee != null)
                entity.setConsignee(consignee);
            // A non-blank referrer from the server replaces the locally built one for every later
            // request.
            if (StringUtils.isNotBlank(orderDetail.getReferrer()))
                referrer = orderDetail.getReferrer();
            bindOrderDetail();
            // The list of deliverable cities is fetched only when getNonLocal is 0.
            if (orderDetail.getNonLocal() == 0)
                loadDeliveryOptions();

        }

        @Override
        public void onComplete(ApiException exception) {
            dismissLoading();
            showLoadError(exception.getMessage());
        }

    };

    /**
     * Two decimals are always shown, for example 5 gives "5.00" and 163.5 gives "163.50".
     */
    private String formatPrice(double price) {
        DecimalFormat format = new DecimalFormat("0.00");
        return format.format(price);
    }

    /**
     * An empty or null text hides the view instead of leaving a blank row.
     */
    private void setTextOrHide(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else
            view.setVisibility(View.GONE);
    }

    /**
     * "Retry" repeats getOrderForm with the current parameters, and the other button closes the
     * page.
     */
    private void showLoadError(String msg) {
        DialogHelper.showTwoButtonDialog(this, msg, "重试", new AppDialog.ClickListener() {
            @Override
            public void onClick2(int m) {
                StoreApi.getOrderForm(goodsId, cityId, unitId, referrer,
                        orderDetailCallback);
            }
        }, "返回", new AppDialog.ClickListener() {
            @Override
            public void onClick2(int m) {
                finish();
            }
        });
    }

    /**
     * Requests the cities this goods and unit can be delivered to.
     */
    private void loadDeliveryOptions() {
        StoreApi.getProductCities(unitId, goodsId + "",
                new Callback<DeliveryOptionsResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int progress,
                                           DeliveryOptionsResponse entity) {
                        // A server list replaces consigneeIds. Without one, the current cityId is
                        // added so the address pages get at least that city.
                        if (entity != null && entity.getCityIds() != null)
                            consigneeIds = entity.getCityIds();
                        else
                            consigneeIds.add(cityId);
                    }

                    @Override
                    public void onComplete(ApiException exception) {
                        // A failed request also leaves the current city in the list.
                        consigneeIds.add(cityId);
                    }
                });
    }

    /**
     * Fills every section from orderDetail and sets deliveryType, payType and the preselected
     * delivery time. It ends by requesting a price check and applying the default coupon. It runs
     * again after every refetch.
     */
    private void bindOrderDetail() {
        findViewById(R.id.layoutConsignee).setVisibility(
                orderDetail.isShowConsignee() ? View.VISIBLE : View.GONE);
        findViewById(R.id.contactLayout).setVisibility(
                orderDetail.isShowContact() ? View.VISIBLE : View.GONE);
        // deliveryView is inflated once, so it is detached and re-added to avoid a duplicate child
        // on refetch.
        deliverContainer.removeAllViews();
        deliverContainer.addView(deliveryView);
        if (orderDetail.getConsignee() != null)
            consignee = orderDetail.getConsignee();
        // When getNonLocal is 1 ("global" on the consignee pages), the address's getCityId
        // decides the city used for later requests.
        if (orderDetail.getNonLocal() == 1) {
            ShippingAddress address = orderDetail.getConsignee();
            if (address != null && address.getCityId() != 0
                    && cityId != address.getCityId())
                cityId = address.getCityId();
        }
        // Only presale orders show the subsidy row.
        subsidyLayout.setVisibility(orderDetail.isPresale() ? View.VISIBLE
                : View.GONE);
        if (TextUtils.isEmpty(orderDetail.getNotice())) {
            noticeText.setVisibility(View.GONE);
            findViewById(R.id.noticeLayout).setVisibility(View.GONE);
        } else {
            noticeText.setVisibility(View.VISIBLE);
            findViewById(R.id.noticeLayout).setVisibility(View.VISIBLE);
            noticeText.setText(orderDetail.getNotice());
        }

        findViewById(R.id.couponselect).setVisibility(
                orderDetail.isShowCoupon() ? View.VISIBLE : View.GONE);
        findViewById(R.id.couponLine).setVisibility(
                orderDetail.isShowCoupon() ? View.VISIBLE : View.GONE);

        if (orderDetail.getContact() != null)
            contactText.setText(orderDetail.getContact().toString());
        if (!TextUtils.isEmpty(orderDetail.getShippingTitle()))
            shippingTitle.setText(orderDetail.getShippingTitle());

        // With no delivery option at all, the pay radios are hidden. With exactly one,
        // deliveryType is fixed to it. With both, the radio group chooses.
        if (orderDetail.getShSpec() == null
                && orderDetail.getZtSpec() == null) {
            findViewById(R.id.layoutPay).setVisibility(View.GONE);
            findViewById(R.id.couponLine).setVisibility(View.GONE);

        } else {
            if (orderDetail.getShSpec() != null
                    && orderDetail.getZtSpec() == null) {
                deliveryType = orderDetail.getShSpec();
                findViewById(R.id.pdLayout).setVisibility(View.GONE);
                findViewById(R.id.layoutPay).setVisibility(View.GONE);
            } else if (orderDetail.getZtSpec() != null
                    && orderDetail.getShSpec() == null) {
                findViewById(R.id.layoutPay).setVisibility(View.GONE);
                deliveryType = orderDetail.getZtSpec();
                onlinePayRadio.setVisibility(View.GONE);
                pickupPayRadio.setText(orderDetail.getZtSpec().getId());
                pickupPayRadio.setChecked(true);
            } else {
                deliveryType = orderDetail.getShSpec();
                onlinePayRadio.setText(orderDetail.getShSpec().getId());
                pickupPayRadio.setText(orderDetail.getZtSpec().getId());
            }
        }
        // With birthTip and a tip the note is "*" + birthTip + newline + tip. With only a tip it
        // is the tip, and with only birthTip it is birthTip. With neither, deliveryNote keeps its
        // earlier value.
        if (birthTip != null
                && !TextUtils.isEmpty(orderDetail.getShippingTip())) {
            deliveryNote = "*" + birthTip + "\n"
                    + orderDetail.getShippingTip();
        } else if (birthTip == null) {
            if (!TextUtils.isEmpty(orderDetail.getShippingTip())) {
                deliveryNote = orderDetail.getShippingTip();
            }
        } else {
            deliveryNote = birthTip;
        }
        // Count 0 fills the consignee section for shipping; any other count fills the pickup-shop
        // section.
        if (deliveryType.getCount() == 0) {
            consigneeTitle.setText("收货人");
            if (orderDetail.getConsignee() != null) {
                addressText.setText(orderDetail.getConsignee().getFullAddress());
                addressText.setTextColor(getResources().getColor(
                        R.color.dark));
                consigneeName.setText(orderDetail.getConsignee().getNameWithPhone());
                setTextOrHide(consigneeTipsText, orderDetail.getConsignee()
                        .getTip());
            }
            setTextOrHide(deliveryTip, deliveryNote);
        } else {
            consigneeTitle.setText("自提门店");
            shippingTitle.setText(orderDetail.getZtTitle());
            if (orderDetail.getZtInfo() != null) {
                addressText.setText(orderDetail.getZtInfo().toString());
                setTextOrHide(consigneeTipsText, orderDetail.getZtInfo()
                        .getTip());
            } else {
                addressText.setHint("点此选择自提门店");
                addressText.setTextColor(getResources()
                        .getColor(R.color.grey));
            }

            setTextOrHide(deliveryTip, orderDetail.getZtTip());
        }


        // bindPayType has to run first, because refreshCouponState and applyCoupon read payType.
        bindPayType();
        refreshCouponState();
        // Accessory type 1 gets the combined title, types 2 and 3 the card-only title, and other
        // types keep the layout's title.
        if (orderDetail.getAccessories() != null) {
            accessory = orderDetail.getAccessories();
            findViewById(R.id.accessoryLayout).setVisibility(View.VISIBLE);
            additionText.setText(accessory.getDescription());
            TextView titleText = (TextView) findViewById(R.id.accessoryTitle);
            int type = accessory.getType();
            if (type == 1)
                titleText.setText("餐具/蜡烛/贺卡");
            else if (type == 2 || type == 3)
                titleText.setText("贺卡");
        } else
            findViewById(R.id.accessoryLayout).setVisibility(View.GONE);

        goodsNameText.setText(goodsName);
        goodsCountText.setText(String.format("数量：%d", quantity));
        goodsSizeText.setText(String.format("规格：%s", unitName));
        // The same size suffix is used for the gallery URL in openGallery.
        ImageHelper.getInstance().display(orderDetail.getPic() + "?imageView/2/w/640", goodsImage, 0);

        // The consignee's shipping fare becomes the delivery fee. Without a consignee, the
        // server's consigneeTip is shown instead.
        if (orderDetail.getConsignee() != null) {
            deliveryFee = orderDetail.getConsignee().getShippingFare();
            orderRequest.setConsignee(orderDetail.getConsignee());
        } else if (!TextUtils.isEmpty(orderDetail.getConsigneeTip())) {
            consigneeTipsText.setVisibility(View.VISIBLE);
            consigneeTipsText.setText(orderDetail.getConsigneeTip());
        }
        if (orderDetail.getContact() != null) {
            orderRequest.setContact(orderDetail.getContact());
            setTextOrHide(contactTipsText, orderDetail.getContact().getTip());
        }
        if (!TextUtils.isEmpty(orderDetail.getRemarkPlaceholder())) {
            remarkInput.setHint(orderDetail.getRemarkPlaceholder());
        }
        invoiceLayout = (LinearLayout) findViewById(R.id.invoiceLayout);
        // The invoice row and its divider appear only when getEnableInvoice is 1.
        invoiceLayout.setVisibility(orderDetail.getEnableInvoice() == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.invoiceDivider).setVisibility(orderDetail.getEnableInvoice() == 1 ? View.VISIBLE : View.GONE);
        invoiceDesc = (TextView) findViewById(R.id.invoiceDesc);
        invoiceDesc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(CompleteOrderActivity.this,
                        CompleteInvoiceActivity.class);
                intent.putExtra("data", invoice);
                intent.putExtra("productId", goodsId + "");
                intent.putExtra("unitId", unitId);
                intent.putExtra("item", invoice);
                intent.putExtra("consignee", consignee);
                startActivityForResult(intent, invoiceRequestCode);

            }
        });
        // Taps are handled by invoiceDesc, which opens the invoice page with request code 32.
        invoiceLayout.setClickable(false);
        // No dates means the delivery-time view is hidden and no time is preselected.
        if (orderDetail.getDates() == null
                || orderDetail.getDates().size() == 0) {
            deliveryView.setVisibility(View.GONE);
        } else {
            // The pay type's isSelected flag chooses getDates over getDateDescs for the first wheel.
            // showDatePicker makes the same choice.
            final HashMap<String, Integer> map =
                    !useFirstOptions ? orderDetail.getDateDescs() : orderDetail.getDates();

            // The first-wheel labels are the keys of the chosen map, in HashMap key order, and the
            // same order is used by showDatePicker.
            final String[] hours = map.keySet().toArray(
                    new String[map.size()]);

            final HashMap<String, Integer> hm = orderDetail.getTimes();
            final String[] minutes = hm.keySet().toArray(
                    new String[hm.size()]);
            // Preselection happens only when timeValue is given. Example: keys {"A"→5, "B"→6} and
            // timeValue "6" set dateIndex1 to the position of "B". With no match, dateIndex1 keeps
            // its current value.
            if (hours != null && hours.length > 0 && StringUtils.isNotBlank(timeValue)) {
                for (int i = 0; i < hours.length; i++) {
                    String hour = hours[i];
                    if (timeValue.equals(map.get(hour) + ""))
                        dateIndex1 = i;
                }
                // No second-wheel times: only the day is chosen, and deliveryDayId is fixed at 0.
                if (hm == null || hm.size() == 0) {
                    deliveryDayId = 0;
                    deliveryTimeId = map.get(hours[dateIndex1]);
                    unitPrice = orderDetail.getDatePrices().get(hours[dateIndex1]);
                    dateText.setText(hours[dateIndex1] + " ");
                } else {
                    // The second wheel is preselected at its first entry.
                    dateIndex2 = 0;
                    deliveryTimeId = map.get(hours[dateIndex1]);
                    HashMap<String, Integer> optionMap = null;
                    // A day may have its own second-wheel options. Otherwise the shared
                    // getTimes map is used.
                    if ((optionMap = orderDetail.getDateTimes(hours[dateIndex1])) != null) {
                        String[] minutes2 = optionMap.keySet().toArray(
                                new String[optionMap.size()]);
                        deliveryDayId = optionMap.get(minutes2[dateIndex2]);
                        unitPrice = orderDetail.getDatePrices().get(
                                hours[dateIndex1]);
                        dateText.setText(hours[dateIndex1] + " "
                                + minutes2[dateIndex2]);
                    } else {
                        deliveryDayId = hm.get(minutes[dateIndex2]);
                        unitPrice = orderDetail.getDatePrices().get(
                                hours[dateIndex1]);
                        dateText.setText(hours[dateIndex1] + " "
                                + minutes[dateIndex2]);
                    }
                }
            }
        }

        // The price check runs before the default coupon, and applyCoupon then recalculates with
        // the local values.
        refreshPrice();
        applyCoupon();
    }

    /**
     * Sends the current options to the price check, parses the raw JSON into orderDetail with
     * ProductParser and recalculates. Without a payType, -1 is sent as the pay type.
     */
    private void refreshPrice() {
        StoreApi.checkProductPrice(goodsId + "", unitId, cityId, 0, payType != null ? payType.getSortOrder() : -1,
                quantity, 1, deliveryTimeId, deliveryDayId, new Callback<RawJson>() {
                    @Override
                    public void onStart() {
                        showDefaultLoading();
                    }

                    @Override
                    public void onProgress(int progress, RawJson object) {
                        // A response arriving after the page closes is dropped.
                        if (isFinishing()) return;
                        dismissLoading();
                        // A blank body leaves the previous prices in orderDetail and tells the
                        // user to order again.
                        if (object == null || StringUtils.isBlank(object.getRaw())) {
                            showToast("出了点错！请重新下单");
                            return;
                        }

                        ProductParser parser = new ProductParser();
                        parser.applyPriceInfo(orderDetail, object.getRaw());
                        recalcTotal();
                    }

                    @Override
                    public void onComplete(ApiException exception) {
                        dismissLoading();
                        showToast(exception.getMessage());
                    }
                });
    }

    /**
     * Passes the thumbnail's on-screen position and size to the gallery. Nothing opens when there
     * is no picture.
     */
    private void openGallery() {
        if (!TextUtils.isEmpty(orderDetail.getPic())) {
            int[] location = new int[2];
            ArrayList<String> images = new ArrayList<String>();
            images.add(orderDetail.getPic() + "?imageView/2/w/640");
            goodsImage.getLocationOnScreen(location);

            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putStringArrayListExtra("urls", images);
            intent.putExtra("scales", new int[]{goodsImage.getWidth(), goodsImage.getHeight()});
            intent.putExtra("position", 0);
            intent.putExtra("locations", location);
            intent.putExtra("suffix", "?imageView/2/w/640");
            startActivity(intent);
        }
    }

    /**
     * 展示和选择付款方式
     */
    private void choosePayType() {
        // Lists the current delivery group's pay types by title and applies the one tapped.
        final ArrayList<SkuSpec> slist = deliveryType.getSpecs();
        ArrayList<String> texts = new ArrayList<String>();
        for (SkuSpec s : slist)
            texts.add(s.getTitle());
        String[] items = texts.toArray(new String[texts.size()]);

        // A new delivery group can have fewer specs than the old index allows.
        if (payTypeIndex >= texts.size())
            payTypeIndex = 0;

        // The four-slot color array gets -1 at the current index, and the other slots keep -2.
        int[] colors = new int[]{-2, -2, -2, -2};
        colors[payTypeIndex] = -1;
        DialogHelper.showListDialog(this, "选择付款方式", items, colors, new AppDialog.ClickListener() {
            @Override
            public void onClick2(int m) {
                // -99: dialog dismissed without a choice
                if (m != -99) {
                    payType = slist.get(m);
                    // Changing the pay type can switch the first date wheel between getDateDescs and
                    // getDates.
                    useFirstOptions = slist.get(m).isSelected();

                    payTypeIndex = m;
                    payTypeText.setText(payType.getTitle());
                    // Coupon availability and price both depend on the pay type, so both are
                    // refreshed.
                    refreshCouponState();
                    refreshPrice();
                }
            }
        });
    }

    /**
     * Pay type position 0 disables coupons and clears any selection and discount. Otherwise it
     * restores the coupon label, or "未使用" when none is chosen.
     */
    private void refreshCouponState() {
        if (payType.getPosition() == 0) {
            couponLayout.setClickable(false);
            couponTip.setText("该商品不支持使用优惠券");
            couponTip.setVisibility(View.VISIBLE);
            couponText.setVisibility(View.GONE);
            couponDiscount = 0;
            selectedCouponId = 0;
            coupon = null;
        } else {
            couponLayout.setClickable(true);
            couponText.setText(coupon != null ? coupon.getName() : "未使用");
            couponText.setVisibility(View.VISIBLE);
            couponTip.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the default coupon in the server's coupon list by id. It returns null when the id is
     * 0, the list is missing or empty, or no id matches.
     */
    private Sku findCouponById() {
        if (defaultCouponId == 0 || orderDetail.getCoupons() == null
                || orderDetail.getCoupons().getSkus() == null
                || orderDetail.getCoupons().getSkus().size() == 0)
            return null;
        for (Sku s : orderDetail.getCoupons().getSkus()) {
            if (s.getId() == defaultCouponId)
                return s;
        }
        return null;
    }

    /**
     * Selected coupon Sku, or null for none.
     */
    Sku coupon;

    /**
     * Opens the coupon list with request code 119. The price is the total before coupon and gift
     * card: payable 163 with a coupon of 20 sends 183.
     */
    private void openCouponPicker() {
        Intent intent = new Intent();
        intent.setClass(CompleteOrderActivity.this,
                ExchangeCouponsActivity.class);
        intent.putExtra("selected", coupon == null ? 0 : coupon.getId());
        intent.putExtra("price", payable + couponDiscount + giftCardDeduct);
        intent.putExtra("goodsId", goodsId + "");
        intent.putExtra("unitId", unitId);
        intent.putExtra("couponResp", orderDetail.getCoupons());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, 119);
    }

    /**
     * Opens the accessory page with the current choice. The result comes back as request code 51.
     */
    private void openAdditionPage() {
        Intent intent = new Intent(getApplicationContext(),
                OrderAdditionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("entity", accessory);
        startActivityForResult(intent, 51);
    }

    /**
     * 检查收货/自提信息，以及配送时间和订购人信息
     */
    private boolean validateForm() {

        if (orderDetail.isShowConsignee()) {// 验证送货/自提信息
            if (deliveryType.getCount() == 0) {
                if (orderRequest.getConsignee() == null) {
                    showToast("请填写收货信息");
                    return false;
                }
            } else if (deliveryType.getCount() == 1) {
                if (orderRequest.getZtId() == 0) {
                    showToast("请填写门店信息");
                    return false;
                }
            }
        }

        //检查送货时间和订购人信息
        if (orderDetail.getDates() == null || orderDetail.getDates().size() <= 0
                || !orderDetail.isShowContact()) {
            // skip
        } else if (deliveryDayId < 0 || deliveryTimeId < 0) {
            showToast("请选择配送时间");
            return false;
        } else if (orderRequest.getContact() == null) {
            showToast("请填写订购人信息");
            return false;
        }
        return true;
    }

    /**
     * When logged out, this opens login with request code 68. onActivityResult has no branch for
     * 68; in this class refreshReceiver is what submits after a login.
     */
    private void checkLoginThenSubmit() {
        if (MyApplication.getInstance().isLoggedIn()) {
            submitOrder();
        } else {
            Intent login = new Intent(getApplicationContext(),
                    LoginActivity.class);
            login.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(login, 68);
        }

    }

    /**
     * Validates the coupon threshold, fills every remaining request field from the current state,
     * and creates the order.
     */
    private void submitOrder() {
        // A coupon whose getMinCharge is above the pre-coupon total is refused. "Order without
        // coupon" clears selectedCouponId, so the repeated call passes this check.
        if (selectedCouponId != 0 && coupon != null
                && coupon.getMinCharge() > payable + couponDiscount + giftCardDeduct) {
            DialogHelper.showTwoButtonDialog(CompleteOrderActivity.this, "", "您所选择的优惠券不能用于此物品", "重新选择", new AppDialog.ClickListener() {
                @Override
                public void onClick2(int m) {
                    openCouponPicker();
                }
            }, "不用优惠券下单", new AppDialog.ClickListener() {
                @Override
                public void onClick2(int m) {
                    selectedCouponId = 0;
                    coupon = null;
                    couponDiscount = 0;
                    couponText.setText("未使用");
                    recalcTotal();
                    submitOrder();
                }
            });
            return;
        }
        // Every field is rewritten on each call, so a retry sends the current choices.
        orderRequest.setGoodsId(goodsId);
        orderRequest.setCityId(cityId);
        orderRequest.setUnitId(unitId);
        orderRequest.setQuantity(quantity);
        orderRequest.setCouponId(selectedCouponId);
        if (giftCard != null)
            orderRequest.setCard(giftCard.getLabel());
        orderRequest.setReferrer(referrer);

        if (orderDetail != null) {
            orderRequest.setOrderType(orderDetail.getOrderType());
        }
        orderRequest.setCustomizeId(customizeId);

        orderRequest.setAnonymous(anonymousToggle.isChecked() ? 1 : 0);
        orderRequest.setRank(0);
        // With the toggle on, the user's whole getUserScore is sent; otherwise 0 is sent.
        if (pointsToggle.isChecked())
            orderRequest.setUseScore(orderDetail.getUserScore());
        else
            orderRequest.setUseScore(0);
        if (accessory != null) {
            orderRequest.setAccessories(accessory.getSelection());
        }
        // Shipping clears any shop id left from an earlier pickup choice.
        if (deliveryType.getCount() == 0) { // 配送
            orderRequest.setZtId(0);
        }
        orderRequest.setPayType(payType.getSortOrder());
        orderRequest.setTimeId(deliveryTimeId);
        orderRequest.setDayId(deliveryDayId);
        orderRequest.setRemark(remarkInput.getText().toString());
        orderRequest.setInvoice(invoice);

        StoreApi.createOrder(orderRequest, new Callback<Product>() {
            @Override
            public void onStart() {
                showLoading("提交订单...");
            }

            @Override
            public void onProgress(int progress, Product data) {
                dismissLoading();
                StatApi.writeFile(getApplicationContext(), "orderSuccess", loggedIn ? "1" : "0");
                // The success page gets the payable amount, raised to 0 if it is negative.
                data.setTotalFee((payable < 0 ? 0.0 : payable) + "");
                data.setTotalFeeValue(payable < 0 ? 0 : payable);
                if (giftCard != null) {
                    PriceRange range = new PriceRange();
                    range.setMinValue(giftCardDeduct);
                    data.setGiftCardDeduction(range);
                }
                // Notifies other screens after an order is created, before moving to the
                // confirmation page.
                Intent intent = new Intent("com.gift.notice.changed");

                sendBroadcast(intent);
                Intent go = new Intent(getApplicationContext(), OrderConfirmActivity.class);
                go.putExtra("fromOrder", true);
                go.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                go.putExtra("entity", data);
                go.putExtra("amount", quantity);
                startActivity(go);
                // The form closes, so back from the confirmation page does not return to it.
                finish();

            }

            @Override
            public void onComplete(ApiException exception) {
                // After a failure, "重试" resends the same request and the other button closes the
                // page.
                dismissLoading();
                if (isFinishing()) return;
                DialogHelper.showTwoButtonDialog(CompleteOrderActivity.this, "", exception.getMessage(), "重试", new AppDialog.ClickListener() {
                    @Override
                    public void onClick2(int m) {
                        submitOrder();
                    }
                }, "返回", new AppDialog.ClickListener() {
                    @Override
                    public void onClick2(int m) {
                        finish();
                    }
                });

            }
        });
    }

    /**
     * pay4 switches to the shipping group and pay5 to the pickup group; both then reset the pay
     * type and refresh coupon state and price.
     */
    private RadioGroup.OnCheckedChangeListener payCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.pay4) {
                if (orderDetail == null)
                    return;
                // Switching to delivery restores the consignee's fee from getShippingFare. The pickup
                // branch sets the fee to 0 and recalculates at once.
                deliveryType = orderDetail.getShSpec();
                consigneeTitle.setText("收货人");
                shippingTitle.setText("送达时间");
                addressText.setVisibility(View.VISIBLE);
                if (orderDetail.getConsignee() != null) {
                    addressText.setText(orderDetail.getConsignee().getFullAddress());
                    addressText.setTextColor(getResources().getColor(
                            R.color.dark));
                    consigneeName.setText(orderDetail.getConsignee()
                            .getNameWithPhone());
                    deliveryFee = orderDetail.getConsignee().getShippingFare();
                    setTextOrHide(consigneeTipsText, orderDetail.getConsignee()
                            .getTip());
                } else {
                    consigneeName.setText("您还没有收货人信息");
                    addressText.setHint("点击填写收货人信息");
                    addressText.setTextColor(getResources().getColor(
                            R.color.grey));
                    setTextOrHide(consigneeTipsText, "");
                }
                setTextOrHide(deliveryTip, deliveryNote);
            } else if (checkedId == R.id.pay5) {
                contactLayout.setVisibility(View.VISIBLE);
                if (orderDetail != null)
                    deliveryType = orderDetail.getZtSpec();
                consigneeTitle.setText("自提门店");
                shippingTitle.setText(orderDetail.getZtTitle());

                if (orderDetail != null && orderDetail.getZtInfo() != null) {
                    addressText.setText(orderDetail.getZtInfo().getAddress());
                    consigneeName.setText(orderDetail.getZtInfo()
                            .getName());
                    addressText.setVisibility(View.VISIBLE);
                    setTextOrHide(consigneeTipsText, orderDetail
                            .getZtInfo().getTip());
                } else {
                    addressText.setText("点此选择自提门店");
                    addressText.setTextColor(getResources()
                            .getColor(R.color.grey));
                    consigneeName.setText("请选择自提门店");
                    setTextOrHide(consigneeTipsText, "");
                }

                setTextOrHide(deliveryTip, orderDetail.getZtTip());
                // Pickup has no delivery fee. The total is redrawn at once, before the price check
                // returns.
                deliveryFee = 0;
                recalcTotal();

            }
            bindPayType();
            refreshCouponState();
            refreshPrice();

        }
    };

    /**
     * Always selects the first pay type of the current group and shows the group name as the tip.
     * It does not reset payTypeIndex.
     */
    private void bindPayType() {
        payType = deliveryType.getSpecs().get(0);
        payTypeText.setText(payType.getTitle());
        setTextOrHide(payTypeTip, deliveryType.getName());
        // Below API 17 the radios get 25dp of left padding; otherwise they get 5px and 13dip text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {// 4.2 以下添加左边距
            onlinePayRadio.setPadding(AppUtils.dpToPx(getApplicationContext(),
                    25), 0, 0, 0);
            pickupPayRadio.setPadding(AppUtils.dpToPx(getApplicationContext(),
                    25), 0, 0, 0);
        } else {
            onlinePayRadio.setPadding(5, 0, 0, 0);
            pickupPayRadio.setPadding(5, 0, 0, 0);
            onlinePayRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            pickupPayRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        }
    }

    /**
     * Delivery-time view, inflated without a parent in bindViews and attached to deliverContainer
     * by bindOrderDetail.
     */
    private View deliveryView;

    /**
     * Looks up every view and attaches the shared listeners. It is called once, right after
     * setContentView.
     */
    private void bindViews() {
        anonymousToggle = (ToggleButton) findViewById(R.id.anonymous);
        subsidyLayout = (RelativeLayout) findViewById(R.id.subsidyLayout);
        subsidyPrice = (TextView) findViewById(R.id.subsidyPrice);
        noticeText = (TextView) findViewById(R.id.notice);
        goodsNameText = (TextView) findViewById(R.id.goodsName);
        goodsCountText = (TextView) findViewById(R.id.goodsCount);
        goodsSizeText = (TextView) findViewById(R.id.goodsSize);
        goodsImage = (ImageView) findViewById(R.id.img);
        pointsToggle = (ToggleButton) findViewById(R.id.toggle);
        addressLayout = (LinearLayout) findViewById(R.id.layout_address);
        addressText = (TextView) findViewById(R.id.tv_address);
        payTypeText = (TextView) findViewById(R.id.tv_pay);
        consigneeTitle = (TextView) findViewById(R.id.titleConsignee);
        consigneeName = (TextView) findViewById(R.id.tv_consigneeName);
        contactLayout = (LinearLayout) findViewById(R.id.layout_contact);
        contactText = (TextView) findViewById(R.id.tv_contact);
        scoreText = (TextView) findViewById(R.id.tv_score);
        // The date row, shipping title and delivery tip live in this inflated view, so they are
        // looked up on it and not on the activity.
        deliveryView = getLayoutInflater().inflate(
                R.layout.choose_delivery_layout, null);
        dateLayout = (LinearLayout) deliveryView.findViewById(R.id.layout_date);
        dateText = (TextView) deliveryView.findViewById(R.id.tv_date);
        shippingTitle = (TextView) deliveryView
                .findViewById(R.id.shipping_title);
        deliveryTip = (TextView) deliveryView
                .findViewById(R.id.orderDateTip);
        consigneeTipsText = (TextView) findViewById(R.id.consignee_tips);
        payTypeTip = (TextView) findViewById(R.id.payTypeTip);
        couponTip = (TextView) findViewById(R.id.couponTip);
        contactTipsText = (TextView) findViewById(R.id.contact_tips);
        remarkInput = (EditText) findViewById(R.id.edit_remark);
        couponText = (TextView) findViewById(R.id.tv_coupon);
        payLayout = (LinearLayout) findViewById(R.id.layoutPay);
        payGroup = (RadioGroup) findViewById(R.id.pd);
        onlinePayRadio = (RadioButton) findViewById(R.id.pay4);
        pickupPayRadio = (RadioButton) findViewById(R.id.pay5);

        additionLayout = (LinearLayout) findViewById(R.id.layout_addition);
        accessoryLayout = (LinearLayout) findViewById(R.id.accessoryLayout);
        additionText = (TextView) findViewById(R.id.tv_addition);
        accessoryPriceText = (TextView) findViewById(R.id.accessoryPrice);
        priceText = (TextView) findViewById(R.id.tv_price);
        deliveryPriceText = (TextView) findViewById(R.id.devery_price);
        totalText = (TextView) findViewById(R.id.tv_amount);
        couponPriceText = (TextView) findViewById(R.id.coupon_price);
        otherPriceText = (TextView) findViewById(R.id.other_price);
        confirmButton = (Button) findViewById(R.id.confirm);
        deliverContainer = (LinearLayout) findViewById(R.id.deliverContainerTop);
        payLayout.setOnClickListener(clickListener);
        payGroup.setOnCheckedChangeListener(payCheckListener);
        addressLayout.setOnClickListener(clickListener);
        addressText.setOnClickListener(clickListener);
        contactLayout.setOnClickListener(clickListener);
        contactTipsText.setOnClickListener(clickListener);
        dateLayout.setOnClickListener(clickListener);
        deliveryTip.setOnClickListener(clickListener);
        payTypeTip.setOnClickListener(clickListener);
        goodsImage.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        couponLayout = (LinearLayout) findViewById(R.id.couponselect);
        couponLayout.setOnClickListener(clickListener);
        accessoryLayout.setOnClickListener(clickListener);
        additionLayout.setOnClickListener(clickListener);
        pointsToggle.setOnCheckedChangeListener(pointsCheckListener);
    }

    /**
     * Flipping the points toggle only recalculates; points reach the request in submitOrder.
     */
    private CompoundButton.OnCheckedChangeListener pointsCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (compoundButton.getId() == R.id.toggle)
                recalcTotal();
        }
    };

    // 计算总价
    public void recalcTotal() {
        if (orderDetail == null)
            return;
        // hasPrivilege shows the original price as the goods line and counts the gap to the actual
        // price as mallSubsidy.
        double mallGoodsPrice = orderDetail.isHasPrivilege() ? orderDetail.getOriPrice() : orderDetail.getPrice();
        double mallSubsidy = orderDetail.isHasPrivilege() ? (orderDetail.getOriPrice() - orderDetail.getPrice())
                * quantity : 0;
        priceText.setText("￥" + formatPrice(mallGoodsPrice * quantity));
        // Equals mallSubsidy with hasPrivilege and 0 without it; it is only displayed.
        double discount = mallGoodsPrice * quantity - orderDetail.getPrice()
                * quantity;
        subsidyPrice.setText("-￥" + formatPrice(discount));
        otherPriceText.setText("￥" + formatPrice(accessoryPrice));
        deliveryPriceText.setText("￥" + formatPrice(deliveryFee));
        double scoreDeduct = 0;
        // Points apply only when the pay type's getQuantity is not 0 and the user has at least 100
        // points.
        if (payType != null && payType.getQuantity() != 0) {
            if (orderDetail.getUserScore() != 0 && orderDetail.getUserScore() >= 100) {
                findViewById(R.id.scoreLine).setVisibility(View.VISIBLE);
                findViewById(R.id.scoreLayout).setVisibility(View.VISIBLE);
                if (orderDetail.getUserScoreRatio() != -1) {
                    // Example: price 88 × 2, delivery 10, no coupon, ratio 0.1 gives floor(18.6) ×
                    // 100 = 1800 points allowed. With 1250 points, scoreDeduct is floor(min(18,
                    // 12.5)) = 12 and the text reads 1250 points for 12.
                    double userScoreUsed = Math.floor((mallGoodsPrice
                            * quantity + deliveryFee + invoiceFee + accessoryPrice
                            - couponDiscount - mallSubsidy)
                            * orderDetail.getUserScoreRatio())
                            * 100;
                    double n = orderDetail.getUserScore();
                    scoreDeduct = Math.floor(Math.min(userScoreUsed / 100,
                            n / 100));
                    int pointsUsed = (int) Math.min(n, userScoreUsed);
                    int pointsDeduct = (int) Math.floor(Math.min(n,
                            userScoreUsed) / 100);
                    scoreText.setText("可用" + pointsUsed + "积分抵" + pointsDeduct
                            + "元");
                } else {
                    // A ratio of -1 sets no cap. Example: 1250 points give 1250 / 100 = 12 by
                    // integer division.
                    scoreDeduct = orderDetail.getUserScore() / 100;
                    int pointsUsed = orderDetail.getUserScore();
                    int pointsDeduct = (int) Math.floor(orderDetail
                            .getUserScore() / 100);
                    scoreText.setText("可用" + pointsUsed + "积分抵" + pointsDeduct
                            + "元");
                }
                // The offer text is always shown, but the discount counts only while the toggle is
                // on.
                if (pointsToggle.isChecked()) {
                    pointsDiscount = scoreDeduct;
                } else {
                    pointsDiscount = 0;
                }
            } else {
                pointsToggle.setClickable(false);
                scoreText.setText("无可用积分");
                pointsToggle.setClickable(false);
                pointsToggle.setChecked(false);
                findViewById(R.id.scoreLine).setVisibility(View.GONE);
                findViewById(R.id.scoreLayout).setVisibility(View.GONE);
                pointsDiscount = 0;
            }
            pointsToggle.setClickable(true);
        } else {
            pointsToggle.setClickable(false);
            pointsToggle.setChecked(false);
            scoreText.setText("不能使用积分");
            findViewById(R.id.scoreLine).setVisibility(View.GONE);
            findViewById(R.id.scoreLayout).setVisibility(View.GONE);
            pointsDiscount = 0;
        }

        // One row shows coupon, points and subsidy together as a single deduction.
        couponPriceText.setText("-￥"
                + formatPrice(couponDiscount + pointsDiscount + mallSubsidy));
        // Amount to pay. Example without hasPrivilege: price 88, quantity 2, delivery 10,
        // accessory 5, coupon 20, points 8 gives 176 + 10 + 5 - 20 - 8 = 163. With hasPrivilege,
        // oriPrice 100 and the same price: the goods line is 200 but mallSubsidy takes off (100 -
        // 88) * 2 = 24, so the net is the same 176. The field can go negative; only the display
        // and the success page clamp it to 0.
        payable = mallGoodsPrice * quantity + deliveryFee + invoiceFee
                + accessoryPrice - couponDiscount - pointsDiscount
                - mallSubsidy - giftCardDeduct;
        // The display never shows a negative total.
        totalText.setText("￥" + formatPrice(payable < 0 ? 0 : payable));
    }

    /**
     * Routes taps from the views registered in bindViews. Address taps depend on the delivery
     * group; confirm validates before submitting.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_address:
                case R.id.layout_address:
                    // Group count 0 opens the consignee page and 1 opens the shop picker; other
                    // counts do nothing.
                    if (deliveryType.getCount() == 0) {
                        openConsigneePage();
                    } else if (deliveryType.getCount() == 1) {
                        openPickShop();
                    }
                    break;
                case R.id.contact_tips:
                case R.id.layout_contact:
                    openContactPage();
                    break;
                case R.id.confirm:
                    if (validateForm())
                        checkLoginThenSubmit();
                    break;
                case R.id.couponselect:// 选择优惠券
                    openCouponPicker();
                    break;
                case R.id.img:
                    openGallery();
                    break;
                case R.id.accessoryLayout:
                case R.id.layout_addition:
                    openAdditionPage();
                    break;
                case R.id.payTypeTip:
                case R.id.layoutPay:// 付款方式选择
                    choosePayType();
                    break;
                case R.id.layout_date:
                case R.id.orderDateTip:
                    showDatePicker();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 选择配送时间
     */
    private void showDatePicker() {
        final TimePickerDialog picker = new TimePickerDialog(
                CompleteOrderActivity.this, "选择时间");
        // The first wheel uses the same map choice as bindOrderDetail, so the stored dateIndex1
        // refers to the same labels.
        final HashMap<String, Integer> map =
                !useFirstOptions ? orderDetail.getDateDescs()
                        : orderDetail.getDates();
        final HashMap<String, Integer> limitMap = orderDetail.getDates();
        final String[] days = map.keySet().toArray(
                new String[map.size()]);
        final String[] hours = limitMap.keySet().toArray(
                new String[limitMap.size()]);
        final HashMap<String, Integer> hm = orderDetail.getTimes();
        final String[] minutes = hm.keySet().toArray(
                new String[hm.size()]);

        // With no time map, deliveryDayId is fixed at 0 and only the day wheel is shown.
        if (hm == null || hm.size() == 0) {
            deliveryDayId = 0;
            picker.setMode(0);
            final ArrayList<String> list = new ArrayList<String>();
            for (String hour : days)
                list.add(hour);
            picker.setHourItemsAt(list, dateIndex1);
            picker.setSelectListener(new TimePickerDialog.OnTimeConfirmListener() {
                @Override
                public void onSingleSelected(int p) {
                    dateIndex1 = p;
                    // The label's map value becomes deliveryTimeId. Its date price goes to
                    // unitPrice.
                    deliveryTimeId = map.get(list.get(p));
                    unitPrice = orderDetail.getDatePrices().get(list.get(p));
                    dateText.setText(list.get(p) + " ");
                    refreshPrice();
                }

                @Override
                public void onDualSelected(int p1, int p2) {
                }
            });
        } else {
            picker.setMode(1);
            picker.setHourItemsIndexed(days, dateIndex1);
            HashMap<String, Integer> optionMap;
            // The second wheel starts with the chosen day's options and is swapped as the first
            // wheel moves.
            if ((optionMap = orderDetail.getDateTimes(days[dateIndex1])) != null) {
                String[] minutes2 = optionMap.keySet().toArray(
                        new String[optionMap.size()]);
                picker.setMinuteItemsAt(minutes2, dateIndex2);
            } else {
                picker.setMinuteItemsAt(minutes, dateIndex2);
            }
            // When the first wheel moves, the second wheel is refilled with that day's own options
            // or the shared getTimes list.
            picker.setWheelListener(new TimePickerDialog.OnTimeChangeListener() {
                @Override
                public void onWheelChanged(WheelItem item, int position,
                                           int index) {
                    HashMap<String, Integer> optionMap;

                    if ((optionMap = orderDetail.getDateTimes(days[index])) != null) {
                        String[] minutes2 = optionMap.keySet().toArray(
                                new String[optionMap.size()]);
                        picker.setMinuteItems(minutes2);
                    } else {
                        picker.setMinuteItems(minutes);
                    }
                }
            });
            picker.setSelectListener(new TimePickerDialog.OnTimeConfirmListener() {
                @Override
                public void onSingleSelected(int p) {
                }

                @Override
                public void onDualSelected(int p1, int p2) {
                    // The positions are stored so that the next opening starts at them.
                    dateIndex1 = p1;
                    dateIndex2 = p2;
                    deliveryTimeId = map.get(days[p1]);

                    String[] minutes2 = null;
                    if (orderDetail.getDateTimes(days[p1]) != null) {
                        HashMap<String, Integer> timeMap = orderDetail.getDateTimes(days[p1]);
                        minutes2 = timeMap.keySet().toArray(
                                new String[timeMap.size()]);
                        // The time id comes from the same day-specific map the second wheel was
                        // filled from, so p2 indexes the same labels.
                        deliveryDayId = timeMap.get(minutes2[p2]);
                    } else {
                        minutes2 = minutes;
                        deliveryDayId = hm.get(minutes2[p2]);
                    }
                    unitPrice = orderDetail.getDatePrices().get(days[p1]);
                    refreshPrice();
                    dateText.setText(days[p1] + " " + minutes2[p2]);

                }
            });
        }
        picker.show();
    }

    /**
     * A logged-in user with an address picks from saved addresses. Otherwise the add form opens
     * with consignee set to true. Both use request code 17 and pass consigneeIds and the global
     * flag.
     */
    private void openConsigneePage() {
        if (loggedIn && orderDetail.getConsignee() != null) {// 用户已登录，且地址不为空
            openPickConsignee();
        } else {// 未登录或地址为空
            Intent add = new Intent(CompleteOrderActivity.this,
                    AddConsigneeActivity.class);
            add.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            add.putExtra("consignee", true);
            add.putExtra("goodsId", goodsId);
            add.putExtra("cityId", cityId);
            add.putExtra("unitId", unitId);
            add.putExtra("datas", consigneeIds);
            add.putExtra("global", orderDetail.getNonLocal() == 1 ? true
                    : false);
            startActivityForResult(add, 17);
        }
    }

    /**
     * The chosen shop comes back as request code 102 and sets the shop id in orderRequest.
     */
    private void openPickShop() {
        Intent intent = new Intent(CompleteOrderActivity.this,
                PickShopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("cityId", cityId);
        intent.putExtra("unitId", unitId);
        startActivityForResult(intent, 102);
    }

    /**
     * A logged-in user with a contact picks from a list. Otherwise the add form opens with
     * consignee set to false. Both return as request code 34.
     */
    private void openContactPage() {
        if (loggedIn && orderDetail.getContact() != null)
            openPickContact();
        else {
            Intent add = new Intent(CompleteOrderActivity.this,
                    AddConsigneeActivity.class);
            add.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            add.putExtra("consignee", false);
            add.putExtra("goodsId", goodsId);
            startActivityForResult(add, 34);
        }
    }

    private void openPickContact() {
        Intent intent = new Intent(CompleteOrderActivity.this,
                PickConsigneeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("pickConsignee", false);
        startActivityForResult(intent, 34);
    }

    private void openPickConsignee() {
        Intent intent = new Intent(CompleteOrderActivity.this,
                PickConsigneeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("pickConsignee", true);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("cityId", cityId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("data", consigneeIds);
        intent.putExtra("global", orderDetail.getNonLocal() == 1 ? true
                : false);
        startActivityForResult(intent, 17);
    }

    /**
     * Dispatches page results by request code. The invoice result is handled for any resultCode;
     * every other code needs RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == invoiceRequestCode) {
            TextView devery_price = (TextView) findViewById(R.id.invoice_devery_price);
            // Cancelling the invoice page clears any earlier invoice and its fee.
            invoice = null;
            if (resultCode == RESULT_OK && data != null)
                invoice = (CartGoods) data.getSerializableExtra("data");
            findViewById(R.id.invoceLayout).setVisibility(
                    invoice == null ? View.GONE : View.VISIBLE);
            if (invoice == null) {
                invoiceDesc.setText("不开发票");
                devery_price.setText("￥" + 0);
                invoiceFee = 0;
            } else {
                // Invoice id 3 is labeled electronic. Other invoices are labeled by whether a
                // company title is present.
                if (invoice.getId() == 3)
                    invoiceDesc.setText("电子发票");
                else {
                    boolean isPersonal = StringUtils.isBlank(invoice
                            .getCompanyTitle());
                    invoiceDesc.setText(isPersonal ? "普通-个人" : "普通-公司");
                }
                invoiceFee = invoice.getPrice();
                devery_price.setText("￥" + formatPrice(invoiceFee));
            }
            recalcTotal();
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 17) {
                // With no earlier consignee, the new address's city is compared with the current
                // cityId. Example: current city 1 and new city 2 trigger a refetch, and
                // orderDetailCallback then applies the address.
                ShippingAddress oldaddress = consignee;
                ShippingAddress address = (ShippingAddress) data
                        .getSerializableExtra("entity");
                // The form depends on the city, so an address in another city (getCityId) triggers
                // a refetch instead of a local update.
                if (address != null
                        && (oldaddress != null ? oldaddress.getCityId() : cityId) != address.getCityId()) {
                    consignee = address;
                    cityId = consignee.getCityId();
                    StoreApi.getOrderForm(goodsId, cityId, unitId, referrer,
                            orderDetailCallback);
                    showToast("为您重新请求订单表格信息");
                } else {
                    // Same city: the address, fee and labels are updated in place without a
                    // refetch.
                    this.consignee = address;
                    // The consignee's getShippingFare is the delivery fee, which changes with the
                    // address.
                    deliveryFee = consignee.getShippingFare();
                    recalcTotal();
                    cityId = consignee.getCityId();
                    // 收货人
                    orderRequest.setConsignee(consignee);
                    orderDetail.setConsignee(consignee);
                    addressText.setText(consignee.getFullAddress());
                    addressText.setTextColor(getResources().getColor(
                            R.color.dark));
                    consigneeName.setText(consignee.getNameWithPhone());
                    setTextOrHide(consigneeTipsText, consignee.getTip());

                }
            }
            if (requestCode == 102) {
                Shop entity = (Shop) data
                        .getSerializableExtra("entity");
                // The shop's id is what validateForm checks for pickup orders.
                orderRequest.setZtId(entity.getShopId());
                orderDetail.setZtInfo(entity);
                consigneeName.setText(entity.getName());
                addressText.setVisibility(View.VISIBLE);
                addressText.setText(entity.getAddress());
                addressText.setTextColor(getResources().getColor(
                        R.color.dark));
                setTextOrHide(consigneeTipsText, entity.getTip());
            }
            if (requestCode == 34) {
                SpecOption entity = (SpecOption) data
                        .getSerializableExtra("entity");
                String phone = entity.getPhone();
                String name = entity.getName();
                // The contact object goes into the request as is; only its name and phone are
                // displayed.
                orderRequest.setContact(entity);
                contactText.setText(name + " " + phone);
            }
            if (requestCode == 51) {
                accessory = (OrderNote) data
                        .getSerializableExtra("entity");
                if (accessory != null) {
                    additionText.setText(accessory.getDescription());
                    if (accessory.getSelection() != null) {
                        // A positive accessory price is shown in red; zero or less shows the
                        // default label. Either value counts in recalcTotal.
                        accessoryPrice = accessory.getSelection().getPrice();
                        if (accessoryPrice > 0) {
                            accessoryPriceText.setText("￥"
                                    + formatPrice(accessoryPrice));
                            accessoryPriceText.setTextColor(getResources()
                                    .getColor(R.color.red));
                        } else {
                            accessoryPriceText.setText("默认");
                            accessoryPriceText.setTextColor(getResources()
                                    .getColor(R.color.dark));
                        }
                        recalcTotal();
                    }
                }
            }
            if (requestCode == 119) {
                // A result without a coupon keeps the current selection.
                if (data == null || data.getSerializableExtra("data") == null)
                    return;
                Sku s = (Sku) data.getSerializableExtra("data");
                coupon = s;
                selectedCouponId = s.getId();
                couponFlag = s.isExclusive();
                couponText.setText(s.getName());
                // The coupon's getValue is the amount taken off, and getMinCharge is the
                // threshold checked before submit.
                couponDiscount = s.getValue();
                recalcTotal();
            }
            if (requestCode == 136) {
                // The card is stored for submitOrder; the recalculation uses the existing
                // giftCardDeduct.
                giftCard = (PriceRange) data
                        .getSerializableExtra("card");
                recalcTotal();
            }
        }
    }

    /**
     * Applies the launch's default coupon once the form is bound. It does nothing when the pay
     * type disallows coupons.
     */
    private void applyCoupon() {
        if (payType.getPosition() == 0)
            return;
        // Recalculates first so payable reflects the current fees before the threshold check.
        // Example: payable 150 with a threshold of 200 leaves the coupon unused.
        recalcTotal();
        Sku s = findCouponById();
        // The default coupon is applied only when it is found, isDisabled is false, and its
        // threshold fits the pre-coupon total.
        if (s == null || s.isDisabled()
                || s.getMinCharge() > payable + couponDiscount)
            return;
        coupon = s;
        selectedCouponId = defaultCouponId;
        couponFlag = coupon.isExclusive();
        couponText.setText(s.getName());
        couponDiscount = s.getValue();
        recalcTotal();
    }

    /**
     * Re-checks a visible coupon that has a scope through StoreApi.applyCoupon before submitting;
     * other coupons, or none, submit directly.
     */
    public void resubmitWithCoupon() {
        if (coupon == null || !coupon.isVisible()
                || !StringUtils.isNotBlank(coupon.getScope())) {
            submitOrder();
            return;
        }
        StoreApi.applyCoupon(coupon.getScope(), goodsId + "", unitId,
                new Callback<SkuList>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress, SkuList result) {
                        if (result == null || result.getSkus() == null
                                || result.getSkus().size() == 0) {
                            showToast("未知错误");
                            return;
                        }
                        // The first returned coupon's id replaces selectedCouponId for this
                        // submission.
                        selectedCouponId = result.getSkus().get(0)
                                .getId();
                        submitOrder();
                    }

                    @Override
                    public void onComplete(ApiException exception) {
                        showToast(exception.getMessage());
                        // A failed check shows the expired label and drops the discount from the
                        // total without submitting.
                        couponText.setText("优惠券已过期");
                        couponDiscount = 0;
                        recalcTotal();
                    }
                });
    }

    /**
     * Sends a custom-plan request for customizeId; an id of 0 sends nothing.
     */
    public void loadCustomizeOptions() {
        if (customizeId == 0) return;
        StoreApi.getCustomPlan(customizeId, new Callback<RawJson>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress, RawJson result) {

            }

            @Override
            public void onComplete(ApiException exception) {

            }
        });
    }
}
