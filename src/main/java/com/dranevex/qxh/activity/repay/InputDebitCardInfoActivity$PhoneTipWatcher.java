package com.dranevex.qxh.activity.repay;

import android.text.Editable;
import android.text.TextWatcher;

import com.dranevex.qxh.R;
import com.dranevex.qxh.util.PhoneValidator;

/**
 * Swaps the hint under the phone field between the red format error and the grey normal tip.
 */
class InputDebitCardInfoActivity$PhoneTipWatcher implements TextWatcher {
	final InputDebitCardInfoActivity activity;
	
	InputDebitCardInfoActivity$PhoneTipWatcher(InputDebitCardInfoActivity activity) {
		this.activity = activity;
	}
	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable editable) {
		String phoneStr = editable.toString().replaceAll(" ", "");
		// Only a complete 11-digit number that fails PhoneValidator shows the error. Shorter or
		// longer input keeps the grey tip, so half-typed numbers are not flagged.
		if (phoneStr.length() == 11 && !PhoneValidator.isValid(phoneStr)) {
			this.activity.tv_phone_format_error.setText(this.activity.getResources().getString(R.string.phone_format_error));
			this.activity.tv_phone_format_error.setTextColor(this.activity.getResources().getColor(R.color.red));
		} else {
			this.activity.tv_phone_format_error.setText(this.activity.getResources().getString(R.string.repay_phone_tip));
			this.activity.tv_phone_format_error.setTextColor(this.activity.getResources().getColor(R.color.grey));
		}
	}
}
