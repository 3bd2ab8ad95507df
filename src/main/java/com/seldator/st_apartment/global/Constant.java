/*
 * Turns the numeric order type and state codes from the server into the labels, icons and texts
 * the lists show. It also holds the build state and passes progress dialog calls straight to the
 * library's dialog helper.
 */
package com.seldator.st_apartment.global;

import android.content.Context;

import com.ab.util.AbDialogUtil;
import com.seldator.st_apartment.R;

public class Constant {
	public enum AppState { DEBUG, RELEASE }

	/** Chooses the server addresses in HttpConstants. */
	public static AppState appState = AppState.DEBUG;

	/** 订单类型: 1 转让, 2 顺道, 3 顺便, 4 其他 */
	public static int getStringByOrderType(int type) {
		switch (type) {
		case 1:
			return R.string.main_btn_lab_zhuanrang;
		case 2:
			return R.string.main_btn_lab_shundao;
		case 3:
			return R.string.main_btn_lab_shunbian;
		case 4:
			return R.string.main_btn_lab_other;
		// Any other code, including 0, falls back to the default map title.
		default:
			return R.string.map_title_default;
		}
	}

	public static int getResourceByType(int type) {
		switch (type) {
		case 1:
			return R.drawable.icon_zhuanrang;
		case 2:
			return R.drawable.icon_shundao;
		case 3:
			return R.drawable.icon_shunbian;
		// Type 4 and every unknown code share the other icon, unlike the labels, where only 4 gets
		// the other text.
		default:
			return R.drawable.icon_other;
		}
	}

	/**
	 * 订单状态文字. viewType 0 is the owner's needs list, 10 the helper's orders list; in state 4
	 * the owner's review is substate % 10, the helper's substate / 10.
	 */
	public static String getStateString(int state, int substate, int viewType) {
		// Every viewType other than 0 gets the helper's wording, not just 10.
		boolean need = viewType == 0;
		switch (state) {
		case 1:
			return need ? "未接单" : "可接单";
		case 2:
			return need ? "已接单" : "待完成";
		case 3:
			return need ? "待付款" : "待收款";
		case 4:
			// Example: with substate 10 the owner sees 待评价, because 10 % 10 is 0, while the helper
			// sees 已评价, because 10 / 10 is 1.
			return (need ? substate % 10 : substate / 10) != 0 ? "已评价" : "待评价";
		case 5:
			return "已完成";
		case 6:
			return "已失效";
		default:
			// Unknown states show an empty label rather than failing.
			return "";
		}
	}

	public static void showProgressDialog(Context context) {
		AbDialogUtil.showProgressDialog(context);
	}

	public static void removeDialog(Context context) {
		AbDialogUtil.removeDialog(context);
	}
}
