/*
 * Click handler for the forced-update dialog: it dismisses the dialog first, then passes the
 * UpdateInfo's app_url and the stored context to DownloadHelper.openDownload.
 */
package com.dranevex.qxh.util;

import android.content.Context;
import android.content.DialogInterface;

import com.dranevex.qxh.bean.UpdateInfo;

final class ForceUpdateListener implements DialogInterface.OnClickListener {
    final Context context;
    final UpdateInfo updateInfo;

    ForceUpdateListener(Context context, UpdateInfo updateInfo) {
        this.context = context;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        DownloadHelper.openDownload(context, updateInfo.app_url);
    }
}
