// Plain stand-in for the Baidu location SDK's client (a device stand-in). Its input is the device
// fix that runs and tests set with LocationClient.setDeviceLocation(fix) (null = no fix). While
// started, a client hands the current fix to its listeners on the main looper, first at once, then
// once per scan span; without a fix nothing is delivered.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private static BDLocation sDeviceFix = null;

	/** The stand-in's input: the fix the device reports from now on. */
	public static void setDeviceLocation(BDLocation fix) {
		sDeviceFix = fix;
	}

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private Handler mHandler = null;
	private boolean mStarted = false;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			BDLocation fix = sDeviceFix;
			if (fix != null) {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
					l.onReceiveLocation(fix);
				}
			}
			// Any positive span repeats here, while the Baidu SDK treats spans under 1000 ms as a
			// request for one fix.
			if (mStarted && mOption.scanSpan > 0) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(mTick);
		}
	}

	public void stop() {
		mStarted = false;
		if (mHandler != null) {
			mHandler.removeCallbacks(mTick);
		}
	}
}
