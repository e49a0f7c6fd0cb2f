/*
 * Waits for the system's download-complete broadcast, matches it to the one id it was built with,
 * then unregisters itself and starts the install view on the file's content URI.
 */
package com.dranevex.qxh.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dranevex.qxh.util.Logger;

/**
 * Registered by DownloadHelper for one download of a new app version. When that download ends it
 * stops listening and opens the package installer on the downloaded APK; a failed download
 * opens nothing.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    private final long downloadId;

    public DownloadCompleteReceiver(long downloadId) {
        this.downloadId = downloadId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast fires for every finished download on the device, so other ids, or a
        // missing id read as -1, are ignored.
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())
                || intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
            return;
        }
        try {
            // Unregistering first means a repeated broadcast for this id cannot start a second
            // install; a receiver already removed throws, and that is swallowed.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri apkUri = manager == null ? null : manager.getUriForDownloadedFile(downloadId);
        if (apkUri == null) {
            Logger.logError("download " + downloadId + " has no file");
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the receiving context need not be an activity; the read grant
        // lets the installer open the content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
