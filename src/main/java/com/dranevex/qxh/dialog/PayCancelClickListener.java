/*
 * Cancel handler for the pay-password dialog; it only dismisses, with no analytics or callback.
 */
package com.dranevex.qxh.dialog;

import android.view.View;

final class PayCancelClickListener implements View.OnClickListener {
    final PayPasswordDialog dialog;

    PayCancelClickListener(PayPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
