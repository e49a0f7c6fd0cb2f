/*
 * Adapts TextWatcher to the one-method TextInputListener and ignores the before and on-change
 * calls.
 */
package com.dranevex.qxh.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Hands the new text of one EditText to a TextInputListener after every change.
 */
public class ClearTextWatcher implements TextWatcher {

    private EditText editText;
    /**
     * May be null, in which case changes go unreported.
     */
    private TextInputListener listener;

    public ClearTextWatcher(EditText editText, TextInputListener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            // Passes the field along with the text, so one listener can serve several fields and
            // tell them apart.
            listener.onInputChanged(editText, s.toString());
        }
    }
}
