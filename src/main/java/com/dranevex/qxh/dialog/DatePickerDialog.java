/*
 * Year-and-month picker dialog: a DatePicker starts at today, a change listener mirrors each pick
 * into the year, month and day fields and the title, and the confirm button passes those fields to
 * a DateSelectListener set through setConfirmButton. month follows Calendar's zero-based numbering
 * throughout.
 */
package com.dranevex.qxh.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dranevex.qxh.R;

import java.util.Calendar;

public class DatePickerDialog extends Dialog implements DialogInterface {

	private DatePicker datePicker;

	TextView titleView;

	int year;
	int month;
	int day;

	DateSelectListener listener;

	private TextView confirmView;

	private boolean spinnerHidden = false;

	public DatePickerDialog(Context context) {
		// Holo light dialog theme on Honeycomb and later, the app's custom theme below that.
		super(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.style.Theme_Holo_Light_Dialog_NoActionBar
		        : R.style.ThemeDialogCustom);

		setContentView(R.layout.dialog_date_picker);
		// Back cannot close the dialog; closing relies on ConfirmClickListener or on the
		// DateSelectListener it calls.
		setCancelable(false);
		// Order matters: setContentView must precede the findViewById calls, and initDate fills
		// the fields that initViews shows in the title and initDatePicker passes to init.
		initDate();
		initViews();
		initDatePicker();
	}

	private void initDate() {
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(year + "年" + (month + 1) + "月");
		confirmView = (TextView) findViewById(R.id.confirm);
		confirmView.setOnClickListener(new ConfirmClickListener(this));
	}

	private void initDatePicker() {
		datePicker = (DatePicker) findViewById(R.id.datepicker);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Hides the calendar view so only the spinners show; this method does not exist before
			// Honeycomb.
			datePicker.setCalendarViewShown(false);
		}
		datePicker.init(year, month, day, new DateChangedListener(this));
		// spinnerHidden is never set to true in this class, so the day spinner is hidden on every
		// construction.
		if (!spinnerHidden) {
			hideDayPicker();
		}
	}

	// 隐藏日选择器，只保留年月
	private void hideDayPicker() {
		try {
			// The day spinner carries the platform id "day". A failure is printed and leaves the
			// day spinner visible.
			View daySpinner = datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
			daySpinner.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setConfirmButton(String text, DateSelectListener listener) {
		// Until this is called listener is null and confirm just dismisses the dialog.
		confirmView.setText(text);
		this.listener = listener;
	}

}
