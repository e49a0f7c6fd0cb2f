/*
 * Sends which 1 to the ShareDialog's listener when wx_timeline is clicked. Both constructor
 * arguments receive the same ShareDialog instance.
 */
package com.dranevex.qxh.dialog;

import android.view.View;

class ShareWxTimelineClick implements View.OnClickListener {
    final ShareDialog shareDialog;
    final ShareDialog dialog;

    ShareWxTimelineClick(ShareDialog shareDialog, ShareDialog dialog) {
        this.shareDialog = shareDialog;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        if (this.shareDialog.shareListener != null) {
            this.shareDialog.shareListener.onClick(this.dialog, 1);
        }
    }
}
