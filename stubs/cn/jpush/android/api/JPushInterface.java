// Plain stand-in for the JPush SDK: no push service is reached. It records the alias and tags the
// app sets (readable with getAlias() and getTags()) and answers each call with code 0.
package cn.jpush.android.api;

import java.util.HashSet;
import java.util.Set;

import android.content.Context;

public class JPushInterface {
	private static String sAlias = null;
	private static Set<String> sTags = new HashSet<String>();

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		sAlias = alias;
		// Answers synchronously with code 0; real JPush calls back later, after contacting its
		// server.
		callback.gotResult(0, sAlias, sTags);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		sTags = new HashSet<String>(tags);
		callback.gotResult(0, sAlias, sTags);
	}

	public static String getAlias() {
		return sAlias;
	}

	public static Set<String> getTags() {
		return sTags;
	}
}
