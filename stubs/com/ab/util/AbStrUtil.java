// Stand-in for the andbase library's AbStrUtil, written from this app's calls.
package com.ab.util;

public class AbStrUtil {
	/** True when the string is one or more digits. */
	public static boolean isNumber(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
