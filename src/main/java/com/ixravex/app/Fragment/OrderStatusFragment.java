/*
 * Shows a pull-to-refresh list of orders of one type, loaded 20 at a time from StoreApi.
 * loadOrders fills the shared orders list, and OrderAdapter binds each entry to a row whose
 * buttons, taps and long presses lead to handleAction, deleteOrder and confirmDelete. When an
 * activity started for a result returns, onActivityResult sends the update-order broadcast.
 * updateReceiver hears it and calls onRefresh, so every fragment registered for that action
 * reloads from page 0. resultReceiver, passed to the confirm screens, resets paging the same way.
 * onActivityCreated depends on the views built in onCreateView, because it attaches the adapter
 * and the go button there.
 */
package com.ixravex.app.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.Activity.LogisticActivity;
import com.ixravex.app.Activity.MainFrameActivity;
import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.Activity.OrderConfirmActivity;
import com.ixravex.app.Activity.OrderEvaluteActivity;
import com.ixravex.app.Activity.OrderListActivity;
import com.ixravex.app.Activity.StorePayActivity;
import com.ixravex.app.Activity.WeixinOrderConfirmActivity;
import com.ixravex.app.View.PullListView;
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

/**
 * The pull list calls onRefresh on a pull-down and onLoadMore on a pull-up through this listener
 * interface.
 */
