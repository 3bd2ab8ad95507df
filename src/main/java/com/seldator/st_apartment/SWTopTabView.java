/*
 * Builds a vertical layout with a horizontally scrolling row of text tabs over a ViewPager of
 * fragments, and keeps the two in step. Tapping a tab goes through setCurrentItem. A page change
 * makes the pager's own listener call updateTabs, which restyles every tab and scrolls the
 * selected one into view, and then forwards the event to the one outside listener. Callers must
 * give the FragmentManager through initChilldManager before addItemViews, because that is when the
 * adapter is built. The style setters only store a value and restyle all tabs.
 */
package com.seldator.st_apartment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of text tabs on top of a ViewPager of fragments. The selected tab view is marked
 * selected (for a state_selected background) and shows the select colour.
 */
public class SWTopTabView extends LinearLayout {
	private ViewPager mViewPager;
	private HorizontalScrollView mScrollView;
	private LinearLayout mTabLayout;
	private FragmentManager mFragmentManager;
	private List<TextView> mTabs = new ArrayList<TextView>();
	/**
	 * Applied in pixels (COMPLEX_UNIT_PX), not scaled sp.
	 */
	private int mTabTextSize = 30;
	private int mTabTextColor = Color.BLACK;
	private int mTabSelectColor = Color.BLACK;
	/**
	 * 0 means no background is set on the tabs, so they keep whatever they already have.
	 */
	private int mTabBackgroundResource = 0;
	private int[] mTabPadding = { 0, 0, 0, 0 };
	private ViewPager.OnPageChangeListener mListener;

	public SWTopTabView(Context context) {
		this(context, null);
	}

	public SWTopTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mScrollView = new HorizontalScrollView(context);
		// Fill-viewport stretches the tab row to the full width when the tabs are narrower than
		// the screen, so their weights of 1 share it out evenly.
		mScrollView.setFillViewport(true);
		mScrollView.setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		mScrollView.addView(mTabLayout);
		addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mViewPager = new ViewPager(context);
		// FragmentPagerAdapter places its fragments in the container with this id, so the pager
		// needs a real id or adding the pages fails.
		mViewPager.setId(View.generateViewId());
		// Height 0 with weight 1 lets the pager take all the height the tab strip leaves.
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// The pager's only listener: it restyles the tabs first and then passes all three events
		// to mListener, which may be null until setOnPageChangeListener is called.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTabs();
				if (mListener != null) {
					mListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (mListener != null) {
					mListener.onPageScrolled(position, offset, offsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mListener != null) {
					mListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	public void initChilldManager(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void setTabTextSize(int size) {
		mTabTextSize = size;
		updateTabs();
	}

	public void setTabTextColor(int color) {
		mTabTextColor = color;
		updateTabs();
	}

	public void setTabSelectColor(int color) {
		mTabSelectColor = color;
		updateTabs();
	}

	public void setTabBackgroundResource(int resid) {
		mTabBackgroundResource = resid;
		updateTabs();
	}

	public void setTabLayoutBackgroundResource(int resid) {
		mScrollView.setBackgroundResource(resid);
	}

	public void setTabPadding(int left, int top, int right, int bottom) {
		mTabPadding = new int[] { left, top, right, bottom };
		updateTabs();
	}

	public void addItemViews(List<String> texts, final List<Fragment> fragments) {
		for (int i = 0; i < texts.size(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(texts.get(i));
			tab.setGravity(Gravity.CENTER);
			// The index is taken from the list size before the tab is added, so each tab's click
			// selects the page at its own place in mTabs.
			final int position = mTabs.size();
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(position);
				}
			});
			mTabs.add(tab);
			mTabLayout.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		}
		// The adapter uses whatever mFragmentManager is at this moment, so initChilldManager must
		// come first.
		mViewPager.setAdapter(new FragmentPagerAdapter(mFragmentManager) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		updateTabs();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Replaces any earlier listener; only one is kept, and the pager's own listener forwards
		// to it.
		mListener = listener;
	}

	/** Selects the page; the listener's onPageSelected runs, also when it is already current. */
	public void setCurrentItem(int index) {
		// ViewPager reports no selection when the page is already current, so this branch restyles
		// the tabs and tells the listener itself.
		if (index == mViewPager.getCurrentItem()) {
			updateTabs();
			if (mListener != null) {
				mListener.onPageSelected(index);
			}
		} else {
			mViewPager.setCurrentItem(index);
		}
	}

	/** Lets a subclass dress tab i after each selection change. */
	protected void decorateTab(TextView tab, int i, boolean selected) {
	}

	/**
	 * Reapplies every stored style to every tab, so a setter or a selection change always leaves
	 * all tabs consistent; the selected flag, colour and decoration depend on the pager's current
	 * item.
	 */
	private void updateTabs() {
		int current = mViewPager.getCurrentItem();
		for (int i = 0; i < mTabs.size(); i++) {
			TextView tab = mTabs.get(i);
			boolean selected = i == current;
			tab.setSelected(selected);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
			tab.setTextColor(selected ? mTabSelectColor : mTabTextColor);
			if (mTabBackgroundResource != 0) {
				tab.setBackgroundResource(mTabBackgroundResource);
			}
			tab.setPadding(mTabPadding[0], mTabPadding[1], mTabPadding[2], mTabPadding[3]);
			decorateTab(tab, i, selected);
		}
		// With no tabs the current item is still 0, and this check keeps mTabs.get from failing.
		if (current < mTabs.size()) {
			// Brings the selected tab into view when the strip is wider than the screen.
			TextView tab = mTabs.get(current);
			mScrollView.requestChildRectangleOnScreen(mTabLayout, new Rect(tab.getLeft(), 0, tab.getRight(), 1), false);
		}
	}
}
