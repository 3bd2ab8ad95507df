/*
 * Starts an Alipay payment and reports the result on the main thread. pay builds the order string,
 * runs the PayTask call on a new thread because it blocks, and then posts the outcome to the main
 * looper. getResultStatus takes the resultStatus field from the reply, and only "9000" counts as
 * success.
 */
package com.seldator.st_apartment.alipay;

import java.util.Locale;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.seldator.st_apartment.model.ReciveDetail;

/**
 * 支付宝支付：生成订单信息，在工作线程调用PayTask，resultStatus为9000时成功，结果回到主线程。
 */
public class Alipay {
	public interface AlipayListener {
		void onSuccess(String result);
		void onFailure(String result);
	}

	private Activity mActivity;
	private AlipayListener mListener;

	public Alipay(Activity activity, AlipayListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void pay(String orderId, ReciveDetail recive) {
		// The amount is always written with two decimals in US format, for example a go_money of
		// 12.5 becomes total_fee="12.50".
		final String orderInfo = "out_trade_no=\"" + orderId + "\"&subject=\"订单支付\"&total_fee=\""
				+ String.format(Locale.US, "%.2f", recive.getGo_money()) + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The second argument true lets the SDK show its loading view while this thread
				// waits for the reply.
				final String result = new PayTask(mActivity).pay(orderInfo, true);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A missing or malformed reply gives a null status, which also goes to
						// onFailure.
						if ("9000".equals(getResultStatus(result))) {
							mListener.onSuccess(result);
						} else {
							mListener.onFailure(result);
						}
					}
				});
			}
		}).start();
	}

	// result: resultStatus={...};memo={...};result={...}
	private static String getResultStatus(String result) {
		String key = "resultStatus={";
		// Example: "resultStatus={9000};memo={}" starts after "resultStatus={" and ends at the
		// next '}', which gives "9000".
		int start = result == null ? -1 : result.indexOf(key);
		if (start < 0) {
			return null;
		}
		start += key.length();
		int end = result.indexOf('}', start);
		return end < 0 ? null : result.substring(start, end);
	}
}
