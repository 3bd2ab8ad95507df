/*
 * Builds a top tab strip of six order-list pages, each an OrderListViewFragment given a number
 * from 1 to 6 and 0, paired by position with six tab titles. The tab view gets the child fragment
 * manager before the pages are added. Choosing a page stores its index and refreshes that page.
 * Callers can refresh the current page or jump to a page, but only after onCreateView has built
 * the lists.
 */
package com.seldator.st_apartment.activity.view_need;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.util.LogUtils;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.SWTopTabView;
import com.seldator.st_apartment.activity.view_order.OrderListViewFragment;

import java.util.ArrayList;
import java.util.List;

public class NeedViewFragment extends Fragment {
	private Activity mActivity=null;
	private SWTopTabView mAbSlidingTabView =null;
	List<Fragment> mFragments=null;
	
	/**
	 * Index of the page on screen, kept in step by the page listener and by setCurrentPage. Starts
	 * at 0, the first tab.
	 */
	private int mCurrentIndex = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = this.getActivity(); 
		View view = inflater.inflate(R.layout.tab_top, null);
		mAbSlidingTabView = (SWTopTabView) view.findViewById(R.id.mAbSlidingTabView);
		mAbSlidingTabView.setTabTextSize(45);
		
		// The child manager is set before addItemViews, so the nested pages belong to this
		// fragment's own fragment manager.
		mAbSlidingTabView.initChilldManager(getChildFragmentManager());			
		
		// With six pages, a limit of 6 keeps every page in memory, so a list is not rebuilt when
		// the user switches tabs.
		mAbSlidingTabView.getViewPager().setOffscreenPageLimit(6);

        OrderListViewFragment mFragment1 = new OrderListViewFragment(1, 0);
        OrderListViewFragment mFragment2 = new OrderListViewFragment(2, 0);
        OrderListViewFragment mFragment3 = new OrderListViewFragment(3, 0);
        OrderListViewFragment mFragment4 = new OrderListViewFragment(4, 0);
        OrderListViewFragment mFragment5 = new OrderListViewFragment(5, 0);
        OrderListViewFragment mFragment6 = new OrderListViewFragment(6, 0);
		
		mFragments = new ArrayList<Fragment>();
		mFragments.add(mFragment1);
		mFragments.add(mFragment2);
		mFragments.add(mFragment3);
		mFragments.add(mFragment4);
		mFragments.add(mFragment5);
		mFragments.add(mFragment6);

		// Titles must stay in the same order as mFragments: tab i shows the fragment at index i,
		// so index 0 is the unreceived list.
		List<String> tabs = new ArrayList<String>();
		tabs.add(this.getResources().getString(R.string.need_tab_unreceived));
		tabs.add(this.getResources().getString(R.string.need_tab_received));
		tabs.add(this.getResources().getString(R.string.need_tab_unpaid));
		tabs.add(this.getResources().getString(R.string.need_tab_wait_review));
		tabs.add(this.getResources().getString(R.string.need_tab_finished));
		tabs.add(this.getResources().getString(R.string.need_tab_invalid));
		
		mAbSlidingTabView.setTabTextColor(getResources().getColor(R.color.tab_color_gray));
		mAbSlidingTabView.setTabSelectColor(getResources().getColor(R.color.tab_color_gray));
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_top_bg);
		mAbSlidingTabView.setTabLayoutBackgroundResource(R.color.white);
		
		mAbSlidingTabView.addItemViews(tabs, mFragments);
		
		mAbSlidingTabView.setTabPadding(10, 15, 10, 15);
		
		mAbSlidingTabView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				LogUtils.d("onPageSelected: " + position);
				mCurrentIndex = position;
				((OrderListViewFragment)mFragments.get(position)).refreshView();
			}	
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}	
			@Override
			public void onPageScrollStateChanged(int state) {	
			}
		});
		return view;
	}
	
	/**
	 * This form passes false, so it refreshes nothing.
	 */
	public void refreshView() {
		refreshView(false);
	}
	/**
	 * The page at mCurrentIndex is refreshed only when flag is true. mFragments must already be
	 * filled by onCreateView.
	 */
	public void refreshView(boolean flag) {
		if (flag) {
			((OrderListViewFragment) mFragments.get(mCurrentIndex)).refreshView();
		}
	}
	
	/**
	 * Stores pos before moving the tab view, so a later refreshView(true) targets this page. pos
	 * must lie in 0 to 5 to match the list.
	 */
	public void setCurrentPage(int pos) {
		mCurrentIndex = pos;
		mAbSlidingTabView.setCurrentItem(mCurrentIndex);
	}
}
