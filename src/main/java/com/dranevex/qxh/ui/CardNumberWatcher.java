/*
 * Rebuilds the whole text from its digits on every change, then moves the cursor back to after the
 * same count of digits; subclasses change only where the spaces fall.
 */
package com.dranevex.qxh.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a card number in groups of 4 digits split by spaces, e.g. "6222 0212 3456 7890". Callers
 * strip the spaces before use.
 */
public class CardNumberWatcher implements TextWatcher {

    private EditText editText;
    /**
     * Set while the watcher rewrites the text, so the afterTextChanged call that rewrite triggers
     * returns at once.
     */
    private boolean formatting = false;

    public CardNumberWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String text = s.toString();
        // Only spaces are removed; any other character is kept and grouped like a digit.
        String digits = text.replaceAll(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (startsGroup(i)) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        String formatted = sb.toString();
        // Nothing to change: returning here ends the cycle and leaves the cursor where the user
        // put it.
        if (formatted.equals(text)) {
            return;
        }
        // Keeps the cursor after the same number of digits.
        int cursor = editText.getSelectionEnd();
        // E.g. typing "62220" with the cursor at 5 counts 5 non-space characters; in "6222 0" the
        // walk passes the space and stops at 6.
        int before = 0;
        for (int i = 0; i < cursor && i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                before++;
            }
        }
        formatting = true;
        s.replace(0, s.length(), formatted);
        formatting = false;
        // The length filter of the field may cut the formatted text.
        String shown = editText.getText().toString();
        int position = 0;
        int counted = 0;
        while (position < shown.length() && counted < before) {
            if (shown.charAt(position) != ' ') {
                counted++;
            }
            position++;
        }
        editText.setSelection(position);
    }

    /** Whether a space goes before the digit at this index. */
    protected boolean startsGroup(int index) {
        return index > 0 && index % 4 == 0;
    }
}
