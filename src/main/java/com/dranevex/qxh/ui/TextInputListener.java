/*
 * Receives the field whose text changed, along with that text as a String.
 */
package com.dranevex.qxh.ui;

import android.widget.EditText;

/**
 * Told by ClearTextWatcher after each change of the watched field's text.
 */
public interface TextInputListener {
    void onInputChanged(EditText editText, String string);
}
