/*
 * Passes which 0 to the ChoosePictureDialog's listener when one is set, and leaves the dialog open
 * either way.
 */
package com.dranevex.qxh.dialog;

import android.view.View;

class ChoosePictureFirstClick implements View.OnClickListener {
    final ChoosePictureDialog dialog;

    ChoosePictureFirstClick(ChoosePictureDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onClick(this.dialog, 0);
        }
    }
}
