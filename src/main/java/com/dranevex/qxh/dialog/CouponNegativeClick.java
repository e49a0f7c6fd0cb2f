/*
 * Handles CouponDialog's negative view. A set negativeListener receives BUTTON_NEGATIVE, with the
 * dialog as the DialogInterface.
 */
package com.dranevex.qxh.dialog;

import android.content.DialogInterface;
import android.view.View;

class CouponNegativeClick implements View.OnClickListener {
    final CouponDialog dialog;
    final DialogInterface dialogInterface;

    CouponNegativeClick(CouponDialog dialog, DialogInterface dialogInterface) {
        this.dialog = dialog;
        this.dialogInterface = dialogInterface;
    }

    /**
     * With a listener set, dismissing is left to it; otherwise the dialog
     * closes.
     */
    public void onClick(View view) {
        // Checked on each click, so a listener set by setNegativeButton after construction is
        // honored.
        if (this.dialog.negativeListener != null) {
            this.dialog.negativeListener.onClick(this.dialogInterface, DialogInterface.BUTTON_NEGATIVE);
        } else {
            this.dialogInterface.dismiss();
        }
    }
}
