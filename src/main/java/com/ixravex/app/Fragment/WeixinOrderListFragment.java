/*
 * Shows a paged list of orders from StoreApi.getWxOrders and lets the user act on each row.
 * loadOrders fetches page 0 and replaces the adapter's list, while the scroll listener fetches
 * pageIndex + 1 and appends, guarded by loadingMore and hasMore. Row buttons go through
 * actionClickListener into handleOrderAction, which opens payment, confirmation or evaluation
 * screens or runs cancel and confirm-receipt requests. The needRefresh flag is shared state:
 * actions that may change an order set it, and onResume reloads page 0 only while it is set and
 * the network is available.
 */
package com.ixravex.app.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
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

import com.ixravex.app.R;
import com.ixravex.app.Activity.LogisticActivity;
import com.ixravex.app.Activity.MainFrameActivity;
import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.Activity.OrderConfirmActivity;
import com.ixravex.app.Activity.OrderEvaluteActivity;
import com.ixravex.app.Activity.OrderListActivity;
import com.ixravex.app.Activity.StorePayActivity;
import com.ixravex.app.Activity.WeixinOrderConfirmActivity;
import com.ixravex.app.image.ImageHelper;
import com.ixravex.app.model.Order;
import com.ixravex.app.model.OrderItem;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.DateUtils;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.StringUtils;

import java.util.ArrayList;

public class WeixinOrderListFragment extends BaseFragment {
    /**
     * Suffix always present in the orderType request key; onActivityCreated either uses it alone
     * or appends it after OrderListActivity.queryRef.
     */
    private final String defaultOrderType = "orderlist";

    private View rootView;
    private ListView listView;
    private OrderAdapter adapter;
    private String orderType;
    private LinearLayout emptyView;
    /**
     * Set by onCreateView, the result receiver, launched actions and successful cancel or confirm
     * requests; cleared only when loadOrders succeeds, so a failed reload is retried on the next
     * onResume.
     */
    private boolean needRefresh;
    /**
     * Index of the last page loaded; reset to 0 by loadOrders and incremented by the scroll loader
     * when a page body arrives.
     */
    private int pageIndex;

    /**
     * Whether the scroll listener may request another page; false after an empty page or any
     * failed load.
     */
    private boolean hasMore = false;

