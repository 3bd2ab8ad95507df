// Stand-in for the andbase library's AbAlertDialogFragment, written from this app's calls (only its listener type is used).
package com.ab.fragment;

public class AbAlertDialogFragment {
	public interface AbDialogOnClickListener {
		void onPositiveClick();

		void onNegativeClick();
	}
}
