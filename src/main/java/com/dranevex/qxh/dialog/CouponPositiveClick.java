/*
 * Handles CouponDialog's positive view by passing BUTTON_POSITIVE to positiveListener. Unlike the
 * negative handler, it has no dismiss fallback.
 */
package com.dranevex.qxh.dialog;

import android.content.DialogInterface;
import android.view.View;

class CouponPositiveClick implements View.OnClickListener {
    final CouponDialog dialog;
    final DialogInterface dialogInterface;

    CouponPositiveClick(CouponDialog dialog, DialogInterface dialogInterface) {
        this.dialog = dialog;
        this.dialogInterface = dialogInterface;
    }

    /**
     * With no listener set, nothing happens and the dialog stays open.
     */
    public void onClick(View view) {
        if (this.dialog.positiveListener != null) {
            // The listener is responsible for closing the dialog, since this handler never calls
            // dismiss.
            this.dialog.positiveListener.onClick(this.dialogInterface, DialogInterface.BUTTON_POSITIVE);
        }
    }
}
