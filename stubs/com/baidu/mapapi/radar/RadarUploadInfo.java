// Plain stand-in for the Baidu radar service's upload: a user's position and comment.
package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

public class RadarUploadInfo {
	public String comments;
	public LatLng pt;
}
