/*
 * Holds the logged-in user in one static field and mirrors it as Gson JSON in private shared
 * preferences. initUserInfo loads the saved copy at start, and saveUserInfo replaces the field and
 * writes it back, so both always agree after either call. Also resolves a file or content picture
 * Uri to a file path.
 */
package com.seldator.st_apartment.global;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ab.global.AbAppConfig;
import com.google.gson.Gson;
import com.seldator.st_apartment.model.UserInfo;

/**
 * 全局变量: the logged-in user, kept as JSON in the app's shared preferences.
 */
public class GlobalVarUtil {
	private static final String KEY_USER_INFO = "user_info";

	/** Never null; a user with no uid is logged out. */
	public static UserInfo userInfo = new UserInfo();

	public static void initUserInfo(Context context) {
		String json = prefs(context).getString(KEY_USER_INFO, null);
		// A missing key, or JSON that parses to null, leaves a fresh empty user, so the field is
		// never set to null.
		UserInfo info = json == null ? null : new Gson().fromJson(json, UserInfo.class);
		userInfo = info == null ? new UserInfo() : info;
	}

	public static void saveUserInfo(Context context, UserInfo info) {
		// Passing null logs out: an empty user replaces the field and is saved in its place.
		userInfo = info == null ? new UserInfo() : info;
		// commit writes synchronously, so a following initUserInfo reads this value back.
		prefs(context).edit().putString(KEY_USER_INFO, new Gson().toJson(userInfo)).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(AbAppConfig.SHARED_PATH, Context.MODE_PRIVATE);
	}

	/** 获取图片真实路径 */
	public static String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri) return null;
		final String scheme = uri.getScheme();
		String data = null;
		// A Uri with no scheme is treated like a file Uri, and its path is returned unchanged.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					// Only the first row is read. A provider without the DATA column, or an empty
					// cursor, leaves the result null.
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		// Any other scheme, such as http, returns null.
		return data;
	}
}
