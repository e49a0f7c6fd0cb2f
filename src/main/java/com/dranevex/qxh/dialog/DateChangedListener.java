/*
 * Keeps DatePickerDialog's title and stored date in step with the picker.
 */
package com.dranevex.qxh.dialog;

import android.widget.DatePicker;

final class DateChangedListener implements DatePicker.OnDateChangedListener {
    final DatePickerDialog dialog;

    DateChangedListener(DatePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear is zero-based, so +1 for display: 2 shows as 3月, while the stored month
		// stays zero-based for onDateSelected.
		dialog.titleView.setText(year + "年" + (monthOfYear + 1) + "月");
		dialog.year = year;
		dialog.month = monthOfYear;
		dialog.day = dayOfMonth;
	}
}
