/*
 * Repairs the Editable in place after each change, one fix per call; each edit to s makes Android
 * call afterTextChanged again, so any further fix follows on the next pass.
 */
package com.dranevex.qxh.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a typed amount in money form: at most two decimals, no leading zeros, and "0" before a
 * leading point.
 */
public class AmountFormatWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int point = text.indexOf('.');
        if (point == 0) {
            // ".5" becomes "0.5".
            s.insert(0, "0");
        } else if (point > 0 && text.length() - point - 1 > 2) {
            // "1.234" has the point at 1 and three decimals, so everything from index 4 goes,
            // leaving "1.23".
            s.delete(point + 3, text.length());
        } else if (text.length() > 1 && text.charAt(0) == '0' && text.charAt(1) != '.') {
            // "05" becomes "5", and "007" becomes "07" then "7" on the re-entered call; "0." is
            // kept because its second character is the point.
            s.delete(0, 1);
        }
    }
}
