/*
 * Shows the reviews for one item in one city in a sticky-header list, 20 per page, optionally only
 * reviews with pictures. newInstance packs the item, city and picture flag into arguments, and
 * onActivityCreated reads them, sets the empty message and calls loadData. loadData builds a
 * ReviewAdapter from the first page and reports total and picture counts to the host activity when
 * it implements OnCommentsNumChangeListener. Scrolling to the end requests page + 1 through the
 * shared loadCallback, which appends, and page, loading and hasMore carry paging state between the
 * two.
 */
package com.ixravex.app.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.Adapter.ReviewAdapter;
import com.ixravex.app.model.CartResult;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;

public class ShopEvaluateFragment extends Fragment {
	StickyListHeadersListView listView; // shows the ReviewAdapter's section titles as sticky headers
	View rootView;
	/**
	 * Receives the total and picture review counts from the first page.
	 */
	public interface OnCommentsNumChangeListener {
		void onCommentsNumChange(int totalNumber , int picNumber);
	}
	private View footerView;
	public ReviewAdapter adapter;
	private final int pageSize = 20;
	/**
	 * Index of the last page loaded; loadData asks for it and scrolling asks for the next one.
	 */
	private int page = 0;
	private int itemId;
	private LinearLayout emptyLayout;
	private int cityId;
	private int isOnlyPic;
	private boolean loading = false;
	/**
	 * Starts true; only an empty page in loadCallback turns it off.
	 */
	private boolean hasMore = true;
	private TextView emptyTitle;
	OnCommentsNumChangeListener commentsNumListener;
	/**
	 * A page counts as empty only when both reviews and extra reviews are null or empty; then
	 * paging stops without advancing page. Otherwise page advances and both lists are appended.
	 * Errors clear loading and show the message.
	 */
	private Callback<CartResult> loadCallback = new Callback<CartResult>() {
		@Override
		public void onStart() {
			footerView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onProgress(int progress, CartResult result) {
			loading = false;
			footerView.setVisibility(View.GONE);
			if ((result.getReviews() == null || result.getReviews().size() == 0)
					&& (result.getExtraReviews() == null || result.getExtraReviews().size() == 0)) {
				hasMore = false;
				return;
			}
			page++;
			adapter.addReviews(result.getReviews() , result.getExtraReviews());
			emptyLayout.setVisibility(adapter.getCount() > 0 ? View.GONE
					: View.VISIBLE);
			adapter.notifyDataSetChanged();
			footerView.setVisibility(View.GONE);

		}

		@Override
		public void onComplete(ApiException error) {
			loading = false;
			footerView.setVisibility(View.GONE);
			showToast(error.getMessage());
		}
	};

	/**
	 * Arguments survive fragment recreation and are read back in onActivityCreated.
	 */
	public static ShopEvaluateFragment newInstance(int isOnlyPic , int itemId, int cityId) {
		final ShopEvaluateFragment shopEvaluateFragment = new ShopEvaluateFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("isOnlyPic", isOnlyPic);
		bundle.putInt("itemId", itemId);
		bundle.putInt("cityId", cityId);
		shopEvaluateFragment.setArguments(bundle);
		return shopEvaluateFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_shopevaluate_fragment, null);
		listView = (StickyListHeadersListView) rootView.findViewById(R.id.lv);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.noLayout);
		emptyTitle = (TextView) rootView.findViewById(R.id.noTitle);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the margin header and the footer. With 20 reviews that
				// is 22, so a load starts once first + visible reaches 21: the last review is the
				// bottom row, or the footer is on screen too. Nothing is asked for before the
				// first page has set the adapter.
				if (adapter != null && (firstVisibleItem + visibleItemCount + 1) >= totalItemCount) {
					if (loading || !hasMore) {
						return;
					}
					loading = true;
					StoreApi.getGoodsComments(itemId, cityId, page + 1, pageSize, isOnlyPic, loadCallback);
				}
			}
		});
		// The margin header and footer both count in the scroll listener's totalItemCount.
		View marginview = inflater.inflate(R.layout.margin, null);
		footerView = inflater.inflate(R.layout.footer, null);
		listView.addHeaderView(marginview);
		listView.addFooterView(footerView);
		return rootView;
	}
	
	/**
	 * An activity that does not implement the listener only logs here, leaving commentsNumListener
	 * null so counts are not reported.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			commentsNumListener = (OnCommentsNumChangeListener) activity;
		} catch(Exception e) {
			Log.e("error", "no instance of onCommentsNumChangeListener");
		}
	}
	
	/**
	 * Builds a new adapter from the current page, replacing any earlier one; an empty result hides
	 * the list and shows the empty layout. It does not advance page, so the first scroll load asks
	 * for page 1.
	 */
	public void loadData() {
		StoreApi.getGoodsComments(itemId, cityId, page, pageSize , isOnlyPic , new Callback<CartResult>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int progress, CartResult cartResult) {
				if ((cartResult.getReviews() == null || cartResult.getReviews().size() == 0)
						&& (cartResult.getExtraReviews() == null || cartResult.getExtraReviews().size() == 0)) {
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					return;
				}
				emptyLayout.setVisibility(View.GONE);
				adapter = new ReviewAdapter(getActivity(), cartResult.getReviews(), cartResult.getExtraReviews());
				listView.setAdapter(adapter);
				if (cartResult != null && commentsNumListener != null) {
					commentsNumListener.onCommentsNumChange(cartResult.getTotalCount(), cartResult.getPicCount());
				}
			}

			@Override
			public void onComplete(ApiException error) {
			}
		});
	}
	
	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs the bundle set by newInstance; all three values feed every request.
		itemId = getArguments().getInt("itemId");
		cityId = getArguments().getInt("cityId");
		isOnlyPic = getArguments().getInt("isOnlyPic");
		// isOnlyPic 1 selects the message for having no picture reviews.
		String notice = isOnlyPic == 1 ? "还没有发布带图评论" : "还没有人发布评论";
		emptyTitle.setText(notice);
		loadData();
	}
    @Override
    public void onResume() {
		super.onResume();
		Analytics.onPageStart("shopEvaluateFragment");
    }
    @Override
    public void onPause() {
		super.onPause();
		Analytics.onPageEnd("shopEvaluateFragment");
    };
}
