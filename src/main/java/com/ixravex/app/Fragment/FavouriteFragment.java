/*
 * Shows the user's saved collection entries as a paged pull-to-refresh list, and lets the user
 * select and delete them in an edit mode. loadItems asks StoreApi.getCollections for page `page`
 * of `pageSize` entries. Its callback grows the shared items list that CollectionAdapter reads,
 * advances page and updates hasMore. onRefresh resets paging and sets needRefresh so the next
 * response clears old entries before adding new ones, while onLoadMore just requests the next
 * page. Edit mode switches row clicks from opening a link to toggling membership in selectedItems,
 * which deleteSelected sends to the server and then removes from items.
 */
package com.ixravex.app.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.View.PullListView;
import com.ixravex.app.image.ImageHelper;
import com.ixravex.app.model.AddressDetail;
import com.ixravex.app.model.AddressDetailList;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.StringUtils;

import java.util.ArrayList;

import me.maxwin.view.IXListViewListener;

public class FavouriteFragment extends BaseFragment implements IXListViewListener {
    /**
     * Backing list for CollectionAdapter; the first loaded page replaces this reference and later
     * pages are appended to it.
     */
    ArrayList<AddressDetail> items = new ArrayList<AddressDetail>();
    /**
     * Entries ticked in edit mode; membership is checked with contains and remove, so it relies on
     * AddressDetail equality.
     */
    ArrayList<AddressDetail> selectedItems = new ArrayList<AddressDetail>();
    CollectionAdapter adapter;
    /**
     * True while a request started by onRefresh or onLoadMore is pending; onLoadMore ignores calls
     * while it is set.
     */
    boolean loading;
    /**
     * Cleared when a page comes back short or empty, or when a request completes; loadItems does
     * nothing until onRefresh sets it again.
     */
    boolean hasMore = true;
    /**
     * Zero-based index of the next page to request; it only advances after a non-empty response.
     */
    private int page = 0;
    private int pageSize = 20;
    private int itemHeight;
    private TextView emptyHint;
    private boolean editMode = false;
    private FavourListFragment.EditModeListener selectionListener;
    private int topOffset;
    private String collectionType = "shopCollection";
    PullListView listView;
    /**
     * Set by onRefresh so that the next response empties the list before its entries are added.
     */
    private boolean needRefresh = false;
    View rootView;
    String pageTag = "ShopFavourListActivity";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.myfavourite_collection_fragment_layout, null);

        emptyHint = (TextView) rootView.findViewById(R.id.emptyHint);
        listView = (PullListView) rootView.findViewById(R.id.xlv);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        return rootView;

    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The host activity must implement FavourListFragment.EditModeListener; otherwise this
        // cast throws ClassCastException when the fragment attaches.
        selectionListener = (FavourListFragment.EditModeListener) activity;
    }

    public int getScreenWidth() {

        // Falls back to 720 pixels while the fragment is not attached to an activity.
        if (getActivity() == null)
            return 720;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels; // 宽度
    }

    public void loadItems() {
        if (!hasMore)
            return;
        StoreApi.getCollections(page, pageSize, this.collectionType, new Callback<AddressDetailList>() {

            @Override
            public void onStart() {
                // The list stays hidden until it has entries, and the blocking loading dialog
                // appears only for the first page, so load-more requests show just the list
                // footer.
                listView.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
                emptyHint.setVisibility(View.GONE);
                if (page == 0)
                    showLoading("");
            }

            @Override
            public void onProgress(int pg, AddressDetailList body) {
                FavouriteFragment.this.dismissDialog();
                loading = false;
                listView.stopLoadMore();
                listView.stopRefresh();
                if (body != null && body.getAddresses() != null
                        && body.getAddresses().size() != 0) {
                    // A refresh clears the old entries only once new data arrives, so the previous
                    // list stays on screen while the request is pending.
                    if (needRefresh && adapter != null) {
                        needRefresh = false;
                        adapter.clear();
                    }
                    // A full page means there may be more: with pageSize 20, a reply of 20 entries
                    // keeps load-more enabled and a reply of 13 disables it.
                    hasMore = body.getAddresses().size() >= pageSize;
                    listView.setPullLoadEnable(hasMore);
                    // The first response adopts the returned list as items and creates the
                    // adapter; later responses are appended through addItems.
                    if (adapter == null) {
                        items = body.getAddresses();
                        adapter = new CollectionAdapter();
                        listView.setAdapter(adapter);
                    } else {
                        adapter.addItems(body.getAddresses());
                    }
                    page++;
                    listView.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
                } else {
                    if (needRefresh && adapter != null) {
                        needRefresh = false;
                        adapter.clear();
                    }
                    hasMore = false;
                    // The empty hint appears only when nothing has been loaded at all; an empty
                    // later page just turns load-more off.
                    emptyHint.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
                    listView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onComplete(ApiException e) {
                listView.stopLoadMore();
                listView.stopRefresh();
                // Any completion also turns off load-more, so loadItems returns early until
                // onRefresh sets hasMore again.
                hasMore = false;
                loading = false;
                FavouriteFragment.this.dismissDialog();
            }
        });

    }

    /**
     * Marks every loaded entry as selected and redraws so the checkboxes show; it uses the
     * adapter, so a page must have loaded first.
     */
    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedItems.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the getZip value of each selected entry as its id; nothing is sent when the selection
     * is empty.
     */
    public void deleteSelected() {
        if (selectedItems == null || selectedItems.size() <= 0)
            return;
        ArrayList<String> ids = new ArrayList<String>();

        for(AddressDetail s : selectedItems) {
            ids.add(s.getZip());
        }
        StoreApi.deleteCollections(ids, new Callback<RawJson>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int pg, RawJson body) {
                // Local removal happens only when the response msg contains "OK"; any other reply
                // leaves the list and the selection unchanged.
                if (body.getString("msg").contains("OK")) {
                    for (AddressDetail ad : selectedItems)
                        items.remove(ad);
                    selectedItems.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onComplete(ApiException e) {
            }
        });

    }

    /**
     * Reserves 53.3dp of bottom padding on the list and redraws the rows with checkboxes; with no
     * adapter yet, only the flag changes.
     */
    public void enterEditMode() {
        // 编辑模式状态
        listView.setPadding(0, 0, 0, AppUtils.dpToPx(getActivity(), 53.3f));
        editMode = true;
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves edit mode and clears the selection; if deletions emptied the list it reloads from
     * page 0, which works because editMode is already false when onRefresh checks it.
     */
    public void exitEditMode() {
        selectedItems.clear();
        editMode = false;
        listView.setPadding(0, 0, 0, 0);
        if (items.size() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Pulling to refresh is ignored in edit mode so the list under the selection cannot
        // change; the pull indicator is simply stopped.
        if (editMode) {
            listView.stopRefresh();
            return;
        }
        hasMore = true;
        loading = true;
        page = 0;
        needRefresh = true;
        listView.setPullLoadEnable(true);
        this.loadItems();
    }

    @Override
    public void onLoadMore() {
        // Load-more is skipped while a request is pending or in edit mode; when no more pages
        // exist the footer is stopped at once.
        if (loading)
            return;
        if (editMode)
            return;
        if (!hasMore) {
            listView.stopLoadMore();
            return;
        }
        loading = true;
        this.loadItems();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Row height at inflation is 300/750 of the screen width, e.g. a width of 1080 pixels
        // gives 432.
        itemHeight = getScreenWidth() * 300 / 750;
        topOffset = AppUtils.getScreenWidth(getActivity());
        // When the view is recreated but the adapter survived, the existing entries are reattached
        // instead of being fetched again.
        if (adapter == null)
            loadItems();
        else
            listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported to the analytics agent under pageTag, paired across
        // onResume and onPause.
        com.analytics.agent.Analytics.onPageStart(pageTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.analytics.agent.Analytics.onPageEnd(pageTag);
    }

    // 收藏Adapter
    class CollectionAdapter extends BaseAdapter {

        /**
         * Height that rows get on every bind: 280/750 of the screen width, e.g. a width of 1080
         * gives 403 pixels.
         */
        private int getItemHeight() {
            return (int) ((double) screenWidth() / 750.0 * 280.0);
        }

        /**
         * Clears the fragment's items list itself, since the adapter keeps no list of its own.
         */
        public void clear() {
            items.clear();
            notifyDataSetChanged();
        }

        public void addItems(ArrayList<AddressDetail> items) {
            FavouriteFragment.this.items.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Unlike getScreenWidth this has no fallback and needs an attached activity.
         */
        public int screenWidth() {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(
                    metrics);
            return metrics.widthPixels; // 得到屏幕的宽度
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when entries are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row caches its views in a ViewHolder stored as the view tag, and its wrapper
            // starts at itemHeight.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.collections_layout, null);
                holder.image = (ImageView) convertView.findViewById(R.id.img);
                holder.wrapper = (FrameLayout) convertView
                        .findViewById(R.id.wrapper);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.selectHint);
                holder.title = (TextView) convertView
                        .findViewById(R.id.words);
                FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) holder.wrapper
                        .getLayoutParams();
                params.height = itemHeight;
                holder.wrapper.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final AddressDetail item = items.get(position);

            holder.title.setText(item.getCity());
            // The title is hidden when the city text is blank.
            holder.title.setVisibility(StringUtils.isBlank(item.getCity()) ? View.GONE : View.VISIBLE);
            ImageHelper.getInstance().display(item.getDetail(),
                    holder.image);
            FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) holder.wrapper
                    .getLayoutParams();
            // This changes the same layout params object, giving the wrapper the getItemHeight
            // value in place of itemHeight.
            params.height = getItemHeight();
            // In edit mode the checkbox reflects selectedItems and a click toggles it; otherwise a
            // click opens the entry's getStreet value as a link.
            if (editMode) {
                if (selectedItems.contains(item))
                    holder.checkBox.setChecked(true);
                else
                    holder.checkBox.setChecked(false);
                holder.checkBox.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new SelectListener(item,
                        holder.checkBox));
            } else {
                holder.checkBox.setVisibility(View.GONE);
                convertView.setOnClickListener(new OpenUrlListener(item
                        .getStreet()));
            }

            return convertView;
        }

        class OpenUrlListener implements View.OnClickListener {
            String url;

            OpenUrlListener(String url) {
                this.url = url;
            }

            @Override
            public void onClick(View view) {
                // Blank links are ignored, so rows without one do nothing on click.
                if (StringUtils.isBlank(this.url))
                    return;
                AppUtils.openLink(this.url, getActivity());
            }
        }

        class SelectListener implements View.OnClickListener {
            AddressDetail item;
            CheckBox checkBox;

            SelectListener(AddressDetail item, CheckBox checkBox) {
                this.item = item;
                this.checkBox = checkBox;
            }

            @Override
            public void onClick(View view) {
                // Toggles the entry and keeps the checkbox in step. It then tells the host whether
                // every loaded entry is now selected by comparing counts, e.g. 5 selected of 5
                // reports true.
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item);
                    checkBox.setChecked(false);
                } else {
                    selectedItems.add(item);
                    checkBox.setChecked(true);
                }
                if (selectedItems.size() == items.size()) {
                    selectionListener.onSelectAllChanged(true);
                } else {
                    selectionListener.onSelectAllChanged(false);
                }
            }
        }

        class ViewHolder {
            FrameLayout wrapper;
            ImageView image;
            CheckBox checkBox;
            TextView title;
        }
    }
}
