// Plain stand-in for the Baidu radar service's result codes.
package com.baidu.mapapi.radar;

public enum RadarSearchError {
	RADAR_NO_ERROR, RADAR_PARAM_ERROR
}
