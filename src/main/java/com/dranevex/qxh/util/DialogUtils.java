/*
 * Builds and immediately shows the app's dialogs. Two-button variants use AlertMessageDialog, with
 * the right button set as positive and the left as negative. Single-button variants use
 * ConfirmDialog. Most builders return the shown dialog so callers can dismiss it later. The call
 * and update dialogs hand their confirm action to listener classes in this package, which dismiss
 * the dialog before acting.
 */
package com.dranevex.qxh.util;

import android.content.Context;
import android.content.DialogInterface;

import com.dranevex.qxh.R;
import com.dranevex.qxh.bean.UpdateInfo;
import com.dranevex.qxh.dialog.AlertMessageDialog;
import com.dranevex.qxh.dialog.ConfirmDialog;
import com.dranevex.qxh.dialog.LoadingDialog;

public class DialogUtils {

    /**
     * The message here is a string resource id, while the overload below takes literal text; the
     * button texts are resource ids in both.
     */
    public static AlertMessageDialog showTwoButtonDialog(Context context, int msgId, int rightTextResId, int leftTextResId, DialogInterface.OnClickListener rightClickListener,
                                                         DialogInterface.OnClickListener leftClickListener) {
        AlertMessageDialog dialog = new AlertMessageDialog(context);
        dialog.setMessage(msgId);
        dialog.setPositiveButton(rightTextResId, rightClickListener);
        dialog.setNegativeButton(leftTextResId, leftClickListener);
        dialog.show();
        return dialog;
    }

    public static AlertMessageDialog showTwoButtonDialog(Context context, CharSequence msg, int rightTextResId, int leftTextResId, DialogInterface.OnClickListener rightClickListener,
                                                         DialogInterface.OnClickListener leftClickListener) {
        AlertMessageDialog dialog = new AlertMessageDialog(context);
        dialog.setMessage(msg);
        dialog.setPositiveButton(rightTextResId, rightClickListener);
        dialog.setNegativeButton(leftTextResId, leftClickListener);
        dialog.show();
        return dialog;
    }

    public static ConfirmDialog showMessageDialog(Context context, int titleId, int msgId,  int rightTextResId, DialogInterface.OnClickListener rightClickListener) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(titleId);
        dialog.setMessage(msgId);
        dialog.setConfirmButton(rightTextResId, rightClickListener);
        dialog.show();
        return dialog;
    }

    public static ConfirmDialog showMessageDialog(Context context, int msgId,  int rightTextResId, DialogInterface.OnClickListener rightClickListener) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(msgId);
        dialog.setConfirmButton(rightTextResId, rightClickListener);
        dialog.show();
        return dialog;
    }

    public static ConfirmDialog showMessageDialog(Context context, CharSequence msg,  int rightTextResId, DialogInterface.OnClickListener rightClickListener) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(msg);
        dialog.setConfirmButton(rightTextResId, rightClickListener);
        dialog.show();
        return dialog;
    }

    /**
     * The confirm listener casts this context to BaseActivity to request CALL_PHONE, so passing
     * any other kind of context throws ClassCastException on click.
     */
    public static void showCallServiceDialog(Context context) {
        AlertMessageDialog dialog = new AlertMessageDialog(context);
        dialog.setMessage("拨打"+context.getString(R.string.service_phone));
        dialog.setNegativeButton(R.string.bt_cancel);
        dialog.setPositiveButton(R.string.bt_confirm, new CallServiceListener(context));
        dialog.show();
    }

    public static void showUpdateDialog(Context context, UpdateInfo version) {
        // A forced update gets a single-button dialog, so the user has no "later" choice; the
        // optional branch adds an upgrade_later button with no listener of its own.
        if (version.force_update) { // 强制升级
            ConfirmDialog confirmDialog = new ConfirmDialog(context);
            confirmDialog.setTitle(R.string.has_new_version);
            confirmDialog.setMessage(version.description);
            // Both update listeners dismiss the dialog first and then open version.app_url for
            // download.
            confirmDialog.setConfirmButton(R.string.upgrade_now, new ForceUpdateListener(context, version));
            confirmDialog.show();
        } else {
            AlertMessageDialog alertMessageDialog = new AlertMessageDialog(context);
            alertMessageDialog.setTitle(R.string.has_new_version);
            alertMessageDialog.setMessage(version.description);
            alertMessageDialog.setPositiveButton(R.string.upgrade_now, new OptionalUpdateListener(context, version));
            alertMessageDialog.setNegativeButton(R.string.upgrade_later);
            alertMessageDialog.show();
        }
    }

    public static AlertMessageDialog showConfirmDialog(Context ctx, CharSequence msg, int confirmTextResId, DialogInterface.OnClickListener okCickLsn) {
        // The left button shows the cancel text with a null listener, so only the confirm side
        // runs caller code.
        return showTwoButtonDialog(ctx, msg, confirmTextResId, R.string.bt_cancel, okCickLsn, null);
    }

    public static void showVerificationHelpDialog(Context ctx) {
        ConfirmDialog dialog = new ConfirmDialog(ctx);
        dialog.setTitle("收不到验证码？");
        dialog.setMessage("验证码发送至你填写的手机号\n\n1.请确认当前是否使用填写的手机号码。\n2.请查看短信是否被手机安全软件拦截。");
        dialog.setConfirmButton(R.string.bt_confirm);
        dialog.show();
    }

    public static LoadingDialog showLoadingDialog(Context ctx) {
        LoadingDialog dialog = new LoadingDialog(ctx);
        dialog.show();
        return dialog;
    }

    /**
     * Unlike the other ConfirmDialog builders, no confirm button is configured here.
     */
    public static void showWorriedDialog(Context context) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(R.string.worried_hint);
        dialog.show();
    }
}
