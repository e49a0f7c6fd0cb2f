package com.dranevex.qxh.dialog;

import android.content.DialogInterface;
import android.view.View;

class AlertNegativeClick implements View.OnClickListener {
    final AlertMessageDialog dialog;
    final DialogInterface dialogInterface;

    AlertNegativeClick(AlertMessageDialog dialog, DialogInterface dialogInterface) {
        this.dialog = dialog;
        this.dialogInterface = dialogInterface;
    }

    /**
     * A set listener takes over dismissal and must dismiss itself if the
     * dialog should close.
     */
    public void onClick(View view) {
        if (this.dialog.negativeListener != null) {
            this.dialog.negativeListener.onClick(this.dialogInterface, DialogInterface.BUTTON_NEGATIVE);
        } else {
            this.dialogInterface.dismiss();
        }
    }
}
