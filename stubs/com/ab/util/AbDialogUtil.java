// Stand-in for the andbase library's AbDialogUtil, written from this app's calls.
package com.ab.util;

import java.util.Map;
import java.util.WeakHashMap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ab.fragment.AbAlertDialogFragment;

public class AbDialogUtil {
	/** The progress dialog each context shows, so removeDialog closes the right one. */
	private static final Map<Context, Dialog> sProgressDialogs = new WeakHashMap<Context, Dialog>();

	public static void showProgressDialog(Context context) {
		removeDialog(context);
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("正在加载...");
		dialog.show();
		sProgressDialogs.put(context, dialog);
	}

	public static void removeDialog(Context context) {
		Dialog dialog = sProgressDialogs.remove(context);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static void showAlertDialog(Context context, String title, String message,
			final AbAlertDialogFragment.AbDialogOnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onPositiveClick();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegativeClick();
					}
				}).show();
	}
}
