// Plain stand-in for the Baidu radar service's search request: centre, page and radius (metres).
package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

public class RadarNearbySearchOption {
	LatLng center;
	int page;
	int radius;

	public RadarNearbySearchOption centerPt(LatLng center) {
		this.center = center;
		return this;
	}

	public RadarNearbySearchOption pageNum(int page) {
		this.page = page;
		return this;
	}

	public RadarNearbySearchOption radius(int radius) {
		this.radius = radius;
		return this;
	}
}
