/*
 * Callback that hands back a dialog together with a String result.
 */
package com.dranevex.qxh.dialog;

import android.content.DialogInterface;

public interface TextConfirmCallback {

    void onResult(DialogInterface dialog, String text);
}
