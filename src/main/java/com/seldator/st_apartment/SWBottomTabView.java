package com.seldator.st_apartment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingPlayView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager of fragments with a row of tabs below it. Each tab shows its text under its
 * drawable: the pressed drawable and the select colour when selected, the normal ones otherwise.
 */
public class SWBottomTabView extends LinearLayout {
	private ViewPager mViewPager;
	private LinearLayout mTabLayout;
	private FragmentManager mFragmentManager;
	private List<TextView> mTabs = new ArrayList<TextView>();
	private List<Drawable> mDrawables;
	private int mTabTextSize = 30;
	private int mTabTextColor = Color.BLACK;
	private int mTabSelectColor = Color.BLACK;
	private int mTabBackgroundResource = 0;
	private int[] mTabPadding = { 0, 0, 0, 0 };
	private AbSlidingPlayView.AbOnChangeListener mListener;

	public SWBottomTabView(Context context) {
		this(context, null);
	}

	public SWBottomTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mViewPager = new ViewPager(context);
		mViewPager.setId(View.generateViewId());
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTabs();
				if (mListener != null) {
					mListener.onChange(position);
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
		mTabLayout.setBackgroundResource(resid);
	}

	public void setTabPadding(int left, int top, int right, int bottom) {
		mTabPadding = new int[] { left, top, right, bottom };
		updateTabs();
	}

	/** drawables holds two per tab, normal then pressed, in tab order. */
	public void addItemViews(List<String> texts, final List<Fragment> fragments, List<Drawable> drawables) {
		mDrawables = drawables;
		for (int i = 0; i < texts.size(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(texts.get(i));
			tab.setGravity(Gravity.CENTER);
			final int position = mTabs.size();
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(position);
				}
			});
			mTabs.add(tab);
			mTabLayout.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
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

	public void setOnPageChangeListener(AbSlidingPlayView.AbOnChangeListener listener) {
		mListener = listener;
	}

	/** Selects the page; the listener hears of it, also when it is already the current one. */
	public void setCurrentItem(int index) {
		if (index == mViewPager.getCurrentItem()) {
			updateTabs();
			if (mListener != null) {
				mListener.onChange(index);
			}
		} else {
			mViewPager.setCurrentItem(index);
		}
	}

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
			if (mDrawables != null) {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, mDrawables.get(2 * i + (selected ? 1 : 0)), null, null);
			}
		}
	}
}
