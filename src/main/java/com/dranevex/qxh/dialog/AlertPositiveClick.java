package com.dranevex.qxh.dialog;

import android.content.DialogInterface;
import android.view.View;

class AlertPositiveClick implements View.OnClickListener {
    final AlertMessageDialog dialog;
    final DialogInterface dialogInterface;

    AlertPositiveClick(AlertMessageDialog dialog, DialogInterface dialogInterface) {
        this.dialog = dialog;
        this.dialogInterface = dialogInterface;
    }

    /**
     * A set listener takes over dismissal and must dismiss itself if the
     * dialog should close.
     */
    public void onClick(View view) {
        if (this.dialog.positiveListener != null) {
            this.dialog.positiveListener.onClick(this.dialogInterface, DialogInterface.BUTTON_POSITIVE);
        } else {
            this.dialogInterface.dismiss();
        }
    }
}
