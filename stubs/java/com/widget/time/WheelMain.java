/*
 * Stand-in for the date-time wheel (com.widget.time), which no registry serves. Written from the
 * app's calls: it drives the framework's NumberPickers of the app's layout R.layout.timepicker
 * (year, month, day, and hour and minute when the time is picked too) and writes the picked time
 * as "yyyy-MM-dd HH:mm:ss".
 */
package com.widget.time;

import java.util.Calendar;
import java.util.Locale;

import android.view.View;
import android.widget.NumberPicker;

import com.beltario.user.R;

public class WheelMain {

	/** 屏幕高度, 由调用方设置 */
	public int screenheight;
	private final boolean mHasSelectTime;
	private final NumberPicker mYear, mMonth, mDay, mHour, mMinute;

	public WheelMain(View view, boolean hasSelectTime) {
		mHasSelectTime = hasSelectTime;
		mYear = (NumberPicker) view.findViewById(R.id.wheel_year);
		mMonth = (NumberPicker) view.findViewById(R.id.wheel_month);
		mDay = (NumberPicker) view.findViewById(R.id.wheel_day);
		mHour = (NumberPicker) view.findViewById(R.id.wheel_hour);
		mMinute = (NumberPicker) view.findViewById(R.id.wheel_minute);
		if (!hasSelectTime) {
			mHour.setVisibility(View.GONE);
			mMinute.setVisibility(View.GONE);
		}
	}

	/**
	 * month 从 0 起 (0-11), 与 Time.month 相同
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format(Locale.US, "%02d", value);
			}
		};
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setDayRange();
			}
		};
		init(mYear, year - 10, year + 10, year, null);
		init(mMonth, 1, 12, month + 1, twoDigits);
		init(mDay, 1, 31, day, twoDigits);
		init(mHour, 0, 23, hour, twoDigits);
		init(mMinute, 0, 59, minute, twoDigits);
		mYear.setOnValueChangedListener(dayRange);
		mMonth.setOnValueChangedListener(dayRange);
		setDayRange();
	}

	private static void init(NumberPicker picker, int min, int max, int value, NumberPicker.Formatter formatter) {
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setFormatter(formatter);
	}

	// 当月的天数
	private void setDayRange() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mYear.getValue(), mMonth.getValue() - 1, 1);
		mDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public String getTime() {
		String date = String.format(Locale.US, "%d-%02d-%02d", mYear.getValue(), mMonth.getValue(), mDay.getValue());
		if (!mHasSelectTime) {
			return date;
		}
		return date + String.format(Locale.US, " %02d:%02d:00", mHour.getValue(), mMinute.getValue());
	}
}
