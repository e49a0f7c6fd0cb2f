package com.dranevex.qxh.activity.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.EditTextBinder;
import com.dranevex.qxh.util.DialogUtils;

import org.json.JSONObject;

/**
 * Verifies an email address: a code is mailed to it, and the address is saved with that code.
 * The profile is then reloaded.
 */
public class VerifyEmailActivity extends BaseActivity implements View.OnClickListener,
        ButtonStateListener {

    private EditText et_email;
    private EditText et_email_code;
    private Button bt_get_email_code;
    private Button bt_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email);
        bindViews();
        bt_get_email_code.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
        setSubmitEnabled(false);
        EditTextBinder.bind(this, new TextView[]{et_email, et_email_code}, new String[]{"string", "verify_num"});
    }

    private void sendEmailCode() {
        String email = et_email.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            showToast("邮箱地址有误", Toast.LENGTH_SHORT);
            et_email.requestFocus();
            return;
        }
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        UserApi.sendEmailCode(email, new DialogResponseListener(this, loadingDialog) {
            @Override
            public void handleResponse(JSONObject response) {
                loadingDialog.dismiss();
                if ("SUCCESS".equalsIgnoreCase(response.optString("status"))) {
                    showToast("验证码已发送到邮箱", Toast.LENGTH_SHORT);
                } else {
                    showToast(response.optString("message"), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void submitEmail() {
        String email = et_email.getText().toString().trim();
        String code = et_email_code.getText().toString().trim();
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        UserApi.verifyEmail(email, code, new DialogResponseListener(this, loadingDialog) {
            @Override
            public void handleResponse(JSONObject response) {
                loadingDialog.dismiss();
                if ("SUCCESS".equalsIgnoreCase(response.optString("status"))) {
                    showToast("邮箱验证成功", Toast.LENGTH_SHORT);
                    UserApi.loadAll();
                    finish();
                } else {
                    showToast(response.optString("message"), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        setButtonEnabled(enabled, bt_confirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_get_email_code:
                sendEmailCode();
                break;
            case R.id.bt_confirm:
                submitEmail();
                break;
            default:
                break;
        }
    }
}
