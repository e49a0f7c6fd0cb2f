/*
 * Sends which 0 to the ShareDialog's listener when wx_friend is clicked. Both constructor
 * arguments receive the same ShareDialog instance.
 */
package com.dranevex.qxh.dialog;

import android.view.View;

class ShareWxFriendClick implements View.OnClickListener {
    final ShareDialog shareDialog;
    final ShareDialog dialog;

    ShareWxFriendClick(ShareDialog shareDialog, ShareDialog dialog) {
        this.shareDialog = shareDialog;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        if (this.shareDialog.shareListener != null) {
            this.shareDialog.shareListener.onClick(dialog, 0);
        }
    }
}
