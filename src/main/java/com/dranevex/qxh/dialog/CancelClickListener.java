/*
 * Cancel handler for the merchant-code dialog: logs a merchant_code/cancel click through
 * AnalyticsUtil with the dialog's context, then dismisses the dialog.
 */
package com.dranevex.qxh.dialog;

import android.view.View;

import com.dranevex.qxh.util.AnalyticsUtil;

final class CancelClickListener implements View.OnClickListener {
    final MerchantCodeDialog dialog;

    CancelClickListener(MerchantCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AnalyticsUtil.recordClick(dialog.context, "merchant_code", "cancel");
        dialog.dismiss();
    }
}
