/*
 * Shows a Baidu map that follows the device, driven by a location client that reports about once a
 * second. Each fix records the street address, moves the location marker and asks the radar
 * service for entries within 3 km, which are redrawn as clickable markers. The order type from the
 * launching intent ("OrderType", default 0) sets the title and is passed on with the latest
 * address when the submit button opens NewOrderViewActivity. A RESULT_OK coming back is handed up
 * and closes this screen. Lifecycle callbacks forward to the MapView and stop or restart the
 * location client.
 */
package com.seldator.st_apartment.activity.view_map;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarNearbyResult;
import com.baidu.mapapi.radar.RadarNearbySearchOption;
import com.baidu.mapapi.radar.RadarSearchError;
import com.baidu.mapapi.radar.RadarSearchListener;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.lidroid.xutils.util.LogUtils;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.activity.view_order.NewOrderViewActivity;
import com.seldator.st_apartment.activity.view_order.RecivedUserViewActivity;
import com.seldator.st_apartment.global.Constant;

public class BaiduMapActivity extends AbActivity {
	private AbTitleBar mAbTitleBar = null;
	
	private MapView mMapView = null;
	public BaiduMap mBaiduMap;
	public LocationClient mLocationClient;
	public GeofenceClient mGeofenceClient;
	public BitmapDescriptor mCurrentMarker = null;
	/**
	 * Only the first fix recenters the camera; later fixes leave panning to the FOLLOWING mode.
	 */
	private boolean isFirstLoc = true; // 是否首次定位
	
	public MyLocationListenner myListener = new MyLocationListenner();
	
	public int mOrderType = 0;
    private TextView popupText = null; // 泡泡view
	
    /** 雷达检索管理器 */
    private RadarSearchManager mManager;
    /**
     * Stays null until the first fix arrives, so tapping submit before then sends a null
     * "LBSAddress".
     */
    private String mAddress;  // 当前位置
    private LatLng pt;

