/*
 * Hosts five order list tabs in a sliding tab view, one per order state 1 to 5, all built with
 * view type 10. Selecting a tab records its index and starts a header refresh on that list page.
 * setCurrentPage and refreshView(true) let the host switch tabs or reload the current one.
 * onCreateView must have run before either is called, since both use the tab view and page list it
 * builds.
 */
package com.seldator.st_apartment.activity.view_order;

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

import java.util.ArrayList;
import java.util.List;

public class OrderViewFragment  extends Fragment {
	private Activity mActivity = null;
	private SWTopTabView mAbSlidingTabView = null;
	
	List<Fragment> mFragments = null;
	/**
	 * Index of the shown tab, kept in step by onPageSelected and setCurrentPage; refreshView(true)
	 * reloads that page.
	 */
	private int mCurrentIndex = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		View view = inflater.inflate(R.layout.tab_top, null);
		mAbSlidingTabView = (SWTopTabView) view.findViewById(R.id.mAbSlidingTabView);

		mAbSlidingTabView.setTabTextSize(45);
		mAbSlidingTabView.initChilldManager(getChildFragmentManager());
		// A limit of 6 is above the four neighbours any of five pages can have, so every list page
		// stays alive with its loaded rows when tabs switch.
		mAbSlidingTabView.getViewPager().setOffscreenPageLimit(6);

		//页面一
		OrderListViewFragment page1 = new OrderListViewFragment(1, 10);
		//页面二
		OrderListViewFragment page2 = new OrderListViewFragment(2, 10);
		//页面三
		OrderListViewFragment page3 = new OrderListViewFragment(3, 10);
		//页面四
		OrderListViewFragment page4 = new OrderListViewFragment(4, 10);
		//页面五
		OrderListViewFragment page5 = new OrderListViewFragment(5, 10);
		//添加页面
		mFragments = new ArrayList<Fragment>();
		mFragments.add(page1);
		mFragments.add(page2);
		mFragments.add(page3);
		mFragments.add(page4);
		mFragments.add(page5);
 
		//tab名称
		List<String> tabTexts = new ArrayList<String>();
		// Titles pair with mFragments by index, so this order must match the state order of the
		// pages above.
		tabTexts.add(getResources().getString(R.string.order_tab_unreceived));
		tabTexts.add(getResources().getString(R.string.order_tab_wait_execute));
		tabTexts.add(getResources().getString(R.string.order_tab_wait_paid));
		tabTexts.add(getResources().getString(R.string.order_tab_wait_review));
		tabTexts.add(getResources().getString(R.string.order_tab_finished));

		mAbSlidingTabView.setTabTextColor(getResources().getColor(R.color.tab_color_gray));
		mAbSlidingTabView.setTabSelectColor(getResources().getColor(R.color.tab_color_gray));
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_top_bg);
		mAbSlidingTabView.setTabLayoutBackgroundResource(R.color.white);
		
		mAbSlidingTabView.addItemViews(tabTexts, mFragments);
		mAbSlidingTabView.setTabPadding(10, 15, 10, 15);
		
        mAbSlidingTabView.setOnPageChangeListener(
    			new ViewPager.OnPageChangeListener() {
        			@Override
        			public void onPageSelected(int position) {
        				LogUtils.d("onPageSelected: " + position);
        				// The selected page is asked to refresh each time it is shown, not only on
        				// its first visit.
        				mCurrentIndex = position;
        				((OrderListViewFragment)mFragments.get(position)).refreshView();
        			}

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    
                    }
                    
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    	
                    }
                }
    	);

		return view;
	}
	
	public void refreshView(){
		// Passing false makes the no-argument form leave the current page as it is.
		refreshView(false);
	}
	
	public void refreshView(boolean refresh){
		if (refresh){
			((OrderListViewFragment)mFragments.get(mCurrentIndex)).refreshView();
		}
	}
	public void setCurrentPage(int idx){
		// The index is recorded first so a later refreshView(true) targets the new tab.
		mCurrentIndex = idx;
		mAbSlidingTabView.setCurrentItem(mCurrentIndex);
	}
}
