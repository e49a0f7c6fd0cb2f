/*
 * Holds the steps shared by the registration screens: it turns the server's verify reply into the
 * next screen or dialog, and picks the next step from the current user's verify items.
 * handleVerifyResult branches on the reply's status string, compared without regard to letter
 * case. Screens started from here get their input through Intent extras, using the same keys that
 * InputPhoneNameCardActivity reads back when the user chooses to fill the form in again.
 */
package com.dranevex.qxh.activity.register;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.activity.login.LoginActivity;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.bean.VerifyItem;
import com.dranevex.qxh.dialog.ConfirmDialog;
import com.dranevex.qxh.util.DialogUtils;

import org.json.JSONObject;

public class RegisterBaseActivity
        extends BaseActivity {
    //身份信息有误,重新填写
    private void showRetryDialog(String message, String phone, String name, String identityId) {
        ConfirmDialog confirmdialog = new ConfirmDialog(this);
        confirmdialog.setMessage(message);
        // Resends the entered phone, name and ID under "temp_save" with the keys cellphone, name
        // and identity_id, which initForm uses to refill the form.
        confirmdialog.setConfirmButton("重新填写", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Bundle data = new Bundle();
                data.putString("cellphone", phone);
                data.putString("name", name);
                data.putString("identity_id", identityId);
                Intent i = new Intent(RegisterBaseActivity.this, InputPhoneNameCardActivity.class);
                i.putExtra("temp_save", data);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//ACTIVITY_CLEAR_TOP在启动Activity时，
//            如果同一栈中已经存在有相应的实例，保留最上面的Activity实例，把该Activity实例上面的其它Activity实例退出栈，并把intent传递给保留的这个Activity实例。
                startActivity(i);//重新填写
            }
        });
        confirmdialog.show();
    }

    //别人已经启用。不能注册
    private void showGotoLoginDialog(String message) {
        //前去登录
        DialogUtils.showConfirmDialog(this, message, R.string.login, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clears the screens above an existing LoginActivity and also closes this screen.
                gotoActivityWithFlags(LoginActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
            }
        });
    }

    /**
     * SUCCESS and REQUIRE_SMS move forward without reading "message"; every other status reads it
     * and shows it in a dialog, the fail screen or a toast, including statuses this method does
     * not name.
     */
    public void handleVerifyResult(Context context, String phone, String name, String identityId, JSONObject json) {
        String status = json.optString("status");
        if ("SUCCESS".equalsIgnoreCase(status)) {
            JSONObject jsonobj = json.optJSONObject("data");
            String nonce = jsonobj.optString("nonce");
            // Forwards every extra this screen was started with, so values from earlier steps
            // reach SetPasswordActivity, with identity_id and the server's nonce added or
            // overwritten.
            Bundle data = getIntent().getExtras();
            if (data == null) {
                data = new Bundle();
            }
            data.putString("identity_id", identityId);
            data.putString("nonce", nonce);
            Intent activity = new Intent(context, SetPasswordActivity.class);//设置个登录密码
            activity.putExtras(data);
            startActivity(activity);
        } else if ("REQUIRE_SMS".equalsIgnoreCase(status)) {
            // Starts from a new Bundle, so unlike the SUCCESS branch, this screen's own extras are
            // not forwarded.
            Bundle data = new Bundle();
            data.putString("cellphone", phone);
            data.putString("name", name);
            data.putString("identity_id", identityId);
            Intent intent = new Intent(context, VerifyPhoneActivity.class);//验证手机短信
            intent.putExtras(data);
            startActivity(intent);
        } else {
            String message = json.optString("message");
            if ("INVALID_IDENTITY_INFO".equalsIgnoreCase(status)) {
                showRetryDialog(message, phone, name, identityId);//重新填写
            } else if ("ACTIVATED_BY_OTHER".equalsIgnoreCase(status)) {
                showGotoLoginDialog(message);
            } else if ("REJECT".equalsIgnoreCase(status)) {
                Intent intent = new Intent(context, RegisterFailActivity.class);//申请被拒绝
                intent.putExtra("message", message);
                // The fail screen shows the message extra, and status is also passed along.
                intent.putExtra("status", status);
                startActivity(intent);
            } else {
                showToast(message, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * A null user or an empty verify_items array goes straight to the home screen.
     */
    public void gotoNextRegisterStep() {
        User user = QxhApplication.getCurrentUser();
        if (user != null && user.verify_items.length > 0) {
            // First pass: a negative college_info state wins over any photo item, wherever it sits
            // in the array.
            for (VerifyItem verifyItem : user.verify_items) {
                if ("college_info".equalsIgnoreCase(verifyItem.name) && verifyItem.verify_state < 0) {
                    gotoActivity(InputEducationInfoActivity.class);
                    return;
                }
            }
            // Second pass: the first photo or photo_with_id entry in array order with a negative
            // state chooses the capture screen; entries with other names are ignored.
            for (VerifyItem verifyItem : user.verify_items) {
                if (verifyItem.verify_state < 0) {
                    if ("photo".equalsIgnoreCase(verifyItem.name)) {
                        gotoActivity(CaptureHeadActivity.class);
                        return;
                    } else if ("photo_with_id".equalsIgnoreCase(verifyItem.name)) {
                        gotoActivity(CaptureIdentityActivity.class);
                        return;
                    }
                }
            }
        }
        // 如果一切正常，则跳转到首页
        Intent intent = new Intent(RegisterBaseActivity.this, ContainerActivity.class);//首页
        // Opens the home screen on tab 2; this screen is not finished here.
        intent.putExtra("tab", 2);
        startActivity(intent);
    }
}
