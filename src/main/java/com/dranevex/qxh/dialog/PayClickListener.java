/*
 * Pay handler for the merchant-code dialog: logs a merchant_code/ok click, shows a loading dialog,
 * and requests the merchant for the typed short code, with MerchantCodeCallback handling the
 * reply.
 */
package com.dranevex.qxh.dialog;

import android.view.View;

import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.api.MerchantRequests;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.DialogUtils;

final class PayClickListener implements View.OnClickListener {
    final MerchantCodeDialog dialog;

    PayClickListener(MerchantCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AnalyticsUtil.recordClick(dialog.context, "merchant_code", "ok");
        // The raw input text is sent as it is, without trimming or length checks here.
        String merchantShortCode = dialog.merchantCodeInput.getText().toString();
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(dialog.context);
        MerchantRequests.loadMerchantByShortCode(merchantShortCode, new MerchantCodeCallback(this,
                (BaseActivity) dialog.context, loadingDialog));
    }
}
