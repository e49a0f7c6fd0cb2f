package com.dranevex.qxh.activity.register;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.ClearableEditText;
import com.dranevex.qxh.ui.EditTextBinder;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.CountDownListener;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.SmsCountDownTimer;

import org.json.JSONObject;

/**
 * Registration step 2: the SMS code sent to the phone of step 1. Extras cellphone, name and
 * identity_id. The code is sent with the step 1 values to UserApi.registerUser, and the reply goes
 * through handleVerifyResult like step 1's.
 */
public class VerifyPhoneActivity extends RegisterBaseActivity implements View.OnClickListener,
        CountDownListener, ButtonStateListener {

    private TextView tv_sms_tip1;
    private TextView tv_sms_tip2;
    private TextView tv_cannot_receive_sms_code;
    private ClearableEditText cet_sms_code;
    private Button bt_get_sms_code;
    private Button bt_finish;

    private String cellphone;
    private String name;
    private String identityId;

    private SmsCountDownTimer smsTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        bindViews();
        initViews();
    }

    private void initViews() {
        Bundle b = getIntent().getExtras();
        cellphone = b.getString("cellphone");
        name = b.getString("name");
        identityId = b.getString("identity_id");
        tv_sms_tip1.setText(getString(R.string.sms_tip1, AppUtils.maskPhoneNumber(cellphone)));
        bt_get_sms_code.setOnClickListener(this);
        tv_cannot_receive_sms_code.setOnClickListener(this);
        bt_finish.setOnClickListener(this);
        setSubmitEnabled(false);
        EditTextBinder.bind(this, cet_sms_code, "verify_num");
        smsTimer = new SmsCountDownTimer(60000, 1000, this);
        smsTimer.start();
    }

    private void sendSmsCode() {
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        UserApi.sendSmsCode(cellphone, "register", new DialogResponseListener(this, loadingDialog) {
            @Override
            public void onSuccess(JSONObject response) {
                loadingDialog.dismiss();
                smsTimer.start();
                showToast("验证码已发送", Toast.LENGTH_SHORT);
            }
        });
    }

    private void submitSmsCode() {
        String smsCode = cet_sms_code.getText().toString().trim();
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        UserApi.registerUser(cellphone, identityId, name, smsCode, QxhApplication.deviceGuid, 1,
                new DialogResponseListener(this, loadingDialog) {
                    @Override
                    public void handleResponse(JSONObject json) {
                        loadingDialog.dismiss();
                        handleVerifyResult(VerifyPhoneActivity.this, cellphone, name, identityId, json);
                    }
                });
    }

    @Override
    public void onTick(long millisUntilFinished) {
        bt_get_sms_code.setClickable(false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            bt_get_sms_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_grey_round_corner));
        } else {
            bt_get_sms_code.setBackground(getResources().getDrawable(R.drawable.light_grey_round_corner));
        }
        bt_get_sms_code.setText(millisUntilFinished / 1000 + "秒重新获取");
        bt_get_sms_code.setTextColor(getResources().getColor(R.color.grey));
        if (millisUntilFinished <= 50000) {
            tv_sms_tip2.setText("验证码短信马上就到，请稍候...");
        }
    }

    @Override
    public void onCountDownFinish() {
        bt_get_sms_code.setClickable(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            bt_get_sms_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sms_code));
        } else {
            bt_get_sms_code.setBackground(getResources().getDrawable(R.drawable.selector_sms_code));
        }
        bt_get_sms_code.setText("重新获取");
        bt_get_sms_code.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onDestroy() {
        smsTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        setButtonEnabled(enabled, bt_finish);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_get_sms_code:
                sendSmsCode();
                break;
            case R.id.bt_finish:
                submitSmsCode();
                break;
            case R.id.tv_cannot_receive_sms_code:
                DialogUtils.showVerificationHelpDialog(this);
                break;
            default:
                break;
        }
    }
}
