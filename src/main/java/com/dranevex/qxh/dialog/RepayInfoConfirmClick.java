/*
 * Sends which 1 to the RepayInfoDialog's confirmListener when one is set. It never dismisses, and
 * when the listener is null the click does nothing.
 */
package com.dranevex.qxh.dialog;

import android.view.View;

class RepayInfoConfirmClick implements View.OnClickListener {
    final RepayInfoDialog dialog;

    RepayInfoConfirmClick(RepayInfoDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        if (this.dialog.confirmListener != null) {
            this.dialog.confirmListener.onClick(dialog, 1);
        }
    }
}
