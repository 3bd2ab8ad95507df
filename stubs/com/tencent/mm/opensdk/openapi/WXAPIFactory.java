// Plain stand-in for the WeChat SDK's API factory (a billing stand-in): by default WeChat is not
// installed and nothing is paid. Only a test's own call may change that, through setAnswer.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	static boolean sInstalled = false;
	static boolean sPaid = false;

	/** Test only: only a test's own call may set it. */
	public static void setAnswer(boolean installed, boolean paid) {
		sInstalled = installed;
		sPaid = paid;
	}

	/**
	 * Ignores context and appId, which the SDK uses.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI();
	}
}
