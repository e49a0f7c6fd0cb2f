package com.dranevex.qxh.activity.register;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.ClearableEditText;
import com.dranevex.qxh.ui.EditTextBinder;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Md5Utils;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONObject;

/**
 * Registration step 3: sets the login password with the nonce of the register check (extras
 * identity_id and nonce) and logs the new user in. Then gotoNextRegisterStep picks the next step.
 */
public class SetPasswordActivity extends RegisterBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ButtonStateListener {

    private ClearableEditText et_pwd;
    private CheckBox cb_show_pwd;
    private Button bt_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_new_pwd);
        bindViews();
        initViews();
    }

    private void initViews() {
        cb_show_pwd.setOnCheckedChangeListener(this);
        bt_save.setOnClickListener(this);
        setSubmitEnabled(false);
        EditTextBinder.bind(this, et_pwd, "verify_num");
        cb_show_pwd.setChecked(true);
    }

    private void submitPassword() {
        Bundle b = getIntent().getExtras();
        String identityId = b.getString("identity_id");
        String nonce = b.getString("nonce");
        String password = Md5Utils.md5(et_pwd.getText().toString(), "YOUR_PASSWORD_SALT");
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        UserApi.loginWithPassword(nonce, identityId, password, QxhApplication.deviceGuid,
                new DialogResponseListener(this, loadingDialog) {
                    @Override
                    public void handleResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        if ("SUCCESS".equalsIgnoreCase(response.optString("status"))) {
                            // Also makes the new user the current one.
                            UserStore.saveUserInfo(response.optJSONObject("data").toString());
                            loadConfig();
                            gotoNextRegisterStep();
                            finish();
                        } else {
                            showToast(response.optString("message"), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        setButtonEnabled(enabled, bt_save);
    }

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
                submitPassword();
                break;
            default:
                break;
        }
    }
}
