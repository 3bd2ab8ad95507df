/*
 * Shows NumberPicker dialogs and returns the choice as a string through OnTimePickerListener. The
 * time picker builds 31 day labels from today and adds hour and minute wheels, while the address
 * and service pickers show one wheel over a string array. All of them fill wheels through setup
 * and open through show, where OK reads the wheels via a ResultText and Cancel calls onCancel.
 */
package com.seldator.st_apartment.exlib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.seldator.st_apartment.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

/**
 * Picker dialogs for a time (today to 30 days ahead), an address and a service type.
 */
public class SwWheelUtil {

	private static final int DAYS = 30;

	public interface OnTimePickerListener {
		void onResult(String s);
		void onCancel();
	}

	/** Answers "yyyy-MM-dd HH:mm"; starts at initial, or now when it is null. */
	public static void initWheelTimePicker(Context context, final OnTimePickerListener listener, Date initial) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, null);
		final NumberPicker dateWheel = (NumberPicker) view.findViewById(R.id.datewheel);
		final NumberPicker hourWheel = (NumberPicker) view.findViewById(R.id.hourwheel);
		final NumberPicker minuteWheel = (NumberPicker) view.findViewById(R.id.minutewheel);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// Holds 31 labels, today plus 30 more days, counted from the moment the dialog is built.
		final String[] days = new String[DAYS + 1];
		Calendar day = Calendar.getInstance();
		for (int i = 0; i <= DAYS; i++) {
			days[i] = format.format(day.getTime());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		Calendar start = Calendar.getInstance();
		if (initial != null) {
			start.setTime(initial);
		}
		int dayIndex = 0;
		String startDay = format.format(start.getTime());
		// When initial falls outside the 31 days, the date wheel stays on today, but the hour and
		// minute below still come from initial.
		for (int i = 0; i <= DAYS; i++) {
			if (days[i].equals(startDay)) {
				dayIndex = i;
			}
		}
		setup(dateWheel, days, dayIndex);
		dateWheel.setWrapSelectorWheel(false);
		hourWheel.setMinValue(0);
		hourWheel.setMaxValue(23);
		hourWheel.setValue(start.get(Calendar.HOUR_OF_DAY));
		minuteWheel.setMinValue(0);
		minuteWheel.setMaxValue(59);
		minuteWheel.setValue(start.get(Calendar.MINUTE));

		show(context, "选择时间", view, listener, new ResultText() {
			public String get() {
				// Example: day index 2, hour 9 and minute 5 give days[2] + " 09:05".
				return days[dateWheel.getValue()] + String.format(Locale.US, " %02d:%02d", hourWheel.getValue(), minuteWheel.getValue());
			}
		});
	}

	public static void initWheelAddressPicker(Activity activity, OnTimePickerListener listener, String current, List<String> items) {
		showListPicker(activity, "选择地址", listener, current, items.toArray(new String[0]));
	}

	public static void initWheelRecivePicker(Activity activity, OnTimePickerListener listener, String current) {
		// A fixed pair of service options; current selects one of them only when it matches
		// exactly.
		showListPicker(activity, "选择服务方式", listener, current, new String[] { "我上门服务", "你过来" });
	}

	private static void showListPicker(Context context, String title, OnTimePickerListener listener, String current, final String[] items) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_address_picker, null);
		final NumberPicker wheel = (NumberPicker) view.findViewById(R.id.addresswheel);
		int index = 0;
		for (int i = 0; i < items.length; i++) {
			// A null or unmatched current leaves the wheel on the first item.
			if (items[i].equals(current)) {
				index = i;
			}
		}
		setup(wheel, items, index);
		show(context, title, view, listener, new ResultText() {
			public String get() {
				return items[wheel.getValue()];
			}
		});
	}

	private interface ResultText {
		String get();
	}

	private static void setup(NumberPicker wheel, String[] values, int index) {
		// Clearing the labels first keeps an earlier, shorter array from being used against the
		// new range while the min and max change.
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		// Indices 0 to length-1 map straight onto values, so getValue can index the array
		// directly.
		wheel.setMaxValue(values.length - 1);
		wheel.setDisplayedValues(values);
		wheel.setValue(index);
	}

	/**
	 * The result text is read only when OK is pressed, so it reflects the wheels at that moment; a
	 * null listener makes both buttons only close the dialog.
	 */
	private static void show(Context context, String title, View view, final OnTimePickerListener listener, final ResultText result) {
		new AlertDialog.Builder(context).setTitle(title).setView(view)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onResult(result.get());
					}
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onCancel();
					}
				}
			}).show();
	}
}
