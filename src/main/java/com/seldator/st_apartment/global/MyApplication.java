/*
 * Process-wide holder for the logged-in user, session ID and settings flags, set up once in
 * onCreate. onCreate opens the shared preferences, fixes the design screen size, and configures
 * logging and the image loader. It then hands itself to the user-info, push, map and radar setup.
 * clearLoginParams wipes the stored preferences and the in-memory user together.
 */
package com.seldator.st_apartment.global;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.ab.global.AbAppConfig;
import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.activity.view_map.BaiduRaderUtil;
import com.seldator.st_apartment.model.User;
import com.seldator.st_apartment.wxapi.WechatPay;

public class MyApplication extends Application {
	public User mUser = null;
	public boolean userAutoLogin = true;
	public boolean ad = false; // 广告标记

	public boolean isFirstStart = true;
	public boolean isGetNotify = true;
	public boolean isDownloadAlert = true;
	public boolean is2G3GAlert = true;
	public SharedPreferences mSharedPreferences = null;

	public String sessionID = null;

	/**
	 * Null until some component calls setWXPay; getWXPay returns whatever was stored last.
	 */
	private WechatPay mWXPay = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Opened before every other step, so clearLoginParams does not see null once onCreate has
		// run.
		mSharedPreferences = getSharedPreferences(AbAppConfig.SHARED_PATH, Context.MODE_PRIVATE);

		AbAppConfig.UI_WIDTH = 1080;
		AbAppConfig.UI_HEIGHT = 1920;
		/*global xUtils variable*/
		LogUtils.customTagPrefix = "st_apartment";
		LogUtils.allowI = false;
		initImageLoader();
		
		/*
		 * 用户全局信息
		 */
		GlobalVarUtil.initUserInfo(this);
		
		/*
		 * jpush
		 */
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);
		
		SDKInitializer.initialize(this); //百度地图初始化
		
		BaiduRaderUtil.initBaiduRader(this);

	}
	
	// Create a default ImageLoader configuration
	private void initImageLoader(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.image_empty)	// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.image_error)			// 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true)							// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)								// 设置下载的图片是否缓存在SD卡中
		.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.defaultDisplayImageOptions(options)
		.discCacheSize(50 * 1024 * 1024)
		.discCacheFileCount(100)
		.writeDebugLogs()								// Remove for release app
		.build();
		
		// Must run before any screen asks ImageLoader for an image, because the shared singleton
		// cannot be used until it is configured.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 清除应用内用户登录信息
	 */
	public void clearLoginParams() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Removes every entry in the SHARED_PATH preferences, not only login keys; commit writes
		// synchronously before mUser is dropped.
		editor.clear();
		editor.commit();
		mUser = null;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public WechatPay getWXPay() {
		return mWXPay;
	}

	public void setWXPay(WechatPay wXPay) {
		mWXPay = wXPay;
	}
}
