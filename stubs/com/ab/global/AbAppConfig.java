// Stand-in for the andbase library's AbAppConfig, written from this app's calls.
package com.ab.global;

public class AbAppConfig {
	/** Name of the app's shared preferences file. */
	public static String SHARED_PATH = "app_share";
	/** The width and height the UI is designed for; the app sets them at start. */
	public static int UI_WIDTH = 720;
	public static int UI_HEIGHT = 1280;
}
