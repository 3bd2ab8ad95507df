// Stand-in for the andbase library's AbViewHolder, written from this app's calls.
package com.ab.util;

import android.view.View;

public class AbViewHolder {
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// Looks the id up anew on every call; andbase caches each found view in a SparseArray kept
		// as the view's tag.
		return (T) view.findViewById(id);
	}
}
