/*
 * Collects the SMS code for a payment and submits it with the order and password this screen
 * receives in its intent extras. A 60-second timer with one-second ticks calls back into onTick
 * and onCountDownFinish, which lock the resend button and then free it. The first countdown starts
 * as soon as the screen opens, with no send from this class. A resend and the pay button both go
 * through onClick. The pay result is handed to handlePayResultWithoutSession, which comes from the
 * base class.
 */
package com.dranevex.qxh.activity.pay;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.ClearableEditText;
import com.dranevex.qxh.ui.EditTextBinder;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.CountDownListener;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.SmsCountDownTimer;

import org.json.JSONObject;

/**
 * 验证短信动态密码
 */
public class VerifyPhoneActivity extends PayBaseActivity implements View.OnClickListener, CountDownListener, ButtonStateListener {
    /**
     * Password and order come from the intent extras in initData and are sent unchanged with each
     * pay request.
     */
    String password;
    Order order;
    private ClearableEditText cet_sms_code;
    private Button bt_get_sms_code;
    private Button bt_finish;
    private TextView tv_cannot_receive_sms_code;
    private TextView tv_sms_tip1;
    private TextView tv_sms_tip2;
    private SmsCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        // Views must be bound before initData, which sets text and listeners on them.
        bindViews();
        initData();
    }

    private void initData() {
        // The extras must be non-null and must hold an Order under "order"; the cast fails on any
        // other type.
        Bundle extras = getIntent().getExtras();
        order = (Order) getIntent().getExtras().get("order");
        password = extras.getString("password");
        User user = QxhApplication.getCurrentUser();
        // The masked number shown here comes from the current user, which must be non-null. A
        // resend goes to the same number.
        tv_sms_tip1.setText(getString(R.string.sms_tip1, AppUtils.maskPhoneNumber(user.cellphone)));

        bt_get_sms_code.setOnClickListener(this);
        tv_cannot_receive_sms_code.setOnClickListener(this);
        // The pay button starts disabled. It changes only when setSubmitEnabled is called, and
        // this activity is passed to EditTextBinder as the ButtonStateListener.
        bt_finish.setText("立即付款");
        bt_finish.setOnClickListener(this);
        setSubmitEnabled(false);

        EditTextBinder.bind(this, cet_sms_code, "verify_num");

        // 60 000 ms in 1 000 ms steps gives about 60 calls to onTick, followed by
        // onCountDownFinish.
        countDownTimer = new SmsCountDownTimer(60 * 1000, 1000, this);
        countDownTimer.start();
    }

    private void submitPayment() {
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        String smsCode = cet_sms_code.getText().toString();
        // Each tap opens a new loading dialog and sends a new request. The SMS code is sent as
        // typed, with no length check here.
        OrderRequests.payOrder(order, password, smsCode, new DialogResponseListener(this, loadingDialog) {
            @Override
            public void onResponse(Object response) {
                // The raw response is cast to JSONObject and routed through handleResponse, so
                // both paths dismiss the dialog first.
                handleResponse((JSONObject) response);
            }

            @Override
            public void handleResponse(JSONObject response) {
                loadingDialog.dismiss();
                handlePayResultWithoutSession(response, order, password);
            }
        });
    }

    private void sendSmsCode() {
        String cellphone = QxhApplication.getCurrentUser().cellphone;
        Logger.logDebug("start send sms code");
        // "pay" tags the code's purpose on the server. The number comes from the current user, the
        // same source as the masked tip.
        UserApi.sendSmsCode(cellphone, "pay", new ApiCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                Logger.logDebug("finish send code: " + response.toString());
                // Status is compared ignoring case, so "success" is also taken as sent.
                if (!"SUCCESS".equalsIgnoreCase(response.optString("status"))) {
                    // A refused send shows the server's message and frees the button again.
                    countDownTimer.cancel();
                    onCountDownFinish();
                    showToast(response.optString("message"), Toast.LENGTH_SHORT);
                    return;
                }
                showToast("验证码已发送", Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logDebug("finish send code error: " + error.getMessage());
                showNetworkError();
                error.printStackTrace();
            }
        });
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onTick(long millisUntilFinished) {
        // The button is disabled and greyed again on every tick, so a restart mid-countdown stays
        // locked.
        bt_get_sms_code.setClickable(false);
        // setBackground only exists from API 16 (JELLY_BEAN), so older devices use
        // setBackgroundDrawable. @TargetApi only silences lint for this branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            bt_get_sms_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_grey_round_corner));
        } else {
            bt_get_sms_code.setBackground(getResources().getDrawable(R.drawable.light_grey_round_corner));
        }
        // Remaining milliseconds are truncated to whole seconds, e.g. 59 400 ms → "59秒重新获取".
        bt_get_sms_code.setText(millisUntilFinished / 1000 + "秒重新获取");
        bt_get_sms_code.setTextColor(getResources().getColor(R.color.grey));

        // Once 10 s of the 60 s have passed (≤ 50 000 ms left), the second tip changes. The text
        // is not reset when the countdown finishes.
        if (millisUntilFinished <= 50 * 1000) {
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
        // Stops further ticks, so the timer no longer calls back into this activity's views after
        // it is destroyed.
        countDownTimer.cancel();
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
                AnalyticsUtil.recordClick(this, "pay_verify_phone", "send_sms");
                sendSmsCode();
                // The countdown restarts at once. A send the server refuses frees the button again;
                // after a network error it stays locked for the full 60 s.
                countDownTimer.start();
                break;
            case R.id.tv_cannot_receive_sms_code:
                AnalyticsUtil.recordClick(this, "pay_verify_phone", "cannot_receive_sms");
                DialogUtils.showVerificationHelpDialog(this);
                break;
            case R.id.bt_finish:
                submitPayment();
                break;
        }
    }
}
