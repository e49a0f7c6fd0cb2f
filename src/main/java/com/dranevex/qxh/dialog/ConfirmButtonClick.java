/*
 * Routes clicks on ConfirmDialog's single confirm view. A set confirmListener receives
 * BUTTON_NEUTRAL and then decides whether to dismiss.
 */
package com.dranevex.qxh.dialog;

import android.content.DialogInterface;
import android.view.View;

class ConfirmButtonClick implements View.OnClickListener {
    final ConfirmDialog dialog;
    final DialogInterface dialogInterface;

    ConfirmButtonClick(ConfirmDialog dialog, DialogInterface dialogInterface) {
        this.dialog = dialog;
        this.dialogInterface = dialogInterface;
    }

    /**
     * With no listener set, the single button just dismisses.
     */
    public void onClick(View view) {
        if (this.dialog.confirmListener != null) {
            // The field is read on each click, so a listener installed by setConfirmButton after
            // show() still takes effect.
            this.dialog.confirmListener.onClick(this.dialogInterface, DialogInterface.BUTTON_NEUTRAL);
        } else {
            this.dialogInterface.dismiss();
        }
    }
}
