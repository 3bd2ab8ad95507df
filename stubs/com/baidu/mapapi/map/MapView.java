// Plain stand-in for the Baidu map SDK's map renderer view: no tiles are drawn; the markers of its
// BaiduMap are its ImageView children, placed around the map centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap mMap = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void showScaleControl(boolean show) {
	}

	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Only drops the markers; the SDK's call also frees its map engine.
	 */
	public void onDestroy() {
		mMap.clear();
	}
}
