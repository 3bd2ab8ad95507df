// Plain stand-in for the Baidu map SDK's my-location layer settings.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	final LocationMode mode;

	/**
	 * Ignores enableDirection and customMarker.
	 */
	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.mode = mode;
	}
}
