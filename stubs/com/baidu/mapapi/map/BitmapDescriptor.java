// Plain stand-in for the Baidu map SDK's marker image: the drawable resource it shows.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	/**
	 * Holds only the resource id; the SDK's descriptor holds a decoded bitmap.
	 */
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
