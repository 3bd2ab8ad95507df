// Stand-in for the andbase library's AbActivity, written from this app's calls.
package com.ab.activity;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ab.view.titlebar.AbTitleBar;

/** A screen with a title bar above the content that setAbContentView inflates. */
public class AbActivity extends FragmentActivity {
	public Application abApplication;
	public LayoutInflater mInflater;
	private AbTitleBar mTitleBar;
	private FrameLayout mContentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		abApplication = getApplication();
		mInflater = LayoutInflater.from(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new AbTitleBar(this);
		root.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mContentLayout = new FrameLayout(this);
		root.addView(mContentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	public AbTitleBar getTitleBar() {
		return mTitleBar;
	}

	public void setAbContentView(int layoutId) {
		mContentLayout.removeAllViews();
		mInflater.inflate(layoutId, mContentLayout);
	}
}
