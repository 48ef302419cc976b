/*
 * Shows favourite gifts and favourite strategies as two pager pages, with an edit mode for
 * selecting and deleting entries. Edit mode locks paging and tab taps, so currentPage stays fixed
 * while select-all, delete and exit act on that page's fragment. currentPage is kept by the
 * indicator's page listener. The fragments report selection changes back through
 * onSelectAllChanged, which syncs the select-all box.
 */
package com.ixravex.app.Activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.analytics.agent.Analytics;
import com.ixravex.app.Fragment.FavourListFragment;
import com.ixravex.app.Fragment.FavouriteFragment;
import com.ixravex.app.R;
import com.ixravex.app.View.CustomViewPager;
import com.ixravex.app.View.MyTabPageIndicator;

import java.util.ArrayList;

public class MyFavouriteActivity extends BaseFragmentActivity implements FavourListFragment.EditModeListener {

	private MyTabPageIndicator tabIndicator;
	private CustomViewPager viewPager;
	FavouritePagerAdapter pagerAdapter;
	private LinearLayout homeBackButton;
    private LinearLayout editButton;
	private TextView cancelButton;
	private TextView deleteButton;
	private RelativeLayout bottomBar;
	private CheckBox selectAllCheckBox;
    private FavourListFragment giftFragment;
    private FavouriteFragment strategyFragment;
	private SparseArray<String> titles = new SparseArray<String>();
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	/**
	 * Index of the visible page, 0 for gifts and 1 for strategies. Every edit action branches on
	 * it.
	 */
	private int currentPage = 0;
	private boolean editMode = false;
    /**
     * Lets onSelectAllChanged skip one checkbox callback. The listener clears it the first time it
     * runs.
     */
    private boolean suppressSelectAllCallback = false;

	private void bindViews() {
		tabIndicator = (MyTabPageIndicator) findViewById(R.id.indicator);
		viewPager = (CustomViewPager) findViewById(R.id.pager);
		homeBackButton = (LinearLayout) findViewById(R.id.homeBack);
        editButton = (LinearLayout) findViewById(R.id.edit);
		cancelButton = (TextView) findViewById(R.id.cancel);
		deleteButton = (TextView) findViewById(R.id.delete);
		bottomBar = (RelativeLayout) findViewById(R.id.bottomLayout);
		selectAllCheckBox = (CheckBox) findViewById(R.id.selectAll);
	}

	/**
	 * Titles and fragments share indices 0 and 1, and the adapter reads both by position.
	 */
	private void initData() {
		titles.put(0, "收藏的礼品");
		titles.put(1, "收藏的攻略");
		giftFragment = new FavourListFragment();
		strategyFragment = new FavouriteFragment();
		fragmentList.add(giftFragment);
		fragmentList.add(strategyFragment);
	}

	private void setupListeners() {
		pagerAdapter = new FavouritePagerAdapter(getSupportFragmentManager());
		pagerAdapter.setData(titles, fragmentList);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.notifyDataSetChanged();
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
                // Labels page 0 "faver_gift" and any other page "faver_strategy".
                Analytics.onEventWithLabel(getApplicationContext(), "favor_action", position == 0 ? "faver_gift" : "faver_strategy");
            }

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterEditMode();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitEditMode();
			}
		});
		// While editing, the toolbar back button does nothing; the system back key leaves edit
		// mode instead.
		homeBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editMode) {
					return;
				}
				finish();
			}
		});
		selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // A callback caused by onSelectAllChanged unchecking the box is dropped here, so
                // the page's selection is not cleared a second time.
                if (suppressSelectAllCallback) {
                    suppressSelectAllCallback = false;
                    return;
                }
				if (isChecked) {
					if (currentPage == 0) {
						giftFragment.selectAll();
					} else {
						strategyFragment.selectAll();
					}
				} else {
					if (currentPage == 0) {
						giftFragment.clearSelection();
					} else {
						strategyFragment.clearSelection();
					}
				}
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPage == 0) {
					giftFragment.deleteSelected();
				} else {
					strategyFragment.deleteSelected();
				}
			}
		});
	}

	/**
	 * If the box was checked, unchecking it fires the listener. That clears the page's selection
	 * before the fragment leaves edit mode.
	 */
	private void exitEditMode() {
        editButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		selectAllCheckBox.setChecked(false);
		editMode = false;
		viewPager.setCanScroll(true);
		tabIndicator.setForbidResponse(false);
		if (currentPage == 0) {
			giftFragment.exitEditMode();
		} else {
			strategyFragment.exitEditMode();
		}
	}

	/**
	 * Hides the edit button, shows cancel and the bottom bar, and locks the pager and indicator.
	 * Then only the current page's fragment enters edit mode.
	 */
	private void enterEditMode() {
        editButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		editMode = true;
		viewPager.setCanScroll(false);
		tabIndicator.setForbidResponse(true);
		Analytics.onEventWithLabel(getApplicationContext(), "favor_action", currentPage == 0 ? "faver_gift_alter" : "faver_strategy_alter");
		if (currentPage == 0) {
			giftFragment.enterEditMode();
		} else {
			strategyFragment.enterEditMode();
		}
	}

	@Override
	public void onSelectAllChanged(boolean selected) {
        // The flag is set only for false when the box is checked, since only then does a
        // callback fire. A true value must still reach the listener so the
        // current page selects everything.
        suppressSelectAllCallback = !selected && selectAllCheckBox.isChecked();
		selectAllCheckBox.setChecked(selected);
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves edit mode first; only a press outside edit mode closes the activity.
		if (editMode) {
			exitEditMode();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfavourite_activity);
		// Automatic activity tracking is turned off, and onResume and onPause report this screen
		// to Analytics directly.
		Analytics.setActivityTracking(false);
		bindViews();
		initData();
		setupListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}

	public class FavouritePagerAdapter extends FragmentPagerAdapter {

		public SparseArray<String> titles = new SparseArray<String>();
		public ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public FavouritePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setData(SparseArray<String> titles,
				ArrayList<Fragment> fragments) {
			// The lists are stored by reference, so the adapter reads the same titles and
			// fragmentList objects the activity filled.
			this.titles = titles;
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A position with no title gives null from the SparseArray.
			return titles.get(position);
		}
	}
}
