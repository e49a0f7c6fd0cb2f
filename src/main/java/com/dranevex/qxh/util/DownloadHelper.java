/*
 * Starts an APK download for a URL. On API 9 and later it queues a DownloadManager request into
 * the app's external Downloads directory. It then registers a DownloadCompleteReceiver for the
 * returned id on the application context. Older systems, or any exception while setting up the
 * request, hand the URL to an ACTION_VIEW intent instead.
 */
package com.dranevex.qxh.util;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.receiver.DownloadCompleteReceiver;

/**
 * 用于下载使用的类
 */
public class DownloadHelper {

    /**
     * 具体执行下载操作的
     * @param ctx 代表上下文
     * @param url 代表下载文件的地址
     */
    public static void openDownload(Context ctx, String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {  //当手机SDK处于9以上的时候, 即为2.3版本
            downloadWithManager(ctx, url);
        } else { //如果小于2.3版本，则交给系统打开下载地址
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * 使用系统下载管理器下载.
     * @param ctx 代表上下文
     * @param url 代表下载的地址
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void downloadWithManager(Context ctx, String url) {
        try {
            DownloadManager manager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE); //系统服务的
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { //11以下改用http
                // replace changes every "https" in the string, not only the scheme. The rewritten
                // url is also what the fallback below opens.
                url = url.replace("https", "http");
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The millisecond timestamp keeps file names apart between downloads: "qxh", then the
            // current time, then ".apk".
            request.setDestinationInExternalFilesDir(ctx.getApplicationContext(),
                    Environment.DIRECTORY_DOWNLOADS, "qxh" + (System.currentTimeMillis()) + ".apk"); //设置Download目录
            request.setTitle(ctx.getString(R.string.app_name));//设置下载任务的名称
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { //11以上
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            long downloadId = manager.enqueue(request);//代表得到一个id
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Each call registers a new receiver carrying its own download id.
            ctx.getApplicationContext().registerReceiver(new DownloadCompleteReceiver(downloadId), filter);//注册下载完成的监听，在应用上下文上，关闭界面后仍可收到
            if (ctx instanceof BaseActivity) { //显示提示
                ((BaseActivity) ctx).showToast("开始下载...", Toast.LENGTH_SHORT);
            }
        } catch (Exception ex) { //失败时交给系统打开下载地址
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
