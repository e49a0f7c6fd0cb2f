/*
 * Closes the RepayInfoDialog on every click without calling its confirmListener.
 */
package com.dranevex.qxh.dialog;

import android.view.View;

class RepayInfoCancelClick implements View.OnClickListener {
    final RepayInfoDialog dialog;

    RepayInfoCancelClick(RepayInfoDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
