// Stand-in for the andbase library's AbListViewHeader, written from this app's calls.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The pull-down header: a progress bar (shown while refreshing) and a hint text. */
public class AbListViewHeader extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;
	private final ProgressBar mProgressBar;
	private final TextView mTextView;
	private final String[] mTexts;

	public AbListViewHeader(Context context) {
		this(context, "下拉刷新", "松开刷新", "正在刷新...");
	}

	AbListViewHeader(Context context, String... texts) {
		super(context);
		mTexts = texts;
		setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);
		addView(mProgressBar, new LayoutParams(pad * 3, pad * 3));
		mTextView = new TextView(context);
		addView(mTextView);
		setVisibility(GONE);
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		mProgressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
		mTextView.setText(mTexts[state]);
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}
}
