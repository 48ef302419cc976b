/*
 * Shows a paged list of coupon SKUs fetched from StoreApi in pages of 8. onActivityCreated reads
 * the type argument, sets the category and attaches the adapter and a scroll listener. Each
 * onResume reloads page 0 through loadPage, which replaces the rows. Scrolling near the bottom
 * requests page + 1 and appends it. Both paths share page, hasMore and loadingMore. Each row is
 * styled by the coupon's use status, and its button opens the coupon's link.
 */
package com.ixravex.app.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.Activity.CouponsActivity;
import com.ixravex.app.Activity.MainFrameActivity;
import com.ixravex.app.model.Sku;
import com.ixravex.app.model.SkuList;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.CosineInterpolator;
import com.ixravex.app.util.StringUtils;

import java.util.ArrayList;

public class CouponFragment extends Fragment {
    private View rootView;
    private ListView listView;
    /**
     * Index of the last page loaded. loadPage resets it to 0, and the scroll path advances it only
     * after a non-empty reply.
     */
    private int page;
    /**
     * Read from the fragment arguments. It is passed to every getCoupons call and is part of the
     * analytics page name.
     */
    private int type;
    /**
     * Overwritten in onActivityCreated, so requests made after that use the derived category, not
     * this initial value.
     */
    private String category = "coupon";
    private CouponAdapter adapter;
    private TextView emptyView;
    private ImageView progressView;
    /**
     * Set while a next-page request is in flight, so repeated onScroll callbacks don't start a
     * second request. Both callbacks clear it.
     */
    private boolean loadingMore = false;
    /**
     * Gates the scroll listener. It goes false on an empty or short page and on every onComplete.
     */
    private boolean hasMore = true;

    private final String listName = "coupons";

