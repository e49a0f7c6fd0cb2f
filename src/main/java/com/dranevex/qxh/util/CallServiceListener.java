package com.dranevex.qxh.util;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;

/**
 * ACTION_CALL places the call directly instead of opening the dialer; it needs CALL_PHONE, which
 * the context (a BaseActivity) asks for first when it is not granted yet.
 */
final class CallServiceListener implements DialogInterface.OnClickListener {
    final Context context;

    CallServiceListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reads the same service_phone string that the dialog message shows.
        Intent telIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ context.getResources().getString(R.string.service_phone)));
        ((BaseActivity) context).startWithPermission(telIntent, -1, Manifest.permission.CALL_PHONE);
        dialog.dismiss();
    }
}
