/*
 * Second recovery step. It shows which masked number received the SMS code, runs a resend
 * countdown, and submits the identity number and code through UserApi.verifySmsAuth. A SUCCESS
 * reply carries a nonce in its data, which is passed with the phone and identity number to
 * ResetPwdNewPwdActivity; NOT_REGISTERED shows a toast. The cellphone field is read from the
 * intent in showSmsTipAndStartTimer, which onCreate runs before any submit or resend can happen.
 * The timer callbacks switch the resend button between its waiting and active looks, and the timer
 * is cancelled on destroy.
 */
package com.dranevex.qxh.activity.password;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class ResetPasswdIdActivity extends ResetPasswordBaseActivity implements View.OnClickListener, CountDownListener,
        ButtonStateListener {

    /**
     * 证件号
     */
    private ClearableEditText et_id;
    /**
     * 验证码
     */
    private ClearableEditText cet_sms_code;

    private TextView tv_sms_tip;
    /**
     * 提交
     */
    private Button bt_next;
    private Button bt_get_sms_code;

    /**
     * 显示短信提示并开始倒计时
     */
    private void showSmsTipAndStartTimer() {
        // Sets the cellphone field that both submitIdentity and requestSmsCode send to the server.
        cellphone = getIntent().getStringExtra("cellphone");
        String hideNum = AppUtils.maskPhoneNumber(cellphone);

        String smsTip = this.getString(R.string.reset_pw_send_sms_hint, hideNum);
        Spannable builder = new SpannableString(smsTip);
        // Finds the masked number inside the formatted hint so that only that part, from start up
        // to start plus its length, is coloured green.
        int start = smsTip.indexOf(hideNum);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), start,
                start + hideNum.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tv_sms_tip.setText(builder);

        // A 60000 ms countdown that ticks every 1000 ms; this instance is reused by
        // requestSmsCode.
        smsTimer = new SmsCountDownTimer(60000, 1000, this);
        smsTimer.start();
    }

    /**
     * 缓存控件
     */
    private void initViews() {
        et_id = (ClearableEditText) findViewById(R.id.et_id);
        cet_sms_code = (ClearableEditText) findViewById(R.id.cet_sms_code);
        tv_sms_tip = (TextView) findViewById(R.id.tv_sms_tip);
        bt_get_sms_code = (Button) findViewById(R.id.bt_get_sms_code);
        bt_get_sms_code.setOnClickListener(this);
        bt_next = (Button) findViewById(R.id.bt_next);
        bt_next.setOnClickListener(this);

        setSubmitEnabled(false);

        // The identity field uses the "identity_id" rule key and the code field uses "verify_num",
        // with this activity as the ButtonStateListener.
        EditTextBinder.bind(this, new TextView[]{et_id, cet_sms_code}, new String[]{"identity_id", "verify_num"});
    }

    /**
     * Number that received the code; it stays null until showSmsTipAndStartTimer reads the intent
     * extra.
     */
    String cellphone;
    private void submitIdentity() {
        // Declared final because the response callback forwards it to the next screen.
        final String identityId = et_id.getText().toString();
        String smsCode = cet_sms_code.getText().toString();

        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        UserApi.verifySmsAuth(cellphone, identityId, smsCode, "reset_pwd", new DialogResponseListener(this, loadingDialog) {
            // Overrides handleResponse and checks the status itself. Statuses other than SUCCESS
            // and NOT_REGISTERED get no feedback from this method.
            @Override
            public void handleResponse(JSONObject response) {
                loadingDialog.dismiss();

                String status = response.optString("status");
                if ("SUCCESS".equals(status)) {
                    JSONObject data = response.optJSONObject("data");
                    // The nonce is forwarded so ResetPwdNewPwdActivity can send it together with
                    // the new password.
                    String nonce = data.optString("nonce");

                    Intent intent = new Intent(getApplicationContext(), ResetPwdNewPwdActivity.class);
                    intent.putExtra("cellphone", cellphone);
                    intent.putExtra("identity_id", identityId);
                    intent.putExtra("nonce", nonce);
                    startActivity(intent);
                } else if ("NOT_REGISTERED".equals(status)) {
                    showToast("证件号码错误", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void requestSmsCode() {
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        UserApi.sendSmsCode(cellphone, "reset_pwd", new DialogResponseListener(this, loadingDialog) {
            @Override
            public void onSuccess(JSONObject response) {
                loadingDialog.dismiss();
                // The timer restarts only after the server confirms that a new code was sent, so a
                // failed request leaves the button clickable once the earlier count has finished.
                smsTimer.start();
            }
        });

    }

    SmsCountDownTimer smsTimer;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onTick(long millisUntilFinished) {
        // Every tick reapplies the waiting look, and setClickable(false) blocks a resend while
        // counting.
        bt_get_sms_code.setClickable(false);
        // Before Jelly Bean only setBackgroundDrawable exists; @TargetApi covers the newer call in
        // the other branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            bt_get_sms_code.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.light_grey_round_corner));
        } else {
            bt_get_sms_code.setBackground(getResources().getDrawable(R.drawable.light_grey_round_corner));
        }
        // Integer division truncates the remaining time, so 45900 ms shows as 45.
        bt_get_sms_code.setText(millisUntilFinished / 1000 + "秒重新获取");
        bt_get_sms_code.setTextColor(getResources().getColor(R.color.grey));
    }

    @Override
    public void onCountDownFinish() {
        // Restores clickability and the normal background and text colour once the count ends.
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
    public void setSubmitEnabled(boolean enabled) {
        setButtonEnabled(enabled, bt_next);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                submitIdentity();
                break;
            case R.id.bt_get_sms_code:
                requestSmsCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_passwd_id);

        initViews();
        showSmsTipAndStartTimer();
    }

    /**
     * The back key goes to showSmsLatencyTip instead of the base class's abandon dialog; other
     * keys fall through to the parent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showSmsLatencyTip();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * The toolbar home button is routed to showSmsLatencyTip in the same way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                showSmsLatencyTip();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops tick callbacks from touching the views of a destroyed
        // activity.
        smsTimer.cancel();
        super.onDestroy();
    }
}
