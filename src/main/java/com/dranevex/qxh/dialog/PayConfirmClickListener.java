package com.dranevex.qxh.dialog;

import android.view.View;

final class PayConfirmClickListener implements View.OnClickListener {
    final PayPasswordDialog dialog;

    PayConfirmClickListener(PayPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Despite its name, this holds the password typed in the input.
        String amountStr = dialog.passwordInput.getText().toString();

        // Without a callback the click does nothing and the dialog stays open.
        if (dialog.callback != null) {
            dialog.callback.onResult(dialog, amountStr);
        }
    }
}
