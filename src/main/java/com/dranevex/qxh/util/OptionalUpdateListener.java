/*
 * Click handler for the optional-update dialog, with the same steps as the forced one: dismiss the
 * dialog, then hand updateInfo.app_url and the stored context to DownloadHelper.openDownload.
 */
package com.dranevex.qxh.util;

import android.content.Context;
import android.content.DialogInterface;

import com.dranevex.qxh.bean.UpdateInfo;

final class OptionalUpdateListener implements DialogInterface.OnClickListener {
    final Context context;
    final UpdateInfo updateInfo;

    OptionalUpdateListener(Context context, UpdateInfo updateInfo) {
        this.context = context;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        DownloadHelper.openDownload(context, updateInfo.app_url);
    }
}
