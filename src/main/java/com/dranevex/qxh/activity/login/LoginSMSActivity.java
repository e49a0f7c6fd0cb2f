/*
 * Completes an SMS-verified login for a cellphone and nonce handed over by the password login
 * screen. On entry it masks the number into a tip, starts a 60-second countdown that locks the
 * resend button, and waits for the user to type the code. The finish button sends cellphone,
 * nonce, code and device id to UserApi.verifySmsCode; on success the returned user is stored, made
 * current, and the app moves on. Resending calls UserApi.sendSmsCode and restarts the same timer,
 * which reports back through onTick and onCountDownFinish and is cancelled in onDestroy.
 */
package com.dranevex.qxh.activity.login;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.ClearableEditText;
import com.dranevex.qxh.ui.EditTextBinder;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.CountDownListener;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.SmsCountDownTimer;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONObject;

public class LoginSMSActivity extends BaseActivity implements View.OnClickListener, CountDownListener, ButtonStateListener {
	private TextView tv_sms_tip1;
	private TextView tv_sms_tip2;
	private TextView tv_cannot_receive_sms_code;

	private ClearableEditText cet_sms_code;
	private Button bt_get_sms_code;
	private Button bt_finish;

	private String cellphone;
	private String nonce;

	SmsCountDownTimer smsTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_phone);
		bindViews();
		initSmsViews();
	}

	private void initSmsViews() {
		Bundle b = getIntent().getExtras();
		// Both extras are required: the bundle is read without a null check, and cellphone and
		// nonce are kept for confirmLogin.
		cellphone = b.getString("cellphone");
		nonce = b.getString("nonce");
		tv_sms_tip1.setText(getString(R.string.sms_tip1, AppUtils.maskPhoneNumber(cellphone)));
		bt_get_sms_code.setOnClickListener(this);
		tv_cannot_receive_sms_code.setOnClickListener(this);
		bt_finish.setOnClickListener(this);
		setSubmitEnabled(false);
		EditTextBinder.bind(this, cet_sms_code, "verify_num");
		// The countdown runs 60000 ms in 1000 ms steps and starts at once on entry, so the resend
		// button is locked for the first minute.
		smsTimer = new SmsCountDownTimer(60000, 1000, this);
		smsTimer.start();
	}

	// Countdown finished: the code can be requested again
	@Override
	public void onCountDownFinish() {
		bt_get_sms_code.setClickable(true);
		// setBackground exists only from API 16 (JELLY_BEAN), so older devices use the deprecated
		// setBackgroundDrawable; onTick applies the same split.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			bt_get_sms_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sms_code));
		} else {
			bt_get_sms_code.setBackground(getResources().getDrawable(R.drawable.selector_sms_code));
		}
		bt_get_sms_code.setText("重新获取");
		bt_get_sms_code.setTextColor(getResources().getColor(R.color.white));
	}

	private void confirmLogin() {
		String smscode = cet_sms_code.getText().toString();
		final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		UserApi.verifySmsCode(cellphone, nonce, smscode, QxhApplication.deviceGuid, new DialogResponseListener(this, loadingDialog) {
			@Override
			public void onResponse(Object obj) {
				handleResponse((JSONObject) obj);
			}

			@Override
			public void handleResponse(JSONObject response) {
				loadingDialog.dismiss();
				Logger.logDebug("finish login confirm: " + response.optString("status"));
				if ("SUCCESS".equalsIgnoreCase(response.optString("status"))) {
					JSONObject data = response.optJSONObject("data");
					// The data object is used twice: Gson turns it into a User for
					// QxhApplication.setCurrentUser, and its raw JSON text is persisted by
					// UserStore.
					User user = new Gson().fromJson(data.toString(), User.class);
					UserStore.saveUserInfo(data.toString());
					QxhApplication.setCurrentUser(user);
					Logger.logDebug("TestTime#backgroundLoginConfirm0:" + System.currentTimeMillis());
					gotoLoginNextActivity();
					finish();
					Logger.logDebug("TestTime#backgroundLoginConfirm1:" + System.currentTimeMillis());
					// finish() only schedules the activity's closing, so loadConfig still runs
					// after navigation; the timestamp logs measure the time each step takes.
					loadConfig();
					Logger.logDebug("TestTime#backgroundLoginConfirm2:" + System.currentTimeMillis());
				} else {
					String message = response.optString("message");
					showToast(message, Toast.LENGTH_SHORT);
				}
			}
		});

	}

	private void sendSmsCode() {
		Bundle b = getIntent().getExtras();
		// This local cellphone is read from the intent again and shadows the field of the same
		// name, which holds the same extra.
		String cellphone = b.getString("cellphone");
		Logger.logDebug("start send sms code");
		final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		UserApi.sendSmsCode(cellphone, "login", new DialogResponseListener(this, loadingDialog) {
			@Override
			public void onResponse(Object obj) {
				handleResponse((JSONObject) obj);
			}

			// Only onSuccess is overridden, so other outcomes go through the base listener's
			// handleResponse; a successful send restarts the 60-second lock.
			@Override
			public void onSuccess(JSONObject response) {
				loadingDialog.dismiss();
				smsTimer.start();
				Logger.logDebug("finish send code: " + response.toString());
				showToast("验证码已发送", Toast.LENGTH_SHORT);
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onTick(long millisUntilFinished) {
		bt_get_sms_code.setClickable(false);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			bt_get_sms_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_grey_round_corner));
		} else {
			bt_get_sms_code.setBackground(getResources().getDrawable(R.drawable.light_grey_round_corner));
		}
		// Integer division truncates the seconds, so 45999 ms remaining shows as 45 followed by
		// the resend text.
		bt_get_sms_code.setText(millisUntilFinished / 1000 + "秒重新获取");
		bt_get_sms_code.setTextColor(getResources().getColor(R.color.grey));
		// At 50000 ms remaining, which is ten seconds in, the second tip switches to a please-wait
		// message and is rewritten on every later tick.
		if (millisUntilFinished <= 50000) {
			tv_sms_tip2.setText("验证码短信马上就到，请稍候...");
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling first keeps pending ticks from touching the button of a destroyed activity.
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
			confirmLogin();
			break;
		case R.id.tv_cannot_receive_sms_code:
			DialogUtils.showVerificationHelpDialog(this);
			break;
		}
	}
}
