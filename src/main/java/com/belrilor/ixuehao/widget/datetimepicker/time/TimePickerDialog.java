/*
 * Holds only the OnTimeSetListener callback type, which receives the chosen hour of day and
 * minute.
 */
package com.belrilor.ixuehao.widget.datetimepicker.time;

/**
 * 时间选择对话框的回调类型（发布活动页实现它；对话框本身用的是系统的TimePickerDialog）。
 */
public class TimePickerDialog {

	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}
}
