// Stand-in for the andbase library's AbTitleBar, written from this app's calls.
package com.ab.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row: logo (hidden until set), title text, then the right-hand views. */
public class AbTitleBar extends LinearLayout {
	private final ImageView mLogoView;
	private final TextView mTitleText;
	private final LinearLayout mRightLayout;

	public AbTitleBar(final Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
		mLogoView = new ImageView(context);
		mLogoView.setVisibility(GONE);
		// A logo is the back arrow in this app: it closes the screen unless a caller sets its own click.
		mLogoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		addView(mLogoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mTitleText = new TextView(context);
		mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleText.setTextColor(Color.BLACK);
		mTitleText.setSingleLine(true);
		addView(mTitleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mRightLayout = new LinearLayout(context);
		mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(mRightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setTitleText(int resId) {
		mTitleText.setText(resId);
	}

	public void setTitleText(String text) {
		mTitleText.setText(text);
	}

	/** Takes an ARGB colour, as the callers pass. */
	public void setTitleTextColorRes(int color) {
		mTitleText.setTextColor(color);
	}

	public void setTitleBarBackground(int resId) {
		setBackgroundResource(resId);
	}

	/** Gravity of the title text, and of the bar's row. */
	public void setTitleBarGravity(int titleGravity, int barGravity) {
		mTitleText.setGravity(titleGravity);
		setGravity(barGravity);
	}

	public void setLogo(int resId) {
		mLogoView.setImageResource(resId);
		mLogoView.setVisibility(VISIBLE);
	}

	public ImageView getLogoView() {
		return mLogoView;
	}

	public void setLogoOnClickListener(View.OnClickListener listener) {
		mLogoView.setOnClickListener(listener);
	}

	public void addRightView(View view) {
		mRightLayout.addView(view);
	}

	public void clearRightView() {
		mRightLayout.removeAllViews();
	}
}
