// Plain stand-in for the WeChat SDK's API (a billing stand-in): see WXAPIFactory. A payment sent
// while WeChat counts as installed is answered on the main looper: 0 when paid, else -2 (cancelled).
package com.tencent.mm.opensdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class IWXAPI {
	IWXAPI() {
	}

	public boolean registerApp(String appId) {
		return WXAPIFactory.sInstalled;
	}

	public boolean isWXAppInstalled() {
		return WXAPIFactory.sInstalled;
	}

	public boolean isWXAppSupportAPI() {
		return WXAPIFactory.sInstalled;
	}

	/** false when WeChat cannot be opened; else the answer goes to handler. */
	public boolean sendReq(PayReq req, final IWXAPIEventHandler handler) {
		if (!WXAPIFactory.sInstalled) {
			return false;
		}
		final int errCode = WXAPIFactory.sPaid ? 0 : -2;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onResp(errCode);
			}
		});
		return true;
	}
}