public class OrderStatusFragment extends BaseFragment implements
        me.maxwin.view.IXListViewListener {

    /**
     * Created in onActivityCreated, so it is null until then; network callbacks touch it only
     * after a request made from that point on.
     */
    private OrderAdapter adapter;
    private PullListView listView;
    /**
     * Order type read from the arguments. It is sent to StoreApi.getOrders, added to the analytics
     * page name and, in getView, decides whether status-1 orders show the gift icon.
     */
    private int type;
    /**
     * onLoadMore sets this flag and every callback path clears it, so a second pull-up while a
     * page is still in flight does not start a duplicate request.
     */
    private boolean loading = false;
    /**
     * Cleared when a page returns fewer than 20 items or fails; onLoadMore does nothing while it
     * is false.
     */
    private boolean hasMore = true;
    private LinearLayout hintLayout;
    private final String listTag = "orderlist";
    private TextView goButton;
    /**
     * Zero-based number of the next page to request. loadOrders advances it only after a non-empty
     * result, and onRefresh and resultReceiver set it back to 0.
     */
    private int pageIndex = 0;
    /**
     * Backing list for OrderAdapter. loadOrders clears and appends to it and deleteOrder removes
     * from it; each change is followed by notifyDataSetChanged so the list view stays in step.
     */
    private ArrayList<OrderItem> orders = new ArrayList<OrderItem>();

    /**
     * The Handler binds to the looper of the thread that builds the fragment, so the reload runs
     * there. Any result code triggers the same reset-and-reload as onRefresh.
     */
    private final ResultReceiver resultReceiver = new ResultReceiver(
            new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            pageIndex = 0;
            hasMore = true;
            loading = false;
            loadOrders();
        }
    };

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can arrive after the fragment is detached; returning early avoids
            // touching views whose activity is gone.
            if (getActivity() == null)
                return;
            onRefresh();
        }

    };
    /**
     * Cache key handed to StoreApi.getOrders; onActivityCreated builds it from
     * OrderListActivity.queryRef.
     */
    private String cacheKeyPrefix = "";
    /**
     * While false, getView hides the delete area in every row, leaving the long press as the
     * delete path.
     */
    private boolean showDelete = false;

    /**
     * Storing type in the arguments bundle lets it survive fragment re-creation; onActivityCreated
     * reads it back.
     */
    public static OrderStatusFragment newInstance(int type) {
        OrderStatusFragment f = new OrderStatusFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onActivityCreated; any exception, for example when
        // registration never happened, is swallowed.
        try {
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.order_layout, null);
        listView = (PullListView) v.findViewById(R.id.lv);
        listView.setXListViewListener(this);
        // Pull-up loading stays off until a first page comes back with a full 20 items.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        hintLayout = (LinearLayout) v.findViewById(R.id.hint_layout);
        goButton = (TextView) v.findViewById(R.id.go);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code and result code leads to the same broadcast, which makes all
        // registered fragments, this one included, reload their lists.
        Intent intent = new Intent("com.octinn.updateorder");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Adapter over the fragment's orders list. Rows are recycled through ViewHolder, so every bind
     * must reset each view and listener it touches.
     */
    class OrderAdapter extends BaseAdapter {

        /**
         * Reads the opcode and order that getView stored on the right button under two tag keys
         * and passes them to handleAction.
         */
        private OnClickListener actionListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                int opcode = (Integer) v.getTag(R.id.tag_first);
                OrderItem order = (OrderItem) v.getTag(R.id.tag_second);
                handleAction(opcode, order);
            }
        };

        private OnClickListener logisticListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The left button's plain tag holds the sku, which LogisticActivity receives as
                // orderId.
                String sku = (String) v.getTag();
                Intent intent = new Intent(getActivity(), LogisticActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("orderId", sku);
                startActivity(intent);

            }

        };

        /**
         * Delete handler for the row's delete area. Unlike the long-press path, it asks for no
         * confirmation before deleting.
         */
        class DeleteClickListener implements OnClickListener {

            OrderItem order;
            int position;

            DeleteClickListener(OrderItem order, int position) {
                this.order = order;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Orders whose isEnabled is false only get a message and are never sent to the
                // server.
                if (!order.isEnabled()) {
                    showToast("此状态订单无法删除");
                } else {
                    deleteOrder(order, position);
                }
            }

        }

        /**
         * Row tap opens the order's confirm screen.
         */
        class ItemClickListener implements OnClickListener {

            OrderItem order;

            ItemClickListener(OrderItem order) {
                this.order = order;
            }

            @Override
            public void onClick(View arg0) {
                Intent intent;
                // Status 1 chooses WeixinOrderConfirmActivity; every other status uses
                // OrderConfirmActivity.
                if (order.getStatus() == 1) {
                    intent = new Intent(getActivity(),
                            WeixinOrderConfirmActivity.class);
                } else {
                    intent = new Intent(getActivity(),
                            OrderConfirmActivity.class);
                }
                // Either the receiver or the later onActivityResult broadcast can reload the list
                // after this screen.
                intent.putExtra("receiver", resultReceiver);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("orderId", order.getSku());
                intent.putExtra("cityId", order.getStock());
                startActivityForResult(intent, 1);
            }

        }

        /**
         * Product image tap opens the order's getLabel value as a link; a null order or blank
         * label does nothing.
         */
        class ImageClickListener implements OnClickListener {

            OrderItem order;

            ImageClickListener(OrderItem order) {
                this.order = order;
            }

            @Override
            public void onClick(View arg0) {
                // Any exception from opening the link is ignored, so a bad link does not crash the
                // list.
                try {
                    if (order != null
                            && !StringUtils.isBlank(order.getLabel())) {
                        AppUtils.openLink(order.getLabel(), getActivity());
                    }
                } catch (Exception e) {
                }
            }

        }

        /**
         * Does not notify the list view; the caller must call notifyDataSetChanged afterwards.
         */
        public void removeItem(int position) {
            orders.remove(position);
        }

        public OrderItem getOrder(int position) {
            return orders.get(position);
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
            // The item id is just the position, so ids shift when rows are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            final ViewHolder holder;
            View v;
            // A new row is inflated only when no recycled view is offered; a recycled view carries
            // its ViewHolder as its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                v = getActivity().getLayoutInflater().inflate(
                        R.layout.order_product_row, null);
                holder.productImage = (NetworkImageView) v
                        .findViewById(R.id.producturl);
                holder.statusText = (TextView) v.findViewById(R.id.status);
                holder.orderNumText = (TextView) v.findViewById(R.id.order);
                holder.productNameText = (TextView) v
                        .findViewById(R.id.productname);
                holder.priceText = (TextView) v.findViewById(R.id.productprice);
                holder.leftButton = (TextView) v.findViewById(R.id.btnLeft);
                holder.rightButton = (TextView) v.findViewById(R.id.btnRight);
                holder.giftImage = (ImageView) v
                        .findViewById(R.id.weixinGiftImage);
                holder.expiredText = (TextView) v.findViewById(R.id.expiredHint);
                holder.deleteLayout = (LinearLayout) v.findViewById(R.id.delete);
                holder.topMarginLayout = v.findViewById(R.id.topMaginLayout);
                holder.actionLine = v.findViewById(R.id.actionLine);
                holder.actionLayout = (RelativeLayout) v.findViewById(R.id.actionLayout);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                v = convertView;
            }

            // The extra top margin appears only above the first row.
            holder.topMarginLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            OrderItem order = orders.get(position);

            // For example, status 2 with type 3 shows the ask-gift icon, and status 1 shows the
            // other icon only when type is 0.
            holder.giftImage.setVisibility((order.getStatus() == 1 && type == 0)
                    || order.getStatus() == 2 ? View.VISIBLE : View.GONE);
            holder.giftImage
                    .setImageResource(order.getStatus() == 1 ? R.drawable.icon_weixingift_orderlist
                            : R.drawable.icon_askgift_order);
            // The expiry hint needs both isChecked and a non-zero created time; otherwise it is
            // hidden so a recycled row doesn't keep an old date.
            if (order.isChecked() && order.getCreatedTime() != 0) {
                String s = "有效期至：" + DateUtils.formatDate(order.getCreatedTime());
                holder.expiredText.setText(s);
                holder.expiredText.setVisibility(View.VISIBLE);
            } else {
                holder.expiredText.setVisibility(View.GONE);
            }
            holder.orderNumText.setText("订单号： " + order.getSku());
            // OR-ing with 0xFF000000 forces full alpha, so 0x33AA00 becomes the opaque color
            // 0xFF33AA00.
            holder.statusText.setTextColor(order.getPrice() | 0xFF000000);
            holder.statusText.setText("● " + order.getName());
            ImageHelper.getInstance().display(order.getCategory(),
                    holder.productImage,
                    R.drawable.default_img);
            holder.productNameText.setText(order.getBrand());
            // Two font spans: a dark label and a red amount, where getImageUrl supplies the amount
            // text. Html.fromHtml turns them into styled text.
            String priceText = "<font color=\"#222222\">%s</font><font color=\"#ff2c2c\">%s</font>";
            // Score 5 selects the alternative label; any other score uses the default one.
            String priceIntro = order.getScore() == 5 ? "补款：" : "总计：";
            holder.priceText.setText(Html.fromHtml(String.format(priceText,
                    priceIntro, order.getImageUrl())));
            holder.deleteLayout.setVisibility(showDelete?View.VISIBLE:View.GONE);
            // Listeners are rebuilt on every bind so a recycled row acts on its current order, not
            // the one it showed before.
            holder.deleteLayout.setOnClickListener(new DeleteClickListener(order, position));
            // Score 0 hides the right button. Otherwise it shows getColor as text, and score 8
            // also hides the left one. For example, score 3 with isChecked false shows both
            // buttons, while isChecked true leaves only the right one.
            if (order.getScore() == 0) {
                holder.rightButton.setVisibility(View.GONE);
                holder.leftButton.setVisibility(order.isChecked() ? View.GONE
                        : View.VISIBLE);
            } else {
                holder.rightButton.setVisibility(View.VISIBLE);
                holder.rightButton.setText(order.getColor());
                holder.leftButton.setVisibility(order.getScore() == 8
                        || order.isChecked() ? View.GONE : View.VISIBLE);
            }
            holder.leftButton.setTag(order.getSku());
            // Score doubles as the opcode that actionListener passes to handleAction.
            holder.rightButton
                    .setTag(R.id.tag_first, Integer.valueOf(order.getScore()));
            holder.rightButton.setTag(R.id.tag_second, order);
            holder.productImage.setOnClickListener(new ImageClickListener(order));
            holder.leftButton.setOnClickListener(logisticListener);
            holder.rightButton.setOnClickListener(actionListener);
            // The separator line and button bar collapse only when both buttons are hidden.
            holder.actionLine.setVisibility(holder.leftButton.getVisibility() == View.VISIBLE||
                    holder.rightButton.getVisibility() == View.VISIBLE?View.VISIBLE:View.GONE);
            holder.actionLayout.setVisibility(holder.leftButton.getVisibility() == View.VISIBLE||
                    holder.rightButton.getVisibility() == View.VISIBLE?View.VISIBLE:View.GONE);
            v.setOnClickListener(new ItemClickListener(order));
            v.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    confirmDelete(position);
                    return true;
                }

            });
            return v;
        }
    }

    /**
     * Used after a confirmed receipt; it carries the same extras as handleAction's opcode 4, and
     * request code 3 brings it back through onActivityResult.
     */
    public void openEvaluate(String pid, OrderItem order) {
        Intent intent = new Intent(getActivity(), OrderEvaluteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("orderId", pid);
        intent.putExtra("itemId", order.getLevel());
        intent.putExtra("name", order.getBrand());
        intent.putExtra("desc", order.getNote());
        intent.putExtra("image", order.getCategory());
        intent.putExtra("cityId", order.getStock());
        startActivityForResult(intent, 3);
    }

    /**
     * Clears loading even if a request is still in flight, then fetches page 0; that result
     * replaces the list rather than adding to it.
     */
    @Override
    public void onRefresh() {
        loading = false;
        hasMore = true;
        pageIndex = 0;
        loadOrders();
    }

    @Override
    public void onLoadMore() {
        // Guards against repeat pull-ups: one request at a time, and none after the last page.
        if (!loading && hasMore) {
            loading = true;
            loadOrders();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Registration is wrapped the same way as the unregistration in onDestroy.
            getActivity().registerReceiver(updateReceiver,
                    new IntentFilter("com.octinn.updateorder"));
        } catch (Exception e) {
        }
        type = getArguments().getInt("type");
        cacheKeyPrefix = OrderListActivity.queryRef;
        // For example, queryRef "abc" gives "abc...orderlist", and a blank queryRef gives
        // "orderlist".
        cacheKeyPrefix = StringUtils.isNotBlank(cacheKeyPrefix) ? cacheKeyPrefix
                + "...orderlist" : "orderlist";
        adapter = new OrderAdapter();
        listView.setAdapter(adapter);
        listView.setDividerHeight(AppUtils.dpToPx(getActivity(), 10));
        // The go button returns to MainFrameActivity at position 0. CLEAR_TOP with SINGLE_TOP
        // reuses an existing instance in the task instead of stacking a new one.
        goButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("position", 0);
                intent.setClass(getActivity(), MainFrameActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // With no network, the first page is not requested and only a message is shown; a later
        // pull-down can still call onRefresh.
        if (StoreApi.isNetworkAvailable(MyApplication.getInstance()
                .getApplicationContext())) {
            loadOrders();
        } else {
            showToast("网络连接失败，请检查网络设置");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page names join listTag and type, for example "orderlist2" for type 2; onPause ends the
        // same name.
        Analytics.onPageStart(listTag+type);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(listTag+type);
    }

    /**
     * Requests page pageIndex with page size 20. On success it either replaces the list (page 0)
     * or appends to it, then moves pageIndex to the following page.
     */
    private void loadOrders() {
        // The callback uses the page that was requested, so an onRefresh between request and reply
        // cannot make it clear or append the wrong page.
        final int requestedPage = pageIndex;
        StoreApi.getOrders(pageIndex, type, 20, cacheKeyPrefix,
                new Callback<Order>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int percent, Order result) {
                        // Results that arrive after detach are dropped before any view is touched.
                        if (getActivity() == null)
                            return;
                        listView.stopLoadMore();
                        listView.stopRefresh();
                        loading = false;
                        // A null or empty page ends paging. The list is swapped for the hint
                        // layout only when nothing has been loaded yet.
                        if (result == null || result.getItems().size() == 0) {
                            hasMore = false;
                            if (pageIndex == 0) {
                                listView.setVisibility(View.GONE);
                                hintLayout.setVisibility(View.VISIBLE);
                            }
                            listView.setPullLoadEnable(false);
                            return;
                        }
                        // Only a first-page result clears old rows, so a refresh replaces the list
                        // while later pages add to it.
                        if (requestedPage == 0) {
                            orders.clear();
                        }
                        pageIndex = requestedPage + 1;
                        orders.addAll(result.getItems());
                        adapter.notifyDataSetChanged();
                        hintLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // With 20 as the page size, a page of 20 enables another pull-up, while a
                        // page of 7 is treated as the last one.
                        hasMore = result.getItems().size() >= 20;
                        listView.setPullLoadEnable(hasMore);
                    }

                    @Override
                    public void onComplete(ApiException e) {
                        // Stops paging and clears the loading flag so the pull list is not left
                        // spinning.
                        hasMore = false;
                        loading = false;
                        showToast(e.getMessage());
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }

                });
    }

    /**
     * Dispatches a right-button opcode; an opcode with no case here does nothing.
     */
    private void handleAction(int opcode, OrderItem order) {
        final String sku = order.getSku();
        final OrderItem item = order;
        int itemId = order.getLevel();
        switch (opcode) {
            // The cancel request is sent only after the user confirms the dialog.
            case 1: { // cancel order
                DialogHelper.showMessageDialog(getActivity(), "确定要取消吗？", "确定",
                        new AppDialog.ClickListener() {

                            @Override
                            public void onClick2(int index) {
                                cancelOrder(sku);
                            }
                        });
                break;
            }
            // Request code 2 sends the result back through onActivityResult, which triggers the
            // list-wide reload.
            case 2: { // pay
                Intent intent = new Intent(getActivity(), StorePayActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("orderId", sku);
                intent.putExtra("weixinOrder", item.isChecked());
                intent.putExtra("name", item.getBrand());
                intent.putExtra("price", item.getImageUrl());
                startActivityForResult(intent, 2);
                break;
            }
            // Confirmation leads to confirmReceive, which on success also opens the evaluation
            // screen.
            case 3: { // confirm receipt
                DialogHelper.showConfirmDialog(getActivity(), "是否确认收货?",
                        new AppDialog.ClickListener() {

                            @Override
                            public void onClick2(int index) {
                                confirmReceive(sku, item);
                            }
                        });
                break;
            }
            // Request code 3 sends the result back through onActivityResult, which triggers the
            // list-wide reload.
            case 4: { // write evaluation
                Intent intent = new Intent(getActivity(),
                        OrderEvaluteActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("orderId", sku);
                intent.putExtra("itemId", itemId);
                intent.putExtra("desc", order.getNote());
                intent.putExtra("name", order.getBrand());
                intent.putExtra("image", order.getCategory());
                intent.putExtra("cityId", order.getStock());
                startActivityForResult(intent, 3);
                break;
            }
            // Unlike opcode 2, only the order id is passed to the pay screen.
            case 5: { // pay, order id only
                Intent intent = new Intent(getActivity(), StorePayActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("orderId", sku);
                startActivityForResult(intent, 2);
                break;
            }
            // Started without a request code, so returning from it does not trigger
            // onActivityResult or the reload broadcast.
            case 6: { // update evaluation
                Intent intent = new Intent(getActivity(),
                        OrderEvaluteActivity.class);
                intent.putExtra("update", true);
                intent.putExtra("orderId", sku);
                intent.putExtra("itemId", itemId);
                intent.putExtra("desc", order.getNote());
                intent.putExtra("name", order.getBrand());
                intent.putExtra("image", order.getCategory());
                startActivity(intent);
                break;
            }
            // Started without a request code or receiver, so nothing here reloads the list when it
            // closes.
            case 7: {
                Intent intent = new Intent(getActivity(), OrderConfirmActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("orderId", order.getSku());
                intent.putExtra("cityId", order.getStock());
                startActivity(intent);
                break;
            }
            // Same target choice as a row tap but started without a request code; only
            // resultReceiver can reload the list afterwards.
            case 8: {
                Intent intent;
                if (order.getStatus() == 1) {
                    intent = new Intent(getActivity(),
                            WeixinOrderConfirmActivity.class);
                } else {
                    intent = new Intent(getActivity(),
                            OrderConfirmActivity.class);
                }
                intent.putExtra("receiver", resultReceiver);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("orderId", order.getSku());
                intent.putExtra("cityId", order.getStock());
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * On success the row holding the order with the same sku is removed locally, without
     * reloading from the server.
     */
    private void deleteOrder(OrderItem order, final int position) {
        StoreApi.hideOrder(order.getSku(), new Callback<RawJson>() {

            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onProgress(int percent, RawJson result) {
                dismissDialog();
                // Matching on sku means the order is found by identity even if rows moved since
                // binding; only the first match is removed.
                for (int i = 0; i < orders.size(); i++) {
                    if (order.getSku().equals(orders.get(i).getSku())) {
                        adapter.removeItem(i);
                        break;
                    }
                }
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
     * Long-press path: asks for confirmation first, and checks isEnabled only once the user
     * agrees.
     */
    private void confirmDelete(final int position) {
        OrderItem order = adapter.getOrder(position);
        DialogHelper.showConfirmDialog(getActivity(), "确定删除订单吗?",
                new AppDialog.ClickListener() {

                    @Override
                    public void onClick2(int index) {
                        if (!order.isEnabled()) {
                            showToast("此状态订单无法删除");
                        } else {
                            deleteOrder(order, position);

                        }
                    }

                });
    }

    /**
     * On success the whole list reloads from page 0 to show the cancelled state.
     */
    private void cancelOrder(String sku) {
        StoreApi.cancelOrder(sku, new Callback<RawJson>() {

            @Override
            public void onStart() {
                showLoading("取消订单...");
            }

            @Override
            public void onProgress(int percent, RawJson result) {
                dismissDialog();
                showToast("取消订单成功");
                onRefresh();
            }

            @Override
            public void onComplete(ApiException e) {
                dismissDialog();
                showToast(e.getMessage());
            }

        });
    }

    /**
     * On success the evaluation screen is opened with the order's details, and the list reloads
     * from page 0 underneath it.
     */
    private void confirmReceive(String sku, final OrderItem order) {
        StoreApi.confirmReceipt(sku, new Callback<RawJson>() {

            @Override
            public void onStart() {
                showLoading("确认收货...");
            }

            @Override
            public void onProgress(int percent, RawJson result) {
                dismissDialog();
                showToast("订单已确认");
                openEvaluate(sku, order);
                onRefresh();
            }

            @Override
            public void onComplete(ApiException e) {
                dismissDialog();
                showToast(e.getMessage());
            }

        });
    }

    /**
     * Caches the row's child views so getView avoids findViewById on recycled rows.
     */
    class ViewHolder {
        NetworkImageView productImage;
        TextView statusText;
        TextView orderNumText;
        
        TextView productNameText;
        TextView priceText;
        TextView leftButton;
        TextView rightButton;
        ImageView giftImage;
        TextView expiredText;
        LinearLayout deleteLayout;
        View topMarginLayout;
        RelativeLayout actionLayout;
        View actionLine;
    }
}
