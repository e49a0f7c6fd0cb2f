/*
 * Reuses CardNumberWatcher's rebuild and cursor logic and changes only where the spaces go.
 */
package com.dranevex.qxh.ui;

import android.widget.EditText;

/**
 * Shows a mobile number grouped 3-4-4 with spaces, e.g. "138 1234 5678" (13 characters). Callers
 * strip the spaces before use.
 */
public class PhoneTextWatcher extends CardNumberWatcher {

    public PhoneTextWatcher(EditText editText) {
        super(editText);
    }

    @Override
    protected boolean startsGroup(int index) {
        // 11 digits get spaces before indexes 3 and 7: "13812345678" becomes "138 1234 5678".
        return index == 3 || index == 7;
    }
}
