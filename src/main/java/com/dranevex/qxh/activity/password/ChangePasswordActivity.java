/*
 * Lets a signed-in user replace their password. Two input fields drive the enabled state of the
 * submit button. Tapping it compares the two entries, salts and MD5-hashes both, and sends them
 * through UserApi.changePassword behind a loading dialog. A SUCCESS status shows a confirmation
 * dialog that closes the screen, and any other status shows the server message. On a failed
 * request the error body is parsed: a PASSWORD_INCORRECT status is handled here, offering the
 * cellphone reset flow once its data value reaches 3, and every other failure goes to the shared
 * network error handling.
 */
package com.dranevex.qxh.activity.password;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.ClearableEditText;
import com.dranevex.qxh.ui.EditTextBinder;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.Md5Utils;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ButtonStateListener {

    ClearableEditText et_old_password;
    private ClearableEditText et_new_password; //可切换的显示密码

    private CheckBox cb_display_password;
    private Button bt_change_password;


    /**
     * Confirm dialog whose forget-password button opens ResetPasswdCellphoneActivity and then
     * dismisses itself; it is shown only for the repeated PASSWORD_INCORRECT case.
     */
    private void showForgotPasswordDialog(String message) {
        DialogUtils.showConfirmDialog(this, message, R.string.forget_password, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoActivity(ResetPasswdCellphoneActivity.class);
                dialog.dismiss();
            }
        });
    }

    /**
     * The layout must be set before any findViewById call. The old password starts masked and the
     * new password starts in clear text.
     */
    private void initViews() {
        setContentView(R.layout.activity_change_password);

        et_old_password = (ClearableEditText) findViewById(R.id.et_old_password);
        et_new_password = (ClearableEditText) findViewById(R.id.et_new_password);
        et_old_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        cb_display_password = (CheckBox) findViewById(R.id.cb_display_password);
        cb_display_password.setOnCheckedChangeListener(this);

        bt_change_password = (Button) findViewById(R.id.bt_change_password);
        bt_change_password.setOnClickListener(this);

        // Both fields are bound with the "verify_num" rule key, with this activity as the
        // ButtonStateListener; the button is then disabled until the binder enables it.
        EditTextBinder.bind(this, new EditText[]{et_old_password, et_new_password}, new String[]{"verify_num", "verify_num"});
        setSubmitEnabled(false);
    }

    /**
     * 提交修改密码
     */
    private void submitChange() {
        String old_password = et_old_password.getText().toString();
        String new_password = et_new_password.getText().toString();
        // Identical old and new passwords are rejected before any request is made. The new field
        // is cleared and focused so the user retypes only that one.
        if (old_password.equals(new_password)) {
            showToast(getResources().getString(R.string.password_same_hint), Toast.LENGTH_SHORT);
            et_new_password.setText("");
            et_new_password.requestFocus();
        } else {
            // Both entries go through the same md5 call with the same salt, so the request carries
            // only hash strings and never the typed text.
            String str_old = Md5Utils.md5(old_password, "YOUR_PASSWORD_SALT");
            String str_new = Md5Utils.md5(new_password, "YOUR_PASSWORD_SALT");

            final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
            UserApi.changePassword(str_old, str_new, new ApiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The loading dialog is dismissed first, both here and in onError, so it never
                    // outlives the request.
                    loadingDialog.dismiss();
                    String status = response.optString("status");
                    String message = response.optString("message");
                    if ("SUCCESS".equals(status)) {
                        showPasswordChangedDialog();
                    } else {
                        showToast(message, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    loadingDialog.dismiss();
                    // Only an error that carries an HTTP response body can hold a status. Failures
                    // without a response go straight to handleNetworkError.
                    if (error.networkResponse != null) {
                        try {
                            String jsonString = new String(error.networkResponse.data, "UTF-8");
                            Logger.logDebug("请求错误，返回的数据 " + jsonString);

                            JSONObject object = new JSONObject(jsonString);
                            String status = object.optString("status", "");
                            String message = object.optString("message");

                            if ("PASSWORD_INCORRECT".equals(status)) {
                                // The data value decides the reaction. For example, 3 or more
                                // shows the forgot-password dialog, while 1, or a missing value
                                // (optInt gives 0), only toasts the message.
                                int data = object.optInt("data");
                                if (data >= 3) {
                                    showForgotPasswordDialog(message);
                                } else {
                                    showToast(message, Toast.LENGTH_SHORT);
                                }

                                //关于改密码的错误，不弹出网络错误
                                et_old_password.setText("");
                                et_old_password.requestFocus();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    handleNetworkError(error);
                }

            });
        }
    }

    /**
     * 密码修改成功提示，确认后关闭页面
     */
    final void showPasswordChangedDialog() {
        // The screen is finished only after the user confirms the success dialog.
        DialogUtils.showMessageDialog(this, R.string.change_password_title,
                R.string.change_password_message, R.string.bt_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * Called once from initViews and by the field binder; it delegates to
     * BaseActivity.setButtonEnabled for the change button.
     */
    @Override
    public void setSubmitEnabled(boolean enabled) {
        setButtonEnabled(enabled, bt_change_password);
    }

    /**
     * Toggles only the new-password field: checked shows clear text, unchecked masks it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        try {
            // Moves the cursor to the end of the text after the transformation is swapped.
            et_new_password.setSelection(et_new_password.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_change_password:
                submitChange();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

}