	private void initTitleBar() {
		mAbTitleBar = this.getTitleBar();
		// Relies on mOrderType being read from the intent before initTitleBar is called in
		// onCreate.
		mAbTitleBar.setTitleText(Constant.getStringByOrderType(mOrderType));
		mAbTitleBar.setPadding(20, 0, 20, 0);
		mAbTitleBar.setTitleBarBackground(R.drawable.banner);
		mAbTitleBar.setLogo(R.drawable.arrow_left);
		mAbTitleBar.setTitleTextColorRes(Color.BLACK);
		// 设置标题栏可见
		mAbTitleBar.setVisibility(View.VISIBLE);
		// 移除右边控件
		mAbTitleBar.clearRightView();
		mAbTitleBar.setLogoOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	        	finish();
	        }
	    });
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d("LogUtils: BaiduMapActivity");

		// Must run before the layout holding the MapView is inflated by setAbContentView.
		SDKInitializer.initialize(getApplicationContext());
		setAbContentView(R.layout.activity_baidumap);

		mOrderType = getIntent().getIntExtra("OrderType", 0);
		initTitleBar();

		// Init map view
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap(); // 获取地图控制器
		mMapView.showScaleControl(true); // 显示比例尺控件
		mMapView.showZoomControls(false); // 隐藏缩放按钮
		// Start at zoom level 19, a close street-level view.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(19.0f); // 设置默认缩放比例
		mBaiduMap.animateMapStatus(mapStatusUpdate);
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning true consumes the tap. The marker's extra bundle is the one built in
				// parseResultToMap, carrying a "uid" key.
				boolean result = false;
				if (marker != null) {
					Intent i = new Intent(BaiduMapActivity.this, RecivedUserViewActivity.class);
					i.putExtras(marker.getExtraInfo());
					startActivity(i);
					result = true;
				}
				return result;
			}
		});

		// Init GPS locate
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		/** 地图设置 */
		// 配置定位图层显示方式
		// 普通显示，不显示方向
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null));

		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Scan span of 1000 ms: a fix, and so a radar query, roughly every second.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();

		// 设置geo上传
        mManager = RadarSearchManager.getInstance();
        mManager.addNearbyInfoListener(mRaderListener);
        mManager.setUserID(null);
		
        Button btn = (Button)findViewById(R.id.btn_submit);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取当前地址，发送到order
				Intent intent = new Intent(BaiduMapActivity.this, NewOrderViewActivity.class);
				intent.putExtra("OrderType", mOrderType);
				intent.putExtra("LBSAddress", mAddress);
				// Request code 2. onActivityResult does not check it and reacts to any RESULT_OK.
				startActivityForResult(intent, 2);
			}
		});
        
	}
	public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // mBaiduMap is set to null in onDestroy, so late location callbacks stop here.
            if (location == null || mMapView == null || mBaiduMap == null) {
                return;
            }
            
            // 查询
            pt = new LatLng(location.getLatitude(), location.getLongitude());
            // The radius is in metres: 3 * 1000 = 3000 m around the fix, first page only.
            RadarNearbySearchOption option = new RadarNearbySearchOption().centerPt(pt)
                    .pageNum(0).radius(3 * 1000);
            mManager.nearbyInfoRequest(option);		
            
            // 记录当前街道和具体地址
            mAddress = location.getAddrStr();
                        
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Switches from the NORMAL mode set in onCreate to FOLLOWING once a fix exists, and
            // repeats this on every fix.
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
    				MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
            // First fix only: animate the camera to the device position.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
	
    /** 雷达检索监听器 */
    RadarSearchListener mRaderListener = new RadarSearchListener() {

        @Override
        public void onGetNearbyInfoList(RadarNearbyResult result,
                RadarSearchError error) {
            // On success the result replaces all markers; on failure the old markers stay and the
            // error is logged.
            if (error == RadarSearchError.RADAR_NO_ERROR) {
                Toast.makeText(BaiduMapActivity.this, "查询周边成功", Toast.LENGTH_LONG).show();
                // 在地图上添加
                parseResultToMap(result);

            } else {
            	LogUtils.d("查询周边  " + error.toString());
                Toast.makeText(BaiduMapActivity.this, "查询周边失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetUploadState(RadarSearchError error) {

            // RadarSearchManager is a shared instance, so while this listener is registered it
            // also receives results of uploads made elsewhere, such as
            // BaiduRaderUtil.uploadUserInfoOnce.
            if (error == RadarSearchError.RADAR_NO_ERROR) {
                Toast.makeText(BaiduMapActivity.this, "单次上传位置成功", Toast.LENGTH_LONG).show();

            } else {
            	LogUtils.d("上传位置  " + error.toString());
                Toast.makeText(BaiduMapActivity.this, "单次上传位置失败", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onGetClearInfoState(RadarSearchError error) {

        }

    };

    public void parseResultToMap(RadarNearbyResult res) {
    	// Clears every overlay first, so an empty or null result leaves no markers, and each query
    	// fully replaces the previous set.
    	mBaiduMap.clear();
        if (res == null || res.infoList == null || res.infoList.size() <= 0) {
            return;
        }
        for (int i = 0; i < res.infoList.size(); i++) {
            MarkerOptions option = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding))
                    .position(res.infoList.get(i).pt);
            Bundle des = new Bundle();
			// A null or empty comments field becomes uid "0"; otherwise comments is taken as the
			// uid, matching what uploadUserInfoOnce writes.
			if (res.infoList.get(i).comments == null || res.infoList.get(i).comments.equals("")) {
				des.putString("uid", "0");
			} else {
				des.putString("uid", res.infoList.get(i).comments);
			}
            option.extraInfo(des);

            mBaiduMap.addOverlay(option);
        }
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Passes the child's data up to this activity's caller and closes, so a completed order
    	// returns straight to the launcher.
    	if (resultCode == RESULT_OK) {
    		// 关闭本界面，刷新Activity
			setResult(RESULT_OK, data);
			finish();
    	}
    }

 	@Override
	protected void onDestroy() {
 		// Unregisters from the shared manager so it no longer calls back into a destroyed
 		// activity.
 		RadarSearchManager.getInstance().removeNearbyInfoListener(mRaderListener);
		mMapView.onDestroy();
		mLocationClient.stop();
		mBaiduMap = null;
		super.onDestroy();
	}

 	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume(); // 管理地图生命周期
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause(); // 管理地图生命周期
	}

	@Override
	protected void onStop() {
		// The location client is stopped here, started again in onRestart and stopped again in
		// onDestroy.
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restarts the client stopped in onStop.
		mLocationClient.start();
	}

	/**
	 * Log output wrapper function.
	 */
	public void logMsg(String msg) {
		LogUtils.d(msg);
	}
}
