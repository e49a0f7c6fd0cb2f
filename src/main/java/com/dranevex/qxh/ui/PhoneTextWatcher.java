package com.dranevex.qxh.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a mobile number grouped 3-4-4 with spaces, e.g. "138 1234 5678" (13 characters). Callers
 * strip the spaces before use.
 */
public class PhoneTextWatcher implements TextWatcher {

    private EditText editText;
    private boolean formatting = false;

    public PhoneTextWatcher(EditText editText) {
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
        String digits = text.replaceAll(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        String formatted = sb.toString();
        if (formatted.equals(text)) {
            return;
        }
        // Keeps the cursor after the same number of non-space characters.
        int cursor = editText.getSelectionEnd();
        int before = 0;
        for (int i = 0; i < cursor && i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                before++;
            }
        }
        int position = 0;
        int counted = 0;
        while (position < formatted.length() && counted < before) {
            if (formatted.charAt(position) != ' ') {
                counted++;
            }
            position++;
        }
        formatting = true;
        s.replace(0, s.length(), formatted);
        formatting = false;
        if (position <= editText.getText().length()) {
            editText.setSelection(position);
        }
    }
}
