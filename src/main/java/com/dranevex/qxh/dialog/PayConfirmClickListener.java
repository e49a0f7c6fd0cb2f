/*
 * Confirm handler for the pay-password dialog: reads the typed password and passes it, with the
 * dialog, to the dialog's callback.
 */
package com.dranevex.qxh.dialog;

import android.view.View;

final class PayConfirmClickListener implements View.OnClickListener {
    final PayPasswordDialog dialog;

    PayConfirmClickListener(PayPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String password = dialog.passwordInput.getText().toString();

        // With no callback the click does nothing; the dialog stays open either way, so the
        // callback must dismiss it or clear the password.
        if (dialog.callback != null) {
            dialog.callback.onResult(dialog, password);
        }
    }
}
