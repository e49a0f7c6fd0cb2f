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
     * -3 is BUTTON_NEUTRAL. With no listener set, the single button just dismisses.
     */
    public void onClick(View view) {
        if (this.dialog.confirmListener != null) {
            this.dialog.confirmListener.onClick(this.dialogInterface, -3);
        } else {
            this.dialogInterface.dismiss();
        }
    }
}
