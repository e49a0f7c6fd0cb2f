/*
 * When the merchant-code input gains focus, asks the dialog's window to keep the soft keyboard
 * visible; losing focus changes nothing.
 */
package com.dranevex.qxh.dialog;

import android.view.View;
import android.view.WindowManager;

final class FocusChangeListener implements View.OnFocusChangeListener {
    final MerchantCodeDialog dialog;

    FocusChangeListener(MerchantCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
