// Plain stand-in for the Alipay SDK's payment task (a billing stand-in): it reaches no payment
// service and answers resultStatus 6001 (cancelled, unpaid). Only a test's own call may set it to
// paid (9000), through setAnswer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean sPaid = false;

	/** Test only: only a test's own call may set it. */
	public static void setAnswer(boolean paid) {
		sPaid = paid;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Returns at once; the SDK call blocks until paying ends.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return sPaid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
				: "resultStatus={6001};memo={用户取消};result={}";
	}
}
