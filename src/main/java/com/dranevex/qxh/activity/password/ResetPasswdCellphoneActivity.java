/*
 * First step of password recovery. It collects a cellphone number and asks the server to send a
 * "reset_pwd" SMS code to it. On success it opens ResetPasswdIdActivity with the number, started
 * for a result under the shared request code. The number can be prefilled from the "cellphone"
 * intent extra; for a logged-in user it is replaced by the stored user's number and locked against
 * edits. The base class turns an OK result from later steps into finishing this screen too.
 */
package com.dranevex.qxh.activity.password;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.ClearableEditText;
import com.dranevex.qxh.ui.EditTextBinder;
import com.dranevex.qxh.ui.PhoneTextWatcher;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONObject;

public class ResetPasswdCellphoneActivity extends ResetPasswordBaseActivity implements View.OnClickListener,
        ButtonStateListener {

    private ClearableEditText et_cellphone;
    private Button bt_next;

    /**
     * Runs after initViews so the field already exists. The logged-in branch runs second, so the
     * stored number overrides any intent extra.
     */
    private void fillCellphone() {
        String cellphone = getIntent().getStringExtra("cellphone");
        if (!TextUtils.isEmpty(cellphone)) {
            et_cellphone.setText(cellphone);
            et_cellphone.setFocusable(true);
        }

        if (QxhApplication.isUserLoggedIn()) {

            User user = UserStore.getUser();
            et_cellphone.setText(user.cellphone);

            // 已登录时禁止编辑手机号
            et_cellphone.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                        int dstart, int dend) {
                    // An insertion (non-empty source) returns "", so nothing is added. A deletion
                    // (empty source) returns dest's own text between dstart and dend, which
                    // restores it. Either way the field stays unchanged.
                    return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                }
            }});
            et_cellphone.setFocusable(false);
        }
    }

    /**
     * 缓存控件，设置文字输入监听
     */
    private void initViews() {
        et_cellphone = (ClearableEditText) findViewById(R.id.et_cellphone);
        et_cellphone.addTextChangedListener(new PhoneTextWatcher(et_cellphone));
        bt_next = (Button) findViewById(R.id.bt_next);

        setSubmitEnabled(false);
        bt_next.setOnClickListener(this);

        EditTextBinder.bind(this, et_cellphone, "verify_phone");
    }

    /**
     * 发送验证码，成功后进入身份验证
     */
    private void sendSmsCode() {
        String tempCellphone = et_cellphone.getText().toString();
        if (tempCellphone != null) {
            // Spaces are stripped, so an entry such as "123 4567 8901" is sent as "12345678901".
            tempCellphone = tempCellphone.replaceAll(" ", "");
        }
        final String cellphone = tempCellphone;
        // An entry made only of spaces becomes empty here and produces the hint toast instead of a
        // request.
        if (TextUtils.isEmpty(cellphone)) {
            showToastRes(R.string.input_cellphone_hint, Toast.LENGTH_SHORT);
        } else {
            final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
            final String usageScene = "reset_pwd";
            // The listener is given the loading dialog, and this override also dismisses it before
            // opening the next step.
            UserApi.sendSmsCode(cellphone, usageScene, new DialogResponseListener(this, loadingDialog) {
                @Override
                public void onSuccess(JSONObject response) {
                    loadingDialog.dismiss();

                    Intent intent = new Intent(ResetPasswdCellphoneActivity.this, ResetPasswdIdActivity.class);
                    intent.putExtra("cellphone", cellphone);
                    // Started with the shared requestCode, so a RESULT_OK from the next step
                    // finishes this screen through the base class's onActivityResult.
                    startActivityForResult(intent, requestCode);
                }
            });
        }
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        setButtonEnabled(enabled, bt_next);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                sendSmsCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_passwd_phone);

        initViews();
        fillCellphone();
    }
}
