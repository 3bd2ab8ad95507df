// Plain stand-in for the Baidu map SDK's marker description: icon, position and extra data.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	/**
	 * A null icon or position passes; the SDK throws.
	 */
	BitmapDescriptor icon;
	LatLng position;
	Bundle extraInfo;

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}
}
