// Plain stand-in for the Baidu map SDK's map controller: keeps the centre and zoom (the centre
// follows my-location data in FOLLOWING mode) and shows each added marker as an ImageView child
// of its MapView, whose click goes to the marker-click listener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mView;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private OnMarkerClickListener mMarkerClickListener = null;
	private LatLng mCenter = new LatLng(0, 0);
	private float mZoom = 12;
	private boolean mMyLocationEnabled = false;
	private MyLocationConfiguration mMyLocationConfig = null;

	BaiduMap(MapView view) {
		mView = view;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Jumps at once; the SDK animates the move.
		if (update.target != null) {
			mCenter = update.target;
		}
		if (update.zoom > 0) {
			mZoom = update.zoom;
		}
		for (Marker m : mMarkers) {
			place(m);
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		mMyLocationConfig = config;
	}

	/** In FOLLOWING or COMPASS mode the map centre follows the location. */
	public void setMyLocationData(MyLocationData data) {
		// Draws no location dot, unlike the SDK; only the centre may move.
		if (mMyLocationEnabled && mMyLocationConfig != null
				&& mMyLocationConfig.mode != MyLocationConfiguration.LocationMode.NORMAL) {
			animateMapStatus(new MapStatusUpdate(new LatLng(data.latitude, data.longitude), 0));
		}
	}

	public void clear() {
		for (Marker m : mMarkers) {
			mView.removeView(m.view);
		}
		mMarkers.clear();
	}

	public Marker addOverlay(OverlayOptions options) {
		// Other overlay kinds throw ClassCastException here; the SDK accepts them.
		MarkerOptions o = (MarkerOptions) options;
		ImageView view = new ImageView(mView.getContext());
		if (o.icon != null) {
			view.setImageResource(o.icon.resId);
		}
		final Marker marker = new Marker(o, view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMarkerClickListener != null) {
					mMarkerClickListener.onMarkerClick(marker);
				}
			}
		});
		mView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mMarkers.add(marker);
		place(marker);
		return marker;
	}

	// Offset from the centre: 256 * 2^zoom pixels round the world.
	private void place(Marker m) {
		if (m.options.position == null) {
			return;
		}
		double pixelsPerDegree = 256 * Math.pow(2, mZoom) / 360;
		// Latitude maps linearly here, not by the SDK's Mercator projection.
		m.view.setTranslationX((float) ((m.options.position.longitude - mCenter.longitude) * pixelsPerDegree));
		m.view.setTranslationY((float) ((mCenter.latitude - m.options.position.latitude) * pixelsPerDegree));
	}
}
