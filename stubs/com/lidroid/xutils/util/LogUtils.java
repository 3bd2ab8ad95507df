// Stand-in for xUtils' LogUtils, written from this app's calls.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static String customTagPrefix = "";
	public static boolean allowI = true;

	public static void d(String content) {
		// The tag is the prefix alone; xUtils also adds the caller's class, method and line.
		Log.d(customTagPrefix.length() > 0 ? customTagPrefix : "LogUtils", content);
	}
}
