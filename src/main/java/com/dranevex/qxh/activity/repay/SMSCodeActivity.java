/*
 * Confirms a repayment with an SMS code, using the Repayment and BankCard passed in the launching
 * intent and an optional nonce. A 60-second countdown locks the resend button. Resending calls one
 * of two RepaymentApi requests, depending on whether a nonce is present, and replaces the held
 * repayment with the server's reply. Submitting the code branches on the returned status: success
 * updates the cached user and opens the success screen, failure statuses open the failure screen,
 * and PROCESSING triggers one status query whose state chooses success, failure or the
 * unknown-result screen. Each outcome sets RESULT_OK and finishes this screen, and back or the
 * home arrow ask for confirmation first.
 */
package com.dranevex.qxh.activity.repay;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.RepaymentApi;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.bean.Repayment;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.dialog.ConfirmDialog;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.ClearableEditText;
import com.dranevex.qxh.ui.ClickableLink;
import com.dranevex.qxh.ui.EditTextBinder;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.CountDownListener;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.SmsCountDownTimer;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Implements the click, countdown and button-state callbacks, so the SMS timer and the code
 * input's binder report back to this activity.
 */
public class SMSCodeActivity extends BaseActivity implements View.OnClickListener,CountDownListener, ButtonStateListener{
	private Button	bt_pay, bt_repay_get_sms_code;
	private BankCard bankCard;
	/**
	 * Set only when the launching intent carries "nonce". Null selects submitBankCardInfo for
	 * resends and keeps the nonce off the outcome screens.
	 */
	private String nonce;
	private TextView tv_repay_amount, tv_repay_sms,tv_not_receive_code;
	private ClearableEditText cet_repay_sms_code;
	/**
	 * Replaced after each successful resend, so submitSmsCode and queryRepaymentStatus use the
	 * latest repayment_no and amount.
	 */
	Repayment repayment;
	SmsCountDownTimer countDownTimer;
	/**
	 * The bank card is attached here only when a nonce exists. The success path always attaches
	 * it.
	 */
	private void goToRepayFailed(String apiFailReason, String moreInfo) {
		setResult(RESULT_OK);
		Intent intent = new Intent(this, RepayFailedActivity.class);
		intent.putExtra("api_fail_reason", apiFailReason);
		intent.putExtra("more_info", moreInfo);
		if (nonce != null) {
			intent.putExtra("nonce", nonce);
			intent.putExtra("bank_card", bankCard);
		}
		startActivity(intent);
		finish();
	}
	/**
	 * Receives the "data" object of a reply. Its parsed Repayment is a local that shadows the
	 * field, so the success screen gets the server's copy.
	 */
	private void goToRepaySuccess(JSONObject response){
		Repayment repayment = new Gson().fromJson(response.toString(), Repayment.class);
		// The chosen amount is kept until here, so a resent code still pays the same amount.
		UserStore.remove(new String[]{"pay_amount_method"});
		Intent intent = new Intent(this, RepaySuccessActivity.class);
		intent.putExtra("repayment", repayment);
		intent.putExtra("bank_card", bankCard);
		if (nonce != null) {
			intent.putExtra("nonce", nonce);
		}
		setResult(RESULT_OK);
		startActivity(intent);
		finish();
	}
	private void initViews() {
		tv_repay_amount = (TextView) findViewById(R.id.tv_repay_amount);
		tv_repay_amount.setText("还款金额："+repayment.amount+"元");
		tv_repay_sms = (TextView) findViewById(R.id.tv_repay_sms);
		// Keeps characters 0–2 and 7–10 and masks 3–6 with four stars. The cellphone must
		// therefore have at least 11 characters, or substring throws.
		StringBuilder bankPhone=new StringBuilder(bankCard.bank_card_cellphone.substring(0, 3)).append("****").append(bankCard.bank_card_cellphone.substring(7, 11));
		tv_repay_sms.setText(getString(R.string.repay_sms_hint, bankPhone.toString()));
		cet_repay_sms_code = (ClearableEditText)findViewById(R.id.cet_repay_sms_code);

		bt_repay_get_sms_code = (Button)findViewById(R.id.bt_repay_get_sms_code);
		bt_repay_get_sms_code.setOnClickListener(this);

		bt_pay = (Button)findViewById(R.id.bt_pay);
		bt_pay.setOnClickListener(this);
		EditTextBinder.bind(this, cet_repay_sms_code, "verify_num");
		
		// The pay button starts disabled. setSubmitEnabled is the ButtonStateListener hook that
		// changes it.
		setSubmitEnabled(false);
		
		tv_not_receive_code=(TextView)findViewById(R.id.tv_not_receive_code);
		tv_not_receive_code.setOnClickListener(this);
		
		// Runs 60000 ms with a 1000 ms step, and this activity is the listener, so the resend
		// button is locked as soon as the screen opens.
		countDownTimer=new SmsCountDownTimer(60000, 1000, this);
        countDownTimer.start();
	}
	
