/*
 * Moves the tab strip of SWTopTabView below its pager and puts a picture above each tab's text.
 * The constructor reorders the parent's two children. addItemViews stores the per-tab drawables
 * before the parent builds the tabs. The parent calls decorateTab from updateTabs on every
 * selection change, and decorateTab picks the normal or pressed drawable. A second listener
 * overload turns page selections into AbSlidingPlayView change callbacks.
 */
package com.seldator.st_apartment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingPlayView;

import java.util.List;

/**
 * The tab view with its row of tabs below the pages. Each tab shows its text under its drawable:
 * the pressed drawable and the select colour when selected, the normal ones otherwise.
 */
public class SWBottomTabView extends SWTopTabView {
	private List<Drawable> mDrawables;

	public SWBottomTabView(Context context) {
		this(context, null);
	}

	public SWBottomTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The parent constructor adds the tab strip first (child 0) and the pager second; removing
		// the strip and adding it again puts it last, so in the vertical layout it sits under the
		// pager.
		View tabRow = getChildAt(0);
		removeView(tabRow);
		addView(tabRow);
	}

	/** drawables holds two per tab, normal then pressed, in tab order. */
	public void addItemViews(List<String> texts, List<Fragment> fragments, List<Drawable> drawables) {
		// This has to be set before the two-argument addItemViews runs, because that call ends in
		// updateTabs, which reaches decorateTab; without it the tabs would first appear with no
		// pictures.
		mDrawables = drawables;
		addItemViews(texts, fragments);
	}

	/** The listener hears of every selection, also of the page already current. */
	public void setOnPageChangeListener(final AbSlidingPlayView.AbOnChangeListener listener) {
		setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				listener.onChange(position);
			}
		});
	}

	@Override
	protected void decorateTab(TextView tab, int i, boolean selected) {
		if (mDrawables != null) {
			// Picks the pair for tab i and then normal or pressed; for example, tab 1 selected
			// reads index 2*1+1 = 3 and unselected reads index 2.
			tab.setCompoundDrawablesWithIntrinsicBounds(null, mDrawables.get(2 * i + (selected ? 1 : 0)), null, null);
		}
	}
}
