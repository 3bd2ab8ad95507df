/*
 * Builds a payment request for the WeChat SDK and reports the outcome through a listener. pay
 * sends the request with this object as its handler, and onResp turns the reply code into success,
 * cancel or failure. The constructor registers the app id once, so every call after it uses the
 * same registered API.
 */
package com.seldator.st_apartment.wxapi;

import java.util.Locale;

import android.app.Activity;

import com.seldator.st_apartment.model.ReciveDetail;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：生成PayReq交给微信，微信的应答（errCode 0 成功）在主线程回到监听器。
 */
public class WechatPay implements IWXAPIEventHandler {
	public interface WechatPayListener {
		void onSuccess(String result);
		void onFailure(String result);
		void onPrepayOK(String result);
	}

	private IWXAPI mApi;
	private String mAppId;
	private WechatPayListener mListener;

	public WechatPay(Activity activity, WechatPayListener listener) {
		mListener = listener;
		// The package name serves as the app id for both the API and each request.
		mAppId = activity.getPackageName();
		mApi = WXAPIFactory.createWXAPI(activity, mAppId);
		mApi.registerApp(mAppId);
	}

	public boolean isWechatAppInstalled() {
		return mApi.isWXAppInstalled();
	}

	public boolean isWechatAppSupportAPI() {
		return mApi.isWXAppSupportAPI();
	}

	public void pay(String orderId, ReciveDetail recive) {
		PayReq req = new PayReq();
		req.appId = mAppId;
		req.prepayId = orderId;
		// The nonce is the nanosecond clock in hex, and the timestamp is in whole seconds.
		req.nonceStr = Long.toHexString(System.nanoTime());
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// Locale.US keeps a decimal point in every locale, so 3.5 becomes "3.50".
		req.extData = String.format(Locale.US, "%.2f", recive.getGo_money());
		// onPrepayOK fires before sending, so the listener hears it even when WeChat then cannot
		// be opened.
		mListener.onPrepayOK(orderId);
		if (!mApi.sendReq(req, this)) {
			mListener.onFailure("无法打开微信");
		}
	}

	@Override
	public void onResp(int errCode) {
		if (errCode == 0) {
			mListener.onSuccess("支付成功");
		} else if (errCode == -2) {
			mListener.onFailure("支付已取消");
		} else {
			mListener.onFailure("支付失败");
		}
	}
}
