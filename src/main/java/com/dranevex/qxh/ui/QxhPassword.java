/*
 * Forces numeric password input and a six-character cap in code, replacing any filters or input
 * type given in XML. Text changes reach the listener through a ClearTextWatcher.
 */
package com.dranevex.qxh.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Six-digit payment password field. Every change of its text goes to the input listener.
 */
public class QxhPassword extends EditText {

    public static final int LENGTH = 6;

    public QxhPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
    }

    public void setInputListener(TextInputListener listener) {
        // Each call adds another watcher, so calling twice notifies two listeners.
        addTextChangedListener(new ClearTextWatcher(this, listener));
    }

    public void clearPassword() {
        setText("");
    }
}
