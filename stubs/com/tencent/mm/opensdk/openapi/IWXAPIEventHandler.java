// Plain stand-in for the WeChat SDK's answer handler: errCode 0 paid, -2 cancelled.
package com.tencent.mm.opensdk.openapi;

public interface IWXAPIEventHandler {
	/**
	 * The SDK's handler also has onReq, and its onResp receives a BaseResp, not a bare code.
	 */
	void onResp(int errCode);
}
