// Stand-in for the andbase library's AbListViewFooter, written from this app's calls.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** The pull-up footer: the header's parts with the load texts. */
public class AbListViewFooter extends AbListViewHeader {
	public AbListViewFooter(Context context) {
		super(context, "加载更多", "松开加载", "正在加载...");
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		setHeaderProgressBarDrawable(drawable);
	}
}
