/*
 * Final recovery step. It takes a new password, hashes it with the same md5 call and salt as
 * ChangePasswordActivity, and sends it through UserApi.resetPassword with the cellphone, identity
 * number and nonce from the intent. On success a confirmation dialog sends a logged-in user to the
 * container home. Otherwise it starts LoginActivity with a "logout" extra on a cleared stack. The
 * password starts in clear text, and the checkbox toggles masking.
 */
package com.dranevex.qxh.activity.password;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.login.LoginActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.dialog.ConfirmDialog;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.ClearableEditText;
import com.dranevex.qxh.ui.EditTextBinder;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Md5Utils;

import org.json.JSONObject;

/**
 * 重置密码
 */
public class ResetPwdNewPwdActivity extends ResetPasswordBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ButtonStateListener {

    /**
     * 新密码
     */
    private ClearableEditText et_pwd;
    /**
     * 显示明文
     */
    private CheckBox cb_show_pwd;
    /**
     * 保存
     */
    private Button bt_save;

    /**
     * Checkbox and field are looked up before setChecked(true) runs last. Because the listener is
     * already registered, that call applies the clear-text method to et_pwd if the box was
     * unchecked.
     */
    private void initViews() {
        cb_show_pwd = (CheckBox) findViewById(R.id.cb_show_pwd);
        cb_show_pwd.setOnCheckedChangeListener(this);

        et_pwd = (ClearableEditText) findViewById(R.id.et_pwd);

        bt_save = (Button) findViewById(R.id.bt_save);
        bt_save.setOnClickListener(this);

        setSubmitEnabled(false);

        // Binds the password field with the "verify_num" rule key, with this activity as the
        // ButtonStateListener.
        EditTextBinder.bind(this, et_pwd, "verify_num");

        cb_show_pwd.setChecked(true);
    }

    private void resetPassword() {


        // These three extras are the ones ResetPasswdIdActivity puts on its intent, and they are
        // sent exactly as received.
        String str_phone = getIntent().getStringExtra("cellphone");
        String str_idcard = getIntent().getStringExtra("identity_id");
        String str_nounce = getIntent().getStringExtra("nonce");

        String new_pwd = et_pwd.getText().toString();
        // Uses the same md5 call and salt as ChangePasswordActivity, so both flows send the
        // password in the same hashed form.
        String str_new = Md5Utils.md5(new_pwd, "YOUR_PASSWORD_SALT");

        //弹出对话框
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        UserApi.resetPassword(str_phone, str_idcard, str_nounce, str_new, new DialogResponseListener(this, loadingDialog) {
            @Override
            public void onSuccess(JSONObject response) {
                //弹出对话框，修改密码成功
                showResetSuccess();
            }
        });
    }

    /**
     * 修改成功提示
     */
    final void showResetSuccess() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle(R.string.change_password_title);
        confirmDialog.setMessage(R.string.change_password_message);
        confirmDialog.setConfirmButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Logged-in users go back to the container home and are not sent to the login
                // screen.
                if (QxhApplication.isUserLoggedIn()) {
                    gotoContainerHome();
                } else {
                    // CLEAR_TOP with NEW_TASK brings LoginActivity to the front above a cleared
                    // stack, removing the recovery screens above an existing instance. The
                    // "logout" extra is left for LoginActivity to read.
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("logout", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        confirmDialog.show();
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        setButtonEnabled(enabled, bt_save);
    }

    /**
     * Checked shows the password in clear text and unchecked masks it; initViews relies on this to
     * start in clear text.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        TransformationMethod method = isChecked ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance();
        et_pwd.setTransformationMethod(method);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save:
                resetPassword();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_new_pwd);

        initViews();
    }
}
