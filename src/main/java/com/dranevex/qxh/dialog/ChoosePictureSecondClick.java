/*
 * Passes which 1 to the ChoosePictureDialog's listener when one is set, and leaves the dialog open
 * either way.
 */
package com.dranevex.qxh.dialog;

import android.view.View;

class ChoosePictureSecondClick implements View.OnClickListener {
    final ChoosePictureDialog dialog;

    ChoosePictureSecondClick(ChoosePictureDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onClick(this.dialog, 1);
        }
    }
}
