/*
 * Static helpers over the shared RadarSearchManager. initBaiduRader stores a context and registers
 * a listener that only logs upload results. uploadUserInfoOnce sends one position with the current
 * uid in the comments field, which BaiduMapActivity later reads back as each marker's "uid". Each
 * call to initBaiduRader adds one more listener.
 */
package com.seldator.st_apartment.activity.view_map;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarNearbyResult;
import com.baidu.mapapi.radar.RadarSearchError;
import com.baidu.mapapi.radar.RadarSearchListener;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.baidu.mapapi.radar.RadarUploadInfo;
import com.lidroid.xutils.util.LogUtils;
import com.seldator.st_apartment.global.GlobalVarUtil;

public class BaiduRaderUtil {
	public static Context mContext = null;
	
	public static void initBaiduRader(Context context) {
		mContext = context;
		RadarSearchManager.getInstance().addNearbyInfoListener(new RadarSearchListener() {
	        @Override
	        public void onGetUploadState(RadarSearchError error) {

	            if (error == RadarSearchError.RADAR_NO_ERROR) {
	            	LogUtils.d("上传位置成功 " + error.toString());

	            } else {
	            	LogUtils.d("上传位置  " + error.toString());
	            }

	        }

	        @Override
	        public void onGetNearbyInfoList(RadarNearbyResult nr, RadarSearchError error) {


	        }

			@Override
			public void onGetClearInfoState(RadarSearchError error) {
				
			}
	    });
		RadarSearchManager.getInstance().setUserID(null);
	}
	
    public static void uploadUserInfoOnce(LatLng pt) {
    	// Only a null uid skips the upload; an empty uid is still sent and would show on the map
    	// as uid "0".
    	if (GlobalVarUtil.userInfo.getUid() != null) {
	    	// 单次上传当前地址
	    	RadarUploadInfo info = new RadarUploadInfo();
	    	// The comments field carries the uid, which parseResultToMap stores in each marker
	    	// bundle.
	    	info.comments = GlobalVarUtil.userInfo.getUid();
	    	info.pt = pt;
	        RadarSearchManager.getInstance().uploadInfoRequest(info);
    	}
    } 
}