    // newInstance constructor for creating fragment with arguments
    public static CouponFragment newInstance(int type) {
        // The type is stored in the arguments Bundle and read back in onActivityCreated. Without
        // these arguments that read would fail.
        CouponFragment fragment = new CouponFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.coupon_layout, null);
        listView = (ListView) rootView.findViewById(R.id.lv);
        progressView = (ImageView) rootView.findViewById(R.id.progress);
        emptyView = (TextView) rootView.findViewById(R.id.no);
        return rootView;
    }

    /**
     * Appends only when the adapter exists, then jumps toward the end of the list and hides the
     * empty view.
     */
    public void setCoupons(ArrayList<Sku> list) {
        if (adapter != null) {
            adapter.appendData(list);
            adapter.notifyDataSetChanged();
            listView.setSelection(adapter.getCount());
            emptyView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (getActivity() == null || progressView == null) {
            return;
        }
        // Clears any running animation first, so a second call restarts the spinner rather than
        // stacking another.
        hideLoading();
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_anim);
        anim.setInterpolator(new CosineInterpolator(1));
        progressView.startAnimation(anim);
    }
    protected void hideLoading() {
        if (progressView != null) {
            progressView.clearAnimation();
        }
    }

    /**
     * Requests page nPage with 8 rows. The callbacks drive the spinner, the empty view and the
     * adapter.
     */
    public void loadPage(final int nPage) {
        StoreApi.getCoupons(nPage, 8, type, category, new Callback<SkuList>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onProgress(int i, SkuList coupons) {
                hideLoading();
                if (coupons != null && coupons.getSkus() != null
                        && getActivity() != null && !getActivity().isFinishing()) {
                    // An empty reply swaps in a fresh empty list, so earlier rows disappear, and
                    // the empty view is shown.
                    if(coupons.getSkus().size() == 0){
                        if(adapter != null) {
                            adapter.setData(new ArrayList<Sku>());
                        }
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                        if(adapter == null) {
                            adapter = new CouponAdapter();
                        }
                        // The adapter keeps the passed list itself, not a copy, so later
                        // appendData calls grow that same list.
                        adapter.setData(coupons.getSkus());
                        listView.setSelection(0);
                    }
                    // Resets page to 0 after any usable reply, so the next scroll request asks for
                    // page 1.
                    page = 0;
                    // Any non-empty first page keeps paging on, even one shorter than 8. For
                    // example, 5 rows gives hasMore true, while the scroll path would stop at 5.
                    hasMore = coupons.getSkus().size() != 0;
                }
            }

            @Override
            public void onComplete(ApiException error) {
                // Runs with or without an error and stops further paging in either case.
                hideLoading();
                hasMore = false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a blank redirect URL the category is "coupons". Otherwise it is
        // "coupon...coupons".
        category = StringUtils.isBlank(CouponsActivity.redirectUrl) ? "coupons" : "coupon" + "..." +
                "coupons";
        Bundle bundle = this.getArguments();
        // Bundle.getInt returns 0 if "type" is absent.
        type = bundle.getInt("type");
        // A new adapter is made each time the activity is created, replacing any earlier one.
        adapter = new CouponAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when at most one row lies below the visible ones. With 8 rows, first
                // visible 3 and 4 visible, 3 + 4 + 1 = 8.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount + 1 >= totalItemCount && !loadingMore && hasMore) {//到底
                    // Set before the request so further scroll events are ignored until a callback
                    // clears it.
                    loadingMore = true;
                    StoreApi.getCoupons(page + 1, 8, type, category,
                            new Callback<SkuList>() {
                                @Override
                                public void onStart() {
                                    showLoading();
                                }

                                @Override
                                public void onProgress(int i, SkuList coupons) {
                                    hideLoading();
                                    // Cleared first so the next scroll can trigger a request
                                    // regardless of the reply's content.
                                    loadingMore = false;
                                    // A null reply leaves page and hasMore unchanged, so a later
                                    // scroll asks for the same page again.
                                    if (coupons != null && coupons.getSkus() != null) {
                                        if (coupons.getSkus().size() == 0) {
                                            hasMore = false;
                                        } else {
                                            // page advances only on a non-empty reply. A full page
                                            // of 8 keeps hasMore true, while 3 rows sets it false
                                            // and ends paging.
                                            page++;
                                            hasMore = coupons.getSkus().size() >= 8;
                                            adapter.appendData(coupons.getSkus());
                                        }
                                    }
                                }

                                @Override
                                public void onComplete(ApiException error) {
                                    hideLoading();
                                    hasMore = false;
                                    loadingMore = false;
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 0 on every resume, replacing the current rows. With type 2 the
        // analytics name is "couponFragment2", matched by onPageEnd in onPause.
        loadPage(0);
        Analytics.onPageStart("couponFragment" + type);
    }
    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("couponFragment" + type);
    }
    class CouponAdapter extends BaseAdapter {
        /**
         * Backs every row. setData replaces it and appendData grows it in place; both notify the
         * list.
         */
        ArrayList<Sku> coupons = new ArrayList<>();

        public void setData(ArrayList<Sku> coupons) {
            this.coupons = coupons;
            notifyDataSetChanged();
        }

        public void appendData(ArrayList<Sku> coupons) {
            this.coupons.addAll(coupons);
            notifyDataSetChanged();
        }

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
            // The row position serves as the id, so ids are not stable across setData calls.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder lh;
            // Row views are inflated once and then recycled. The holder kept in the tag saves
            // repeated findViewById lookups.
            if (view == null) {
                lh = new ViewHolder();
                view = getActivity().getLayoutInflater().inflate(R.layout.coupon_item,
                        null);
                lh.name = (TextView) view.findViewById(R.id.name);
                lh.lineTop = (ImageView) view.findViewById(R.id.lineTop);
                lh.rmb = (TextView) view.findViewById(R.id.rmb);
                lh.num = (TextView) view.findViewById(R.id.num);
                lh.lineBottom = (ImageView) view.findViewById(R.id.lineBottom);
                lh.info = (TextView) view.findViewById(R.id.info);
                lh.expiredTitle = (TextView) view.findViewById(R.id.expiredTitle);
                lh.time = (TextView) view.findViewById(R.id.time);
                lh.timeTwo = (TextView) view.findViewById(R.id.timeTwo);
                lh.use = (TextView) view.findViewById(R.id.use);
                lh.leftPart = (RelativeLayout) view.findViewById(R.id.leftPart);
                lh.rightPart = (LinearLayout) view.findViewById(R.id.rightPart);
                view.setTag(lh);
            } else {
                lh = (ViewHolder) view.getTag();
            }
            Sku coupon = coupons.get(i);
            lh.name.setText(coupon.getName());
            lh.info.setText(coupon.getScope());
            lh.info.setVisibility(StringUtils.isBlank(coupon.getScope()) ? View.INVISIBLE
                    : View.VISIBLE);
            // The value is cast to int before display, so any fractional part is dropped; for
            // example, 9.9 shows as 9.
            lh.num.setText("" + (int) coupon.getValue());
            // Only the first two space-separated parts of expireOn are shown. A missing part shows
            // as empty and anything after the second is ignored, so "a b c" shows "a" and "b".
            String[] timeList = coupon.getExpireOn().split(" ");
            String time1 = timeList.length > 0 ? timeList[0] : "";
            String time2 = timeList.length > 1 ? timeList[1] : "";
            lh.time.setText(time1);
            lh.timeTwo.setText(time2);

            // Status 0 gets white text and the "use now" (立即使用) label. Status 1 shows "used"
            // (已使用), and any other value shows "expired" (已过期). Every non-zero status is drawn in
            // grey #b8b8b8.
            int stock = coupon.getUseStatus();
            lh.name.setTextColor(stock == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
            lh.lineTop.setBackgroundColor(stock == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
            lh.rmb.setTextColor(stock == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
            lh.num.setTextColor(stock == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
            lh.lineBottom.setBackgroundColor(stock == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
            lh.info.setTextColor(stock == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
            lh.expiredTitle.setTextColor(stock == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
            lh.time.setTextColor(stock == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
            lh.timeTwo.setTextColor(stock == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));

            // A resource id of 0 removes the background, so a recycled row doesn't keep the white
            // button.
            lh.use.setBackgroundResource(stock == 0 ? R.drawable.btn_white_selector : 0);
            lh.use.setTextColor(stock == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
            lh.use.setText(stock == 0 ? "立即使用" : (stock == 1 ? "已使用" : "已过期"));
            // The larger 18sp fits the short used or expired label, and 11sp is used for the
            // usable button.
            lh.use.setTextSize(TypedValue.COMPLEX_UNIT_SP, stock == 0 ? 11 : 18);

            // Usable rows alternate by position: even indexes (0, 2) are yellow and odd ones (1,
            // 3) are red. Both branches set both halves, so recycled rows never keep stale
            // backgrounds.
            if (stock == 0) {
                lh.leftPart.setBackgroundResource(i % 2 == 0 ? R.drawable.coupon_yellow_left :
                        R.drawable.coupon_red_left);
                lh.rightPart.setBackgroundResource(i % 2 == 0 ? R.drawable.coupon_yellow_right :
                        R.drawable.coupon_red_right);
            } else {
                lh.leftPart.setBackgroundResource(R.drawable.coupon_grey_left);
                lh.rightPart.setBackgroundResource(R.drawable.coupon_grey_right);
            }
            // A new listener on every bind makes a recycled button act on the coupon now shown,
            // not the one it held before.
            lh.use.setOnClickListener(new CouponClickListener(coupon));
            return view;
        }
    }

    /**
     * Caches one row's child views so getView can restyle recycled rows directly.
     */
    class ViewHolder {
        TextView name;
        TextView num;
        ImageView lineTop;
        TextView rmb;
        ImageView lineBottom;
        TextView info;
        TextView expiredTitle;
        TextView time;
        TextView timeTwo;
        TextView use;
        RelativeLayout leftPart;
        LinearLayout rightPart;
    }

    /**
     * Holds the coupon bound to one row's button at bind time.
     */
    class CouponClickListener implements View.OnClickListener {
        Sku coupon;

        public CouponClickListener(Sku coupon) {
            this.coupon = coupon;
        }

        @Override
        public void onClick(View v) {
            // Logged on every tap, even when the conditions below block the link.
            Analytics.onEventWithLabel(getActivity(), "coupon_action", "coupon_use");
            // The link opens only for a non-blank URI on an enabled coupon whose status is not 2.
            // Status 1 still passes this test.
            if (!StringUtils.isBlank(coupon.getUri()) && !coupon.isDisabled() && coupon
                    .getUseStatus() != 2) {
                // If opening the link throws, the user is sent to MainFrameActivity at position 0.
                // CLEAR_TOP removes activities above an existing instance in the task.
                try {
                    AppUtils.openLink(coupon.getUri(), getActivity());
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MainFrameActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
            }
        }
    }

}
