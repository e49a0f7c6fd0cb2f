/*
 * Screens subclass this callback and override onSuccess. The caller owns the dialog, and it is
 * closed on every outcome before anything else runs, so onSuccess code, a message dialog or a
 * toast never sits behind a loading spinner.
 */
package com.dranevex.qxh.api;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.util.DialogUtils;

import org.json.JSONObject;

/**
 * Callback of a request started from a screen, usually with a loading dialog. Every response
 * arrives in onResponse, which hands it to handleResponse. handleResponse closes the dialog and
 * calls onSuccess only when status is SUCCESS; any other status shows the server's message.
 * Errors close the dialog and go to BaseActivity.handleNetworkError.
 */
public class DialogResponseListener implements ApiCallback<JSONObject> {
    private final BaseActivity activity;
    private final Dialog dialog;

    /**
     * dialog may be null.
     */
    public DialogResponseListener(BaseActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onResponse(Object response) {
        // RequestHelper.send routes this class's responses here instead of to onSuccess. The cast
        // holds because JsonFormRequest only ever delivers a JSONObject.
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject response) {
        dismissDialog();
        // The status is compared without regard to case, so "success" also counts. A missing
        // status reads as "" and takes the failure branch.
        if ("SUCCESS".equalsIgnoreCase(response.optString("status"))) {
            onSuccess(response);
            return;
        }
        // An absent message becomes "", which the toast branch skips, so an unknown failure status
        // ends silently.
        String message = response.optString("message", "");
        if ("INVALID_TOKEN".equalsIgnoreCase(response.optString("status"))) {
            // The session has ended: as in BaseActivity.handleNetworkError, the message is shown
            // and closing it logs out.
            DialogUtils.showMessageDialog(activity, message, R.string.bt_known, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    // The app leaves the screen only after the user taps the button, so the
                    // message is read first.
                    activity.gotoContainerHome();
                }
            });
        } else if (!TextUtils.isEmpty(message)) {
            activity.showToast(message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Called with the whole response when status is SUCCESS.
     */
    @Override
    public void onSuccess(JSONObject response) {
    }

    @Override
    public void onError(VolleyError error) {
        dismissDialog();
        // Network, timeout and parse errors all end here, and the activity decides what to show.
        activity.handleNetworkError(error);
    }

    private void dismissDialog() {
        // isShowing skips a dialog that the user or an earlier call has already closed.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // The window may already be gone with its activity.
            }
        }
    }
}
