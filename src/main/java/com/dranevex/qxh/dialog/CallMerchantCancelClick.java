/*
 * Dismisses the CallMerchantDialog on every click of its cancel view, with no listener consulted.
 */
package com.dranevex.qxh.dialog;

import android.view.View;

class CallMerchantCancelClick implements View.OnClickListener {
    final CallMerchantDialog dialog;

    CallMerchantCancelClick(CallMerchantDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
