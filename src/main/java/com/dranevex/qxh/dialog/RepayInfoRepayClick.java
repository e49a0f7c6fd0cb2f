/*
 * Passes which 0 to the RepayInfoDialog's confirmListener when one is set, and leaves the dialog
 * open.
 */
package com.dranevex.qxh.dialog;

import android.view.View;

class RepayInfoRepayClick implements View.OnClickListener {
    final RepayInfoDialog dialog;

    RepayInfoRepayClick(RepayInfoDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        if (this.dialog.confirmListener != null) {
            this.dialog.confirmListener.onClick(dialog, 0);
        }
    }
}