    /**
     * Set while a next-page request is in flight so the many onScroll events fired during a scroll
     * do not start duplicate requests.
     */
    private boolean loadingMore = false;
    /**
     * Passed to the confirmation screens opened by a row click; any result sent back only marks
     * the list for reload on the next onResume. The no-argument Handler binds delivery to the
     * looper of the thread that constructs the fragment.
     */
    private final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            needRefresh = true;
        }
    };

    /**
     * Dispatches a row's action code, the getScore() value stored in the right button's tag. Codes
     * 2, 4 and 5 leave the switch to start their screen and set needRefresh; 6, 7 and 8 start
     * their screen and return; 1 and 3 ask for confirmation first and then call cancelOrder or
     * confirmReceipt; other codes do nothing.
     */
    private void handleOrderAction(int type, OrderItem order) {
        final String orderId = order.getSku();
        Intent intent;
        // The getLevel() value is sent as the itemId extra in both evaluation cases, 4 and 6.
        int cityId = order.getLevel();
        switch (type) {
            case 2:
                intent = new Intent(getActivity(), StorePayActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("orderId", orderId);
                // Unlike code 5, code 2 also passes the checked flag, the brand and the
                // getImageUrl() value as price.
                intent.putExtra("weixinOrder", order.isChecked());
                intent.putExtra("name", order.getBrand());
                intent.putExtra("price", order.getImageUrl());
                break;
            case 7:
            // No receiver extra is passed here, unlike a row click, so returning from these
            // screens does not mark the list for reload.
            case 8:
                if (type == 7) {
                    intent = new Intent(getActivity(), OrderConfirmActivity.class);
                } else {
                    intent = new Intent(getActivity(), WeixinOrderConfirmActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("orderId", order.getSku());
                startActivity(intent);
                return;
            case 3:
                // orderId is final so the listener can use it later; the request runs only when
                // the dialog reports onClick2.
                DialogHelper.showConfirmDialog(getActivity(), "是否确认收货?", new AppDialog.ClickListener() {
                    @Override
                    public void onClick2(int which) {
                        confirmReceipt(orderId);
                    }
                });
                return;
            case 4:
                intent = new Intent(getActivity(), OrderEvaluteActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("orderId", orderId);
                intent.putExtra("itemId", cityId);

                intent.putExtra("desc", order.getNote());
                intent.putExtra("name", order.getBrand());
                intent.putExtra("image", order.getCategory());
                // Only the create case sends getStock() as cityId; case 6 omits it and sets update
                // instead.
                intent.putExtra("cityId", order.getStock());
                break;
            case 5:
                intent = new Intent(getActivity(), StorePayActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("orderId", orderId);

                break;
            case 6:
                intent = new Intent(getActivity(), OrderEvaluteActivity.class);
                intent.putExtra("update", true);

                intent.putExtra("orderId", orderId);
                intent.putExtra("itemId", cityId);

                intent.putExtra("desc", order.getNote());
                intent.putExtra("name", order.getBrand());
                intent.putExtra("image", order.getCategory());
                // updating an evaluation does not mark the list for refresh
                startActivity(intent);
                return;
            case 1:
                DialogHelper.showMessageDialog(getActivity(), "确定要取消吗？", "确定", new AppDialog.ClickListener() {
                    @Override
                    public void onClick2(int which) {
                        cancelOrder(orderId);
                    }
                });
                return;
            default:
                return;
        }

        // Reached only by cases 2, 4 and 5; setting needRefresh makes onResume reload page 0 when
        // the user comes back.
        startActivity(intent);
        needRefresh = true;

    }

    /**
     * Hides the order on the server and, on success, removes the row at the position captured when
     * the long-press dialog opened. removeOrder does not notify, so notifyDataSetChanged here
     * redraws the list.
     */
    private void deleteOrder(final OrderItem item, final int position) {

        StoreApi.hideOrder(item.getSku(), new Callback<RawJson>() {

            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onProgress(int count, RawJson json) {
                dismissDialog();
                adapter.removeOrder(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete(ApiException e) {
                dismissDialog();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Creates the fragment with no arguments; its order type is read later from
     * OrderListActivity.queryRef.
     */
    public static WeixinOrderListFragment newInstance() {
        WeixinOrderListFragment fragment = new WeixinOrderListFragment();

        return fragment;
    }

    /**
     * Loads a first page and replaces the list rather than appending. On success pageIndex is
     * reset to 0, so the scroll loader's next request is page 1; every call site here passes 0.
     */
    private void loadOrders(int pageNumber) {
        StoreApi.getWxOrders(pageNumber, 0, 8, orderType, new Callback<Order>() {
            @Override
            public void onStart() {
                showLoading("正在加载...");
            }

            @Override
            public void onProgress(int count, Order order) {
                dismissDialog();
                // A non-blank order id from the response is stored in the static
                // OrderListActivity.editUrl, which is shared beyond this fragment.
                if (order != null) {
                    if (StringUtils.isNotBlank(order.getOrderId())) {
                        OrderListActivity.editUrl = order.getOrderId();
                    }
                }
                // An empty page shows emptyView and clears an existing adapter; the adapter is
                // created lazily on the first non-empty page, and only while the fragment is
                // attached to an activity.
                if (order.getItems().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        adapter.setOrders(new ArrayList<OrderItem>());
                    }
                } else if (getActivity() != null) {
                    emptyView.setVisibility(View.GONE);
                    if (adapter == null) {
                        adapter = new OrderAdapter();
                        listView.setAdapter(adapter);
                    }

                    adapter.setOrders(order.getItems());
                    adapter.notifyDataSetChanged();
                    // Jumps back to the top because the list now holds only the first page.
                    listView.setSelection(0);
                }
                // Reports the response's order id to the optional OrderCallback after every
                // successful load, empty or not.
                if (callback != null) {
                    callback.onResult(order.getOrderId());
                }
                pageIndex = 0;
                // Any non-empty first page lets the scroll loader try the next one; an empty page
                // stops paging.
                hasMore = order.getItems().size() == 0 ? false : true;
                needRefresh = false;
            }

            @Override
            public void onComplete(ApiException e) {
                dismissDialog();
                hasMore = false;
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Looks up the row before showing the dialog, so item and position are fixed at long-press
     * time. Items whose isEnabled() is false are refused with a toast instead of calling
     * deleteOrder.
     */
    private void confirmDelete(int index) {
        final OrderItem item = adapter.getOrder(index);
        final int position = index;
        DialogHelper.showConfirmDialog(getActivity(), "确定删除订单吗?", new AppDialog.ClickListener() {
            @Override
            public void onClick2(int which) {
                if (!item.isEnabled()) {
                    showToast("此状态订单无法删除");
                } else {
                    deleteOrder(item, position);
                }
            }
        });
    }

    /**
     * Marks the order as received on the server; on success it reloads the first page so the row's
     * status and buttons reflect the change.
     */
    private void confirmReceipt(final String orderId) {
        StoreApi.confirmReceipt(orderId, new Callback<RawJson>() {
            @Override
            public void onStart() {
                showLoading("确认收货...");
            }

            @Override
            public void onProgress(int count, RawJson json) {
                dismissDialog();
                showToast("订单已确认");
                needRefresh = true;
                // Reloads page 0 directly. needRefresh stays set until the reload succeeds.
                loadOrders(0);
            }

            @Override
            public void onComplete(ApiException e) {
                dismissDialog();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Cancels the order on the server and, like confirmReceipt, sets needRefresh and reloads page
     * 0 on success, so a failed reload is retried on the next onResume.
     */
    private void cancelOrder(final String orderId) {
        StoreApi.cancelOrder(orderId, new Callback<RawJson>() {
            @Override
            public void onStart() {
                showLoading("取消订单...");
            }

            @Override
            public void onProgress(int count, RawJson json) {
                dismissDialog();
                showToast("取消订单成功");
                needRefresh = true;
                loadOrders(0);
            }

            @Override
            public void onComplete(ApiException e) {
                dismissDialog();
                showToast(e.getMessage());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // List listeners and the order type are set up later, in onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_weixin_order_send_list, container, false);

        listView = (ListView) rootView.findViewById(R.id.list);


        emptyView = (LinearLayout) rootView.findViewById(R.id.emptyView);
        // FLAG_ACTIVITY_SINGLE_TOP lets an existing MainFrameActivity at the top of the stack
        // receive the intent instead of a new instance being created.
        rootView.findViewById(R.id.goShop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainFrameActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // Forces the first onResume after a new view to load page 0.
        needRefresh = true;
        return rootView;
    }

    /**
     * Told the order id after each successful loadOrders; invoked only when non-null.
     */
    private OrderCallback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        this.orderType = OrderListActivity.queryRef;
        // Builds the request key: with queryRef "paid" the type becomes "paid...orderlist", and
        // with a blank queryRef it is just "orderlist".
        this.orderType = StringUtils.isNotBlank(orderType) ? orderType + "..." + defaultOrderType : defaultOrderType;

        // The divider is given in dp and converted to pixels for this screen's density.
        listView.setDividerHeight(AppUtils.dpToPx(getActivity(), 16.0F));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderItem order = adapter.getOrder(position);
                Intent intent;
                // Checked orders open WeixinOrderConfirmActivity and others OrderConfirmActivity;
                // both receive resultReceiver so a result marks the list for reload.
                if (order.isChecked()) {
                    intent = new Intent(getActivity(), WeixinOrderConfirmActivity.class);
                } else {
                    intent = new Intent(getActivity(), OrderConfirmActivity.class);
                }
                intent.putExtra("receiver", resultReceiver);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("orderId", order.getSku());
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press so no item click follows it.
                confirmDelete(position);
                return true;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstItem, int visibleItemCount, int totalItem) {
                // load the next page once the list is scrolled to its end
                if (firstItem + visibleItemCount + 1 >= totalItem && !loadingMore && hasMore) {
                    loadingMore = true;
                    StoreApi.getWxOrders(pageIndex + 1, 0, 8, orderType, new Callback<Order>() {
                        @Override
                        public void onStart() {
                            showLoading("正在加载...");
                        }

                        @Override
                        public void onProgress(int count, Order order) {
                            dismissDialog();
                            loadingMore = false;
                            // A null body leaves pageIndex and hasMore unchanged, so the next
                            // scroll to the end requests the same page again.
                            if (order != null && order.getItems() != null) {
                                pageIndex++;

                                // An empty page ends paging; a non-empty one is added after the
                                // rows already shown.
                                if (order.getItems().size() == 0) {
                                    hasMore = false;


                                } else {
                                    hasMore = order.getItems().size() == 0 ? false : true;
                                    adapter.appendOrders(order.getItems());

                                    adapter.notifyDataSetChanged();

                                }
                            } else {
                                showToast("出了点错，请重试。");
                            }
                        }

                        @Override
                        public void onComplete(ApiException e) {
                            dismissDialog();
                            // A failed page clears hasMore, so paging stays stopped until
                            // loadOrders succeeds and sets it again.
                            loadingMore = false;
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
        Context appContext = MyApplication.getInstance().getApplicationContext();
        if (StoreApi.isNetworkAvailable(appContext)) {
            if (needRefresh)
                loadOrders(0);
        } else {
            showToast("网络连接失败，请检查网络设置");

        }
        com.analytics.agent.Analytics.onPageStart("weixinOrderSendList");

    }

    @Override
    public void onPause() {
        super.onPause();
        com.analytics.agent.Analytics.onPageEnd("weixinOrderSendList");
    }

    /**
     * Receives the order id from each successful first-page load.
     */
    public interface OrderCallback {
        void onResult(String orderId);
    }

    /**
     * Holds the rows shown by the list and binds each to order_product_row, recycling views
     * through ViewHolder. Rows carry their data in view tags, which the shared click listeners
     * read back.
     */
    class OrderAdapter extends BaseAdapter {

        private ArrayList<OrderItem> orders = new ArrayList<OrderItem>();
        private View.OnClickListener logisticClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left button's plain tag holds the row's getSku() value, set in getView.
                String orderId = (String) v.getTag();
                Intent intent = new Intent(getActivity(), LogisticActivity.class);

                intent.putExtra("orderId", orderId);
                startActivity(intent);
            }
        };
        private View.OnClickListener actionClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both tags are set on the right button in getView: tag_first holds the getScore()
                // action code and tag_second the OrderItem.
                int type = (Integer) v.getTag(R.id.tag_first);
                OrderItem order = (OrderItem) v.getTag(R.id.tag_second);
                handleOrderAction(type, order);
            }
        };

        /**
         * Does not notify; callers call notifyDataSetChanged afterwards.
         */
        public void removeOrder(int index) {
            orders.remove(index);
        }

        /**
         * Notifies itself, so the list redraws with the new rows at the end.
         */
        public void appendOrders(ArrayList<OrderItem> list) {
            orders.addAll(list);
            this.notifyDataSetChanged();
        }

        public OrderItem getOrder(int index) {
            return orders.get(index);
        }

        /**
         * Keeps the given list itself rather than a copy, so later appendOrders and removeOrder
         * calls change that list.
         */
        public void setOrders(ArrayList<OrderItem> newOrders) {
            this.orders = newOrders;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return getOrder(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when rows are removed.
            return position;
        }

        /**
         * Every visibility and text is set on each call because a recycled view still shows the
         * previous row's state.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.order_product_row, null);
                viewHolder.productImage = (ImageView) convertView.findViewById(R.id.producturl);
                viewHolder.statusText = (TextView) convertView.findViewById(R.id.status);
                viewHolder.orderNumberText = (TextView) convertView.findViewById(R.id.order);
                viewHolder.productNameText = (TextView) convertView.findViewById(R.id.productname);
                viewHolder.productPriceText = (TextView) convertView.findViewById(R.id.productprice);
                viewHolder.leftButton = (TextView) convertView.findViewById(R.id.btnLeft);
                viewHolder.rightButton = (TextView) convertView.findViewById(R.id.btnRight);
                viewHolder.giftImage = (ImageView) convertView.findViewById(R.id.weixinGiftImage);
                viewHolder.expiredHintText = (TextView) convertView.findViewById(R.id.expiredHint);
                viewHolder.topMarginView = convertView.findViewById(R.id.topMaginLayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Only the first row shows the top margin view.
            viewHolder.topMarginView.setVisibility(i == 0 ? View.VISIBLE : View.GONE);

            OrderItem item = orders.get(i);

            // The gift image stays hidden for every row.
            viewHolder.giftImage.setVisibility(View.GONE);
            // The validity date shows only for checked orders with a nonzero getCreatedTime(),
            // formatted by DateUtils.
            if (item.isChecked() && item.getCreatedTime() != 0) {
                String expireText = "有效期至：" + DateUtils.formatDate(item.getCreatedTime());

                viewHolder.expiredHintText.setText(expireText);
                viewHolder.expiredHintText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.expiredHintText.setVisibility(View.GONE);
            }
            viewHolder.orderNumberText.setText("订单号： " + item.getSku());
            // ORing in 0xFF000000 makes the getPrice() color fully opaque: 0x2C2C2C becomes
            // 0xFF2C2C2C, where an alpha byte of zero would draw nothing.
            viewHolder.statusText.setTextColor(0xFF000000 | item.getPrice());
            String status = "● " + item.getName();
            viewHolder.statusText.setText(status);
            ImageHelper.getInstance().display(item.getCategory(), viewHolder.productImage);

            viewHolder.productNameText.setText(item.getBrand());
            // Action code 5 selects the first label and any other code the second.
            String productPriceString = item.getScore() == 5 ? "补款：" : "总计：";
            String productPriceFormat = "<font color=\"#222222\">" + productPriceString + "</font><font color=\"#ff2c2c\">%s</font>";
            // getImageUrl() fills the %s, so a value of "99.00" renders the label in dark grey
            // followed by 99.00 in red.
            viewHolder.productPriceText.setText(Html.fromHtml(String.format(productPriceFormat, item.getImageUrl())));


            // Code 0 hides the right button and shows the logistics button unless the order is
            // checked; any other code shows its getColor() text on the right button and hides
            // logistics for code 8 or checked orders.
            if (item.getScore() == 0) {
                viewHolder.rightButton.setVisibility(View.GONE);

                viewHolder.leftButton.setVisibility(item.isChecked() ? View.GONE : View.VISIBLE);
            } else {
                viewHolder.rightButton.setVisibility(View.VISIBLE);
                viewHolder.rightButton.setText(item.getColor());

                viewHolder.leftButton.setVisibility((item.getScore() == 8 || item.isChecked()) ? View.GONE : View.VISIBLE);
            }
            viewHolder.leftButton.setTag(item.getSku());
            viewHolder.rightButton.setTag(R.id.tag_first, item.getScore());
            viewHolder.rightButton.setTag(R.id.tag_second, item);

            // A new listener is made per bind so it holds this row's item even when the view is
            // recycled.
            viewHolder.productImage.setOnClickListener(new ProductImageClickListener(item));
            viewHolder.leftButton.setOnClickListener(logisticClickListener);
            viewHolder.rightButton.setOnClickListener(actionClickListener);
            return convertView;
        }


        /**
         * Opens the item's getLabel() link through AppUtils.openLink when it is not blank;
         * exceptions while opening are caught inside onClick.
         */
        class ProductImageClickListener implements View.OnClickListener {
            OrderItem order;

            ProductImageClickListener(OrderItem order) {
                this.order = order;
            }

            @Override
            public void onClick(View v) {
                try {
                    if (order != null && !StringUtils.isBlank(order.getLabel()))
                        AppUtils.openLink(order.getLabel(), getActivity());
                } catch (
                        Exception e) {
                }
            }
        }
    }


    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView productImage;
        TextView statusText;
        TextView orderNumberText;
        TextView productNameText;
        TextView productPriceText;
        TextView leftButton;
        TextView rightButton;
        ImageView giftImage;
        TextView expiredHintText;
        View topMarginView;
    }


}
