/*
 * Confirm handler for the date dialog; with a listener set it hands over the current year,
 * zero-based month and day and leaves dismissing to that listener, otherwise it just dismisses.
 */
package com.dranevex.qxh.dialog;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
    final DatePickerDialog dialog;

    ConfirmClickListener(DatePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
	public void onClick(View v) {
		if (dialog.listener != null) {
			dialog.listener.onDateSelected(dialog, dialog.year, dialog.month, dialog.day);
		} else {
			dialog.dismiss();
		}
	}
}
