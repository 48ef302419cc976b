/*
 * Shows a paged list of consultation questions and replies for one goods item and city, and lets
 * the user post a new question. goodsId and cityId come from intent extras and can be overridden
 * by JSON in the launch URI's "intent" query. onCreate loads the first page, and pull-to-load-more
 * fetches further pages of 20. The loading and hasMore flags guard each fetch, and page advances
 * only when a page returns items. A posted question is inserted locally at the top without
 * reloading, and ConsultAdapter renders consultItems, hiding the reply area when the reply is
 * blank.
 */
package com.ixravex.app.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.View.PullListView;
import com.ixravex.app.model.Comment;
import com.ixravex.app.model.CommentList;
import com.ixravex.app.model.UserInfo;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

import me.maxwin.view.IXListViewListener;

import org.json.JSONObject;

public class ShopConsultActivity extends BaseActivity implements IXListViewListener {

    private PullListView listView;
    private ConsultAdapter adapter;
    EditText questionInput;
    private ArrayList<Comment> consultItems = new ArrayList<Comment>();
    private TextView emptyView;
    /**
     * Index of the next page to request; it starts at 0 and grows only after a non-empty page
     * arrives.
     */
    private int page;
    private int goodsId;
    private int cityId;
    /**
     * Set true before each request and cleared in both callbacks, so load-more calls made while a
     * request is in flight are dropped.
     */
    private boolean loading = false;
    private boolean hasMore = true;
    /**
     * When present, it is appended to the text of a posted question.
     */
    private String orderId;

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // With nothing more to fetch, the footer's loading state is ended at once instead of
        // leaving a spinner.
        if (!hasMore) {
            listView.stopLoadMore();
            return;
        }
        if (!loading && hasMore) {
            loading = true;
            loadConsultList();
        }
    }

    public void loadConsultList() {
        // Requests the current page with a page size of 20.
        StoreApi.getConsultations(goodsId, cityId, page, 20, new Callback<CommentList>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int count, CommentList obj) {
                loading = false;
                listView.stopLoadMore();
                // A null or empty result ends this load without advancing page, so the next
                // load-more asks for the same page again; if nothing was ever loaded, the empty
                // view replaces the list.
                if (obj == null || obj.getItems() == null || obj.getItems().size() == 0) {
                    if (consultItems.size() == 0) {
                        listView.setVisibility(View.INVISIBLE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                hasMore = (obj.getItems().size() != 0);
                consultItems.addAll(obj.getItems());
                adapter.notifyDataSetChanged();
                // Advances only after the items are appended, so the next call asks for the
                // following page.
                page++;
            }

            @Override
            public void onComplete(ApiException e) {
                // Clearing the flag lets a later pull retry after a failure.
                loading = false;
                showToast(e.getMessage());
                listView.stopLoadMore();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cake_ask);

        listView = (PullListView) findViewById(R.id.listview);
        emptyView = (TextView) findViewById(R.id.empty);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        questionInput = (EditText) findViewById(R.id.input);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both ids default to 0 when the extras are missing.
        goodsId = getIntent().getIntExtra("goodsId", 0);
        cityId = getIntent().getIntExtra("cityId", 0);
        orderId = getIntent().getStringExtra("orderId");
        // parameters passed as JSON in the launch URI's "intent" query
        Uri uri = getIntent().getData();
        if (uri != null) {
            // If the query is absent, jsonStr is null and URLDecoder.decode throws; the catch then
            // keeps the extras' values. With intent={"goodsId":12,"cityId":3}, both ids are
            // replaced, and a missing key becomes 0.
            String jsonStr = uri.getQueryParameter("intent");
            try {
                String decoded = URLDecoder.decode(jsonStr, "utf-8");
                JSONObject jsonObj = new JSONObject(decoded);
                goodsId = jsonObj.optInt("goodsId");
                cityId = jsonObj.optInt("cityId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        adapter = new ConsultAdapter();
        listView.setAdapter(adapter);
        Button send = (Button) findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String question = questionInput.getText().toString().trim();
                if (StringUtils.isBlank(question)) {
                    showToast("请输入要咨询的内容");
                    return;
                }
                // The trimmed text must be longer than 4 characters: "abcd" is rejected and
                // "abcde" is accepted.
                if (question.length() <= 4) {
                    showToast("这么点字描述不清吧？说的详细点吧");
                    return;
                }
                String fullQuestion = question;
                if (StringUtils.isNotBlank(orderId)) {
                    // For example, question "where is it" with order "A1" is sent as "where is
                    // itorderId:A1".
                    fullQuestion = question + "orderId:" + orderId;
                }
                final UserInfo profile = MyApplication.getInstance().getUserProfile();
                StoreApi.addConsultation(goodsId, cityId, fullQuestion, profile.getUserName(), new Callback<RawJson>() {

                    @Override
                    public void onStart() {
                        showLoading("请稍候...");
                    }

                    @Override
                    public void onProgress(int count, RawJson obj) {
                        dismissLoading();
                        showToast("您的咨询我们已经收到，我们的客服会尽快处理。谢谢");
                        // The local item holds the question without the order suffix and an empty
                        // reply, so the adapter hides its reply area. Index 0 puts it first, and
                        // page is unchanged.
                        Comment consult = new Comment();
                        consult.setUserName(profile.getUserName());
                        consult.setQuestion(question);
                        consult.setReply("");
                        consultItems.add(0, consult);
                        questionInput.setText("");
                        adapter.notifyDataSetChanged();
                        // Undoes the empty state in case the first load returned nothing.
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete(ApiException e) {
                        dismissLoading();
                        showToast(e.getMessage());
                    }
                });
            }
        });
        // Setting loading before the first fetch makes a load-more during that request a no-op.
        loading = true;
        loadConsultList();
    }

    class ConsultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return consultItems.size();
        }

        @Override
        public Object getItem(int position) {
            return consultItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the view's tag, so findViewById
         * runs only for newly inflated rows.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Comment consult = consultItems.get(position);
            ViewHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.cake_ask_item, null);
                holder = new ViewHolder();
                holder.askView = (TextView) view.findViewById(R.id.ask);
                holder.replyView = (TextView) view.findViewById(R.id.reply);
                holder.replyLayout = (LinearLayout) view.findViewById(R.id.reply_layout);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.askView.setText("咨询：" + consult.getQuestion());
            // getReply must be non-null here; locally added items use "" so they pass this check
            // with the reply hidden.
            if (TextUtils.isEmpty(consult.getReply().trim())) {
                holder.replyLayout.setVisibility(View.GONE);
            } else {
                holder.replyLayout.setVisibility(View.VISIBLE);
                holder.replyView.setText(consult.getReply());
            }
            return view;
        }

        /**
         * Caches the row's child views so that recycled rows skip the view lookups.
         */
        class ViewHolder {
            TextView askView;

            TextView replyView;

            LinearLayout replyLayout;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        page = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports page start and end under a fixed name, not the class name.
        Analytics.onPageEnd("shopItemDetail_askFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("shopItemDetail_askFragment");
    }
}
