// Plain stand-in for one Baidu radar search hit: another user's upload and its distance in metres.
package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

public class RadarNearbyInfo {
	public String userID;
	public LatLng pt;
	public String comments;
	public int distance;
}
