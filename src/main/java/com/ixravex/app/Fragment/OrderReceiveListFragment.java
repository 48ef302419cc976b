/*
 * Lists the signed-in user's Weixin orders in pages, or shows a bind panel in place of the list
 * while the stored profile has no Weixin account. Binding starts with bindWeixin's SendAuth
 * request. A code arriving on the "com.octinn.weixin" broadcast then goes through bindWithCode,
 * which trades it for an access token and open id, and then bindAccount, which links them on the
 * server, records the account in userInfo and loads the first page. loadOrders fills OrderAdapter
 * with page 0, and the scroll listener appends later pages. The page, hasMore, loading and
 * firstLoad fields carry paging state between these callbacks.
 */
package com.ixravex.app.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.analytics.agent.Analytics;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixravex.app.R;
import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.Activity.OrderConfirmActivity;
import com.ixravex.app.Activity.OrderListActivity;
import com.ixravex.app.image.ImageHelper;
import com.ixravex.app.model.Order;
import com.ixravex.app.model.OrderItem;
import com.ixravex.app.model.SnsAccount;
import com.ixravex.app.model.UserInfo;
import com.ixravex.app.model.WeixinProfile;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 微信订单列表
 */
public class OrderReceiveListFragment extends BaseFragment {
    private View rootView;
    private ListView listView;
    /**
     * True from view creation until a first page arrives in loadOrders; onResume and bindAccount
     * load page 0 only while it is set.
     */
    private boolean firstLoad;
    private OrderAdapter adapter;
    /**
     * Overwritten in onActivityCreated before any request, then sent unchanged with every order
     * request.
     */
    private String listType = "orderList" ;
    /**
     * Index of the last page loaded; the scroll listener asks for page + 1.
     */
    private int page;
    /**
     * Starts false, so scrolling requests nothing until loadOrders gets a non-empty first page.
     */
    private boolean hasMore = false;
    /**
     * Set only by the scroll listener, so a second scroll event cannot start another request while
     * one is out.
     */
    private boolean loading = false;
    private LinearLayout bondLayout;
    private TextView bondWeixinButton;
    private UserInfo userInfo;
    /**
     * Written by isBonded on each check, holding the first Weixin account found or null.
     */
    private SnsAccount bondedAccount;
    private TextView emptyView;
    private final String pageTypeKey = "orderlist";

    private IWXAPI wxApi;