	/**
	 * A success reply replaces the repayment, shows a "code sent" toast and restarts the
	 * countdown. Any other status leaves everything as it was and toasts the server's message.
	 */
	private void resendSmsCode() {
		final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		DialogResponseListener	listener = new DialogResponseListener(this,
				loadingDialog) {

			@Override
			public void onResponse(Object response) {
				handleResponse((JSONObject) response);
			}

			@Override
			public void handleResponse(JSONObject response) {
				
				loadingDialog.dismiss();
				if ("SUCCESS".equals(response.optString("status"))) {
					JSONObject data = response.optJSONObject("data");
					repayment = new Gson().fromJson(data.toString(), Repayment.class);
					showToastRes(R.string.verify_code_sent,Toast.LENGTH_SHORT);
					countDownTimer.start();
				} else {
					showToast(response.optString("message"),Toast.LENGTH_SHORT);
				}
				
			}
		};
		// Without a nonce the code is requested again by card details and its cellphone; with one,
		// by card and nonce.
		if (nonce == null) {
			RepaymentApi.submitBankCardInfo(bankCard.bank_card_cellphone,bankCard, listener);
		} else {
			/**通过nonce**/
			RepaymentApi.submitCardPayment( bankCard, nonce, listener);
		}
	}
	/**
	 * Sends the typed code together with the held repayment, then routes on the reply's status.
	 */
	private void submitSmsCode() {
	    	final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
	    	RepaymentApi.submitRepaymentSmsCode(cet_repay_sms_code.getText().toString(), repayment, new DialogResponseListener(this, loadingDialog) {

	        	@Override
	        	public void onResponse(Object response) {
	        		handleResponse((JSONObject) response);
	        	}

	        	@Override
	        	public void handleResponse(JSONObject response) {	
	        		loadingDialog.dismiss();
	        		String status = response.optString("status");
					// 还款成功
	        		if ("SUCCESS".equals(status)) {
			            // The cached user is patched at once before UserApi.loadAll refetches it.
			            // For example, a usable balance of 100 with a repayment of 50 becomes 150,
			            // and the bill, interest, last bill id and due date are cleared.
			            User user = QxhApplication.getCurrentUser();	            
			            user.usable_balance = user.usable_balance.add(repayment.amount);
			            user.bill_amount = BigDecimal.ZERO;
			            user.interest = BigDecimal.ZERO;
			            user.last_bill_id = 0;
			            user.expected_repay_date = 0;

			            QxhApplication.setCurrentUser(user);
			            //重新拉取用户信息
			            UserApi.loadAll();
	        			JSONObject data = response.optJSONObject("data");
	        			goToRepaySuccess(data);
	        		}else if ("ALREADY_FAILED".equals(status)
	        				|| "REPAY_FAILED".equals(status)) {
	        			// ALREADY_FAILED and REPAY_FAILED both lead to the failure screen with the
	        			// reply's message and more_info.
	        			String message = response.optString("message");
	        			String moreInfo = response.optString("more_info");
	        			goToRepayFailed(message, moreInfo);
	        		} else if ("PROCESSING".equals(status)) {
	        			/**
	        			 * 订单处理中, 则查询一次还款订单的详情
	        			 */
	        			queryRepaymentStatus();
	        		} else {
	        			// Any unlisted status keeps the user on this screen, so the code can be
	        			// corrected and sent again.
	        			showToast(response.optString("message"), Toast.LENGTH_SHORT);
	        		}
	        	}
	    	});
	}
	/**
	 * Looks up the repayment once by repayment_no. Only a terminal state leaves through success or
	 * failure; anything else is treated as unknown.
	 */
	final void queryRepaymentStatus() {
		final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		RepaymentApi.getRepayment(repayment.repayment_no,
            new DialogResponseListener(this, loadingDialog) {
                @Override
                public void onSuccess(JSONObject response) {
                	JSONObject data = response.optJSONObject("data");
                	Repayment repayment = new Gson().fromJson(data.toString(),
                		Repayment.class);
                    if ("PAID".equals(repayment.state)) {
                		User user = QxhApplication.getCurrentUser();	            
                        // The balance is raised by the held repayment's amount, not by the amount
                        // in the queried copy.
                        user.usable_balance = user.usable_balance.add(SMSCodeActivity.this.repayment.amount);
                        user.bill_amount = BigDecimal.ZERO;
                        user.interest = BigDecimal.ZERO;
                        user.last_bill_id = 0;
                        user.expected_repay_date = 0;

                        QxhApplication.setCurrentUser(user);
                        //重新拉取用户信息
                        UserApi.loadAll();
                    	goToRepaySuccess(data);
                    } else if ("FAILED".equals(repayment.state)) {
                        String message = response.optString("message");
                        String moreInfo = response.optString("more_info");
                        goToRepayFailed(message, moreInfo);
                    } else {
                        /**
                         *本地缓存还款订单的编号
                         */
                        UserStore.putString("saved_repayment_no",
                        		SMSCodeActivity.this.repayment.repayment_no);
                        UserStore.putLong("saved_repayment_time", System.currentTimeMillis());
                        goToRepayResultUnknown();
                    }
                }
            });
	}
	/**
	 * Also records the repayment number and time, so every path into the unknown-result screen
	 * leaves them in UserStore.
	 */
	final void goToRepayResultUnknown() {
		UserStore.putString("saved_repayment_no", repayment.repayment_no);
		UserStore.putLong("saved_repayment_time", System.currentTimeMillis());
		setResult(RESULT_OK);
		
		gotoActivity(RepayResultUnknownActivity.class);
		finish();
    }
	private void showNotReceiveCodeDialog(){
		final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("收不到验证码");
        String servicePhone=getString(R.string.service_phone);
        String message="验证码发送至你的银行预留手机号\n1.请确认当前是否使用预留手机号码。\n2.请查看短信是否被手机安全软件拦截。\n3.若预留手机号已经停用，请联系银行客服咨询。\n4.获取更多帮助，可联系抢先花客服" + servicePhone;
        Spannable spannableMsg = new SpannableString(message);
        // The service phone is the tail of the message, so the span from its index to the message
        // length covers exactly the number, coloring it and making it clickable.
        int start = message.indexOf(servicePhone);
        int end = message.length();
        spannableMsg.setSpan(new ClickableLink() {
            @Override
            public void onClick(View widget) {
                // Closes this dialog before opening the call-service dialog, so the two are not
                // stacked.
                dialog.dismiss();
                DialogUtils.showCallServiceDialog(SMSCodeActivity.this);
            }

        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableMsg.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)),
                start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        dialog.setMessage(spannableMsg);
        dialog.setConfirmButton(R.string.bt_confirm);
        dialog.show();
	}
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
	public void onTick(long millisUntilFinished)
	{
		// Locks the button for the rest of the countdown; onCountDownFinish makes it clickable
		// again.
		bt_repay_get_sms_code.setClickable(false);
		// setBackground exists only from Jelly Bean, so older devices use setBackgroundDrawable.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {  
			bt_repay_get_sms_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_grey_round_corner));  
		} else {  
			bt_repay_get_sms_code.setBackground(getResources().getDrawable(R.drawable.light_grey_round_corner));  
				 }

		// Integer division drops the remainder, so 45300 ms remaining shows as 45 seconds.
		bt_repay_get_sms_code.setText(millisUntilFinished/1000 + "秒重新获取");
		bt_repay_get_sms_code.setTextColor(getResources().getColor(R.color.grey));
	}

	@Override
	public void setSubmitEnabled(boolean enabled) {
		setButtonEnabled(enabled, bt_pay);

	}
	@Override
	public void showSmsLatencyTip() {
		// Closing this way also sets RESULT_OK. The other button of the two-button dialog is given
		// null.
		DialogInterface.OnClickListener onClickListener=new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
				setResult(RESULT_OK);
				finish();
			}

			
		};
        DialogUtils.showTwoButtonDialog(this,R.string.sms_code_latency_tip_tittle ,R.string.bt_ok,R.string.bt_no,null,onClickListener);
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.bt_pay:
			// Pay and "not received" clicks are logged for analytics; the resend click is not.
			AnalyticsUtil.recordClick(this, "repay_sms", "pay");
			submitSmsCode();
			break;
		case R.id.bt_repay_get_sms_code:
			resendSmsCode();
			break;
		case R.id.tv_not_receive_code:
			AnalyticsUtil.recordClick(this, "repay_sms", "not_receive");
			showNotReceiveCodeDialog();
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_sms_code);
		Bundle extras = getIntent().getExtras();

		// Both "repayment" and "bank_card" are required, because initViews reads their amount and
		// cellphone straight away.
		repayment=(Repayment)extras.get("repayment");
		bankCard=(BankCard)extras.get("bank_card");
		if(extras.containsKey("nonce")){
			nonce=(String)extras.get("nonce");
		}
		initViews();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown that initViews started.
		countDownTimer.cancel();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AnalyticsUtil.recordClick(this, "repay_sms", "back");
            // Returning true consumes the back key, so the screen only closes through the
            // confirmation dialog.
            showSmsLatencyTip(); // 需要用户确认
            return true;
        }

        return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
        case android.R.id.home:
        	AnalyticsUtil.recordClick(this, "repay_sms", "back");
            // The toolbar home arrow follows the same confirmation path as the back key.
            showSmsLatencyTip(); // 需要用户确认
            return true;
        default:
            return super.onOptionsItemSelected(menuItem);
		}
    }
	@Override
	public void onCountDownFinish() {
		// Undoes what onTick set: clickable again, normal background, white text.
		bt_repay_get_sms_code.setClickable(true);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {  
			bt_repay_get_sms_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sms_code));  
		} else {  
			bt_repay_get_sms_code.setBackground(getResources().getDrawable(R.drawable.selector_sms_code));  
				 }
		bt_repay_get_sms_code.setText("重新获取");
		bt_repay_get_sms_code.setTextColor(getResources().getColor(R.color.white));
	}
}
