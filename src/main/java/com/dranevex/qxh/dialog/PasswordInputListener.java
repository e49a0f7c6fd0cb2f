/*
 * Watches the password field of PayPasswordDialog and keeps its submit state in step with the text
 * length.
 */
package com.dranevex.qxh.dialog;

import android.widget.EditText;

import com.dranevex.qxh.ui.QxhPassword;
import com.dranevex.qxh.ui.TextInputListener;

/**
 * Enables the pay button of the dialog once the whole password is typed.
 */
final class PasswordInputListener implements TextInputListener {
    final PayPasswordDialog dialog;

    PasswordInputListener(PayPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onInputChanged(EditText editText, String text) {
        // Exactly LENGTH characters enables submit; any shorter text disables it again.
        dialog.setSubmitEnabled(text.length() == QxhPassword.LENGTH);
    }
}