    /**
     * Receives the Weixin authorization code; a missing "code" extra passes null on to
     * bindWithCode. abortBroadcast stops an ordered broadcast from reaching lower-priority
     * receivers.
     */
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String weixinCode = intent.getStringExtra("code");
            bindWithCode(weixinCode);
            abortBroadcast();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(orderReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_weixin_order_receive_list,
                container, false);
        listView = (ListView) rootView.findViewById(R.id.list);
        emptyView = (TextView) rootView.findViewById(R.id.emptyView);
        // With no adapter or an empty one, the list view hides itself and shows emptyView;
        // onResume overrides this when it hides everything.
        listView.setEmptyView(emptyView);
        bondLayout = (LinearLayout) rootView.findViewById(R.id.bondView);
        bondWeixinButton = (TextView) rootView.findViewById(R.id.bondWeixin);
        // Each new view must fetch its first page again, so the flag is reset here.
        firstLoad = true;
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroy; RECEIVER_NOT_EXPORTED lets only broadcasts
        // from inside this app reach it.
        getActivity().registerReceiver(orderReceiver,
                new IntentFilter("com.octinn.weixin"),
                Context.RECEIVER_NOT_EXPORTED);
        // A non-blank query reference is joined to the page key, so "push" gives
        // "push...orderlist" and a blank one gives just "orderlist".
        listType = OrderListActivity.queryRef;
        listType = StringUtils
                .isNotBlank(listType) ? listType + "..." + pageTypeKey
                : pageTypeKey;
        // The API object must be created and registered before bindWeixin calls sendReq on it.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Read once; isBonded checks its accounts and bindAccount adds to it.
        userInfo = MyApplication.getInstance().getUserProfile();
        // Once bonded, taps do nothing, so a second authorization is not started.
        bondWeixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBonded()) {
                    return;
                }
                bindWeixin();
            }
        });
        listView.setDividerHeight(AppUtils.dpToPx(getActivity(), 16));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                openOrderConfirm(position);
            }
        });

        // Returning true consumes the long press so the item click does not also open the order.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        confirmDelete(position);
                        return true;
                    }
                });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fires when the last row is on screen or one away from it: with 8 rows, first 0
                // and 7 visible gives 0 + 7 + 1 = 8, which reaches 8. It also fires on an empty
                // list, where hasMore is still false and the check below returns.
                if (firstVisibleItem + visibleItemCount + 1 >= totalItemCount) {
                    if (loading || !hasMore) {
                        return;
                    }
                    // Cleared in both callbacks, so a finished request does not leave paging
                    // locked.
                    loading = true;
                    StoreApi.getWxOrders(page + 1, 1, 8, listType,
                            new Callback<Order>() {
                                @Override
                                public void onStart() {
                                    showLoading("正在加载...");
                                }

                                @Override
                                public void onProgress(int index, Order order) {
                                    dismissDialog();
                                    loading = false;
                                    // On a missing body page is not advanced, so the next scroll
                                    // retries the same page.
                                    if (order == null || order.getItems() == null) {
                                        showToast("出了点错，请重试。");
                                        return;
                                    }
                                    // An empty page still counts as loaded, then stops further
                                    // paging.
                                    page++;
                                    if (order.getItems().size() == 0) {
                                        hasMore = false;
                                        return;
                                    }
                                    hasMore = order.getItems().size() != 0;
                                    adapter.appendItems(order.getItems());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onComplete(ApiException error) {
                                    dismissDialog();
                                    loading = false;
                                    hasMore = false;
                                    showToast("加载失败");
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Three states: offline hides list, panel and empty text; online without a Weixin account
        // shows only the bind panel; online and bonded shows the list and fetches page 0 the first
        // time.
        if (StoreApi.isNetworkAvailable(MyApplication.getInstance().getApplicationContext())) {
            if (!isBonded()) {
                listView.setVisibility(View.GONE);
                bondLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                return;
            }
            listView.setVisibility(View.VISIBLE);
            bondLayout.setVisibility(View.GONE);
            if (firstLoad) {
                loadOrders(0);
            }
        } else {
            bondLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            showToast("网络连接失败，请检查网络设置");
        }
        Analytics.onPageStart("weixinOrderReceiveList");

    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("weixinOrderReceiveList");
    }

    public static OrderReceiveListFragment newInstance() {
        return new OrderReceiveListFragment();
    }

    static class ViewHolder {
        ImageView productImage;
        TextView statusText;
        TextView orderNumberText;
        TextView productNameText;
        TextView productNameText2;
        TextView priceText;
        TextView leftButton;
        TextView rightButton;
        ImageView giftImage;
        TextView expiredText;
        TextView giftReceivedText;
        View topMarginLayout;
    }

    /**
     * Asks the Weixin app for authorization with user-info scope and state "bond"; nothing here
     * waits for the reply, and orderReceiver is the only path shown that feeds a code into
     * bindWithCode.
     */
    private void bindWeixin() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "bond";
        wxApi.sendReq(req);
    }

    /**
     * True when userInfo holds at least one Weixin account; a null or empty account list gives
     * false. Each call also refreshes bondedAccount.
     */
    private boolean isBonded() {
        final ArrayList<SnsAccount> accounts = userInfo.getSnsAccounts();
        bondedAccount = findBinding(SnsAccount.TYPE_WEIXIN, accounts);
        return bondedAccount != null;
    }

    /**
     * Position indexes the adapter directly, which holds because the list has no header views. The
     * item's sku goes out as the "orderId" extra, and FLAG_ACTIVITY_NO_USER_ACTION keeps the
     * current activity from getting onUserLeaveHint for this launch.
     */
    private void openOrderConfirm(final int position) {
        OrderItem order = adapter.getItemAt(position);
        Intent intent = new Intent(getActivity(), OrderConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("orderId", order.getSku());
        startActivity(intent);
    }

    /**
     * Replaces the list contents with one page, index 0 in the only calls shown.
     */
    private void loadOrders(int index) {
        StoreApi.getWxOrders(index, 1, 8, listType,
                new Callback<Order>() {
                    @Override
                    public void onStart() {
                        showLoading("正在加载...");
                    }

                    @Override
                    public void onProgress(int index, Order order) {
                        dismissDialog();
                        // An empty first page shows the empty text and leaves any adapter
                        // untouched; the adapter is created lazily on the first non-empty page,
                        // and the getActivity check skips view work once the fragment is detached.
                        if (order.getItems().size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else if (getActivity() != null) {
                            if (adapter == null) {
                                adapter = new OrderAdapter();
                                listView.setAdapter(adapter);
                            }
                            adapter.setItems(order.getItems());
                            adapter.notifyDataSetChanged();
                            // Scrolls back to the top since the contents were replaced.
                            listView.setSelection(0);
                        }
                        // Page resets to 0 whatever index was asked for, so the next scroll
                        // requests page 1; firstLoad clears even for an empty page, so onResume
                        // does not refetch it.
                        page = 0;
                        hasMore = order.getItems().size() != 0;
                        firstLoad = false;
                    }

                    @Override
                    public void onComplete(ApiException error) {
                        dismissDialog();
                        hasMore = false;
                        showToast(error.getMessage());
                    }
                });
    }

    /**
     * Linear scan returning the first account of the given type; later duplicates are ignored, and
     * null or empty input gives null.
     */
    public SnsAccount findBinding(int type,
                                  ArrayList<SnsAccount> accounts) {
        if (accounts == null || accounts.size() == 0) {
            return null;
        }
        for (SnsAccount account : accounts) {
            if (account.getType() == type) {
                return account;
            }
        }
        return null;
    }

    /**
     * Links the account on the server, passing needSet through; the 409 path retries with needSet
     * true.
     */
    public void bindAccount(final int accountType, final String openId,
                            final String accessToken, final boolean needSet) {
        StoreApi.connectSns(accountType, openId, accessToken, needSet,
                new Callback<RawJson>() {
                    @Override
                    public void onStart() {
                        showLoading("请稍候...");
                    }

                    @Override
                    public void onProgress(int index, RawJson rawJson) {
                        dismissDialog();
                        // On success the account is recorded locally and saved, so isBonded turns
                        // true on the next check; only type and open id are stored, not the token.
                        SnsAccount account = new SnsAccount();
                        account.setType(accountType);
                        account.setOpenId("" + openId);
                        userInfo.addSnsAccount(account);
                        AppPreferences.saveUser(getActivity(), userInfo);
                        // Starts a profile fetch whose callbacks are empty, so nothing below
                        // depends on it.
                        submitOrderAction(accessToken, openId);
                        // With the account added above, the bond layout is replaced by the list,
                        // and the first page loads if firstLoad is still set.
                        listView.setVisibility(View.VISIBLE);
                        bondLayout.setVisibility(View.GONE);
                        if (firstLoad) {
                            loadOrders(0);
                        }
                    }

                    @Override
                    public void onComplete(ApiException error) {
                        dismissDialog();
                        // Only a 409 gets a dialog; choosing 修改 calls bindAccount again with the
                        // same credentials and needSet true. Other errors just close the progress
                        // dialog.
                        if (error.getCode() == 409) {
                            DialogHelper.showTwoButtonDialog(getActivity(), "",
                                    error.getMessage(), "修改",
                                    new AppDialog.ClickListener() {
                                        @Override
                                        public void onClick2(int index) {
                                            bindAccount(accountType, openId,
                                                    accessToken, true);
                                        }
                                    }, "取消", null);
                        }
                    }
                });
    }

    public void submitOrderAction(final String accessToken, final String openId) {
        StoreApi.getWeixinUserInfo(accessToken, openId,
                new Callback<WeixinProfile>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int index, WeixinProfile weixinProfile) {
                    }

                    @Override
                    public void onComplete(ApiException error) {
                    }
                });
    }

    /**
     * Exchanges the authorization code for an access token and open id; a null response or a blank
     * value in either stops here without a message, and the error callback does nothing.
     */
    public void bindWithCode(final String code) {
        StoreApi.getWeixinToken(code, new Callback<RawJson>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int index, RawJson json) {
                if (json == null) {
                    return;
                }
                String openId;
                String accessToken;
                accessToken = json
                        .getValue("access_token");
                openId = json.getValue("openid");
                if (StringUtils.isBlank(accessToken)
                        || StringUtils.isBlank(openId)) {
                    return;
                }
                bindAccount(SnsAccount.TYPE_WEIXIN,
                        openId, accessToken, false);
            }

            @Override
            public void onComplete(ApiException error) {
            }
        });
    }

    /**
     * Holds the rows for the list; items starts empty so getCount works before the first setItems.
     */
    class OrderAdapter extends BaseAdapter {
        private ArrayList<OrderItem> items = new ArrayList<>();

        /**
         * The timestamp is in seconds: 86400 becomes 86,400,000 ms, one day after the epoch,
         * printed as yyyy-MM-dd in the device's default time zone.
         */
        public String formatDate(long timestamp) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(timestamp * 1000);
            return format.format(date);
        }

        /**
         * The caller must notify the list afterwards, as cancelOrder does.
         */
        public void removeItem(int position) {
            items.remove(position);
        }

        public void appendItems(ArrayList<OrderItem> orderItems) {
            items.addAll(orderItems);
            notifyDataSetChanged();
        }

        public OrderItem getItemAt(int position) {
            return items.get(position);
        }

        /**
         * Keeps the passed list object itself, so later appendItems calls add into that same list.
         */
        public void setItems(ArrayList<OrderItem> orderItems) {
            items = orderItems;
            notifyDataSetChanged();
        }

        public int getCount() {

            return items.size();
        }

        public Object getItem(int position) {
            return getItemAt(position);
        }

        /**
         * Ids are positions, so they shift after removeItem.
         */
        public long getItemId(int position) {

            return position;
        }

        /**
         * Rows are recycled through the ViewHolder in the tag, so every view whose state varies is
         * set on both branches below; otherwise a recycled row would keep the previous order's
         * visibility.
         */
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.order_product_row, null);
                holder.productImage = (ImageView) convertView
                        .findViewById(R.id.producturl);
                holder.statusText = (TextView) convertView
                        .findViewById(R.id.status);
                holder.orderNumberText = (TextView) convertView
                        .findViewById(R.id.order);
                holder.productNameText = (TextView) convertView
                        .findViewById(R.id.productname);
                holder.productNameText2 = (TextView) convertView
                        .findViewById(R.id.productname2);
                holder.priceText = (TextView) convertView
                        .findViewById(R.id.productprice);
                holder.leftButton = (TextView) convertView
                        .findViewById(R.id.btnLeft);
                holder.rightButton = (TextView) convertView
                        .findViewById(R.id.btnRight);
                holder.giftImage = (ImageView) convertView
                        .findViewById(R.id.weixinGiftImage);
                holder.expiredText = (TextView) convertView
                        .findViewById(R.id.expiredHint);
                holder.giftReceivedText = (TextView) convertView
                        .findViewById(R.id.giftReceived);
                holder.topMarginLayout = convertView.findViewById(R.id.topMaginLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the first row shows the top spacer.
            holder.topMarginLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            OrderItem order = items.get(position);
            holder.giftImage.setVisibility(order.isChecked() ? View.VISIBLE
                    : View.GONE);
            // An expiry line needs both the checked flag and a non-zero time.
            if (order.isChecked() && order.getCreatedTime() != 0) {
                String expire = "有效期至：" + formatDate(order.getCreatedTime());
                holder.expiredText.setText(expire);
                holder.expiredText.setVisibility(View.VISIBLE);
            } else {
                holder.expiredText.setVisibility(View.GONE);
            }
            holder.orderNumberText
                    .setText("订单号： " + order.getSku());
            // The int from getPrice is used as an RGB color with its alpha byte forced to opaque,
            // so 0x222222 becomes 0xFF222222.
            holder.statusText.setTextColor(order.getPrice()
                    | (0xff << 24));
            holder.statusText.setText("● " + order.getName());
            ImageHelper.getInstance().display(order.getCategory(),
                    holder.productImage);
            holder.productNameText.setText(order.getBrand());
            holder.productNameText2.setText(order.getBrand());

            // The label reads 补款： when getScore is 5 and 总计： otherwise; the amount from
            // getImageUrl fills %s in red.
            String patStr = "<font color=\"#222222\">" +
                    (order.getScore() != 5 ? "总计：" : "补款：") +
                    "</font><font color=\"#ff2c2c\">%s</font>";
            // Whether getImageUrl is blank decides the row layout: with an amount the price line
            // and productNameText show, without one only productNameText2 shows, and both hold the
            // brand.
            holder.priceText.setVisibility(StringUtils.isBlank(order.getImageUrl()) ? View.GONE : View.VISIBLE);
            holder.priceText.setText(StringUtils.isBlank(order.getImageUrl()) ? "" : Html.fromHtml(String.format(patStr,
                    order.getImageUrl())));
            holder.productNameText.setVisibility(StringUtils.isBlank(order.getImageUrl()) ? View.GONE : View.VISIBLE);
            holder.productNameText2.setVisibility(StringUtils.isBlank(order.getImageUrl()) ? View.VISIBLE : View.GONE);
            holder.rightButton.setVisibility(View.GONE);
            holder.leftButton.setVisibility(View.VISIBLE);
            // A fresh listener per bind captures the current position, so a recycled row never
            // opens the order it showed before.
            holder.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOrderConfirm(position);
                }
            });
            holder.productImage.setOnClickListener(
                    new ProductClickListener(order));
            return convertView;
        }

        class ProductClickListener implements View.OnClickListener {
            OrderItem order;

            ProductClickListener(OrderItem order) {
                this.order = order;
            }

            /**
             * Opens the order's label as a link; a null order or blank label does nothing, and any
             * exception from opening is swallowed.
             */
            @Override
            public void onClick(View v) {
                try {
                    if (order == null
                            || StringUtils.isBlank(order.getLabel())) {
                        return;
                    }
                    AppUtils.openLink(order.getLabel(), getActivity());
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Hides the order on the server, then drops the row at the position captured when the dialog
     * opened.
     */
    private void cancelOrder(OrderItem order , int position) {
        StoreApi.hideOrder(order.getSku(), new Callback<RawJson>() {
            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onProgress(int index, RawJson rawJson) {
                dismissDialog();
                adapter.removeItem(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete(ApiException error) {
                dismissDialog();
                showToast(error.getMessage());
            }
        });
    }

    /**
     * The order is taken before the dialog shows; isEnabled is checked only after the user
     * confirms, so a disabled order still gets the dialog and then a toast.
     */
    private void confirmDelete(final int position) {
        final OrderItem order = adapter.getItemAt(position);

        DialogHelper.showConfirmDialog(getActivity(), "确定删除订单吗?",
                new AppDialog.ClickListener() {
                    @Override
                    public void onClick2(int which) {
                        if (!order.isEnabled()) {
                            showToast("此状态订单无法删除");
                            return;
                        }
                        cancelOrder(order, position);
					}
				});
	}
}
