/*
 * Holds only the OnDateSetListener callback type, which receives the chosen year, month and day.
 */
package com.belrilor.ixuehao.widget.datetimepicker.date;

/**
 * 日期选择对话框的回调类型（发布活动页实现它；对话框本身用的是系统的DatePickerDialog）。
 */
public class DatePickerDialog {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
	}
}
