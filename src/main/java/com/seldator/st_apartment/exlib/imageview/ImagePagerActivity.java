/*
 * Shows full-screen, swipeable images from the URL array in the intent and labels the current
 * page. A PagerAdapter makes one ImageView per page and loads it through loadImage. A page-change
 * listener and an explicit first call keep the position text up to date. A missing URL array gives
 * an empty pager.
 */
package com.seldator.st_apartment.exlib.imageview;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldator.st_apartment.R;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Full-screen pager over the images in the "image_urls" extra, opened at "image_index".
 */
public class ImagePagerActivity extends Activity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager mPager;
	private TextView mIndicator;
	private String[] mUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		mUrls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		if (mUrls == null) {
			mUrls = new String[0];
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mUrls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own ImageView, so plain identity is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView view = new ImageView(ImagePagerActivity.this);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// Subclasses can override loadImage to change how pictures are fetched.
				loadImage(mUrls[position], view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// ViewPager clamps an index past the end to the last page.
		mPager.setCurrentItem(getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0));
		// Called directly because choosing the page that is already current (index 0) raises no
		// onPageSelected.
		showIndicator(mPager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// Shows a one-based position out of the total, for example the third of five images passes
		// 3 and 5 to the format string.
		mIndicator.setText(getString(R.string.viewpager_indicator, position + 1, mUrls.length));
	}

	/** Network images go through the app's image loader. */
	protected void loadImage(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view);
	}
}
