/*
 * Shows why a repayment failed, using the "api_fail_reason" and "more_info" extras, and offers
 * three ways on: the FAQ page, a service call dialog, or a retry. Whether a "nonce" extra was
 * passed decides the retry route. Without it the user starts again at card number entry; with it,
 * the password screen opens for the passed card. Retry closes this screen after starting the
 * target.
 */
package com.dranevex.qxh.activity.repay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.campaign.CampaignWebActivity;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.DialogUtils;

/**
 * 还款失败页面
 * 
 */
public class RepayFailedActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_service_phone;
	private TextView tv_api_repay_failed_reason;
	private TextView tv_repay_failed_info;
	private String nonce;
	private BankCard bankCard;
	private TextView tv_question;
	
	private Button bt_call_service;
	private Button bt_repay;

// 设置属性
	
	private void initViews() {
		AppUtils.setServicePhoneText(tv_service_phone, this);
		Bundle bundle = getIntent().getExtras();
		String api_fail_reason = bundle.getString("api_fail_reason");
		tv_api_repay_failed_reason.setText(api_fail_reason);
		String more_info = bundle.getString("more_info");
		tv_repay_failed_info.setText(more_info);
		// The card is read only together with the nonce, so a null nonce later also means no card
		// is held.
		if (bundle.containsKey("nonce")) {
			nonce = (String) bundle.get("nonce");
			bankCard = (BankCard) bundle.get("bank_card");
		}
		tv_question.setOnClickListener(this);
		bt_call_service.setOnClickListener(this);
		bt_repay.setOnClickListener(this);
		tv_service_phone.setOnClickListener(this);
	}

// 监听事件
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_question:
			Intent intent = new Intent(RepayFailedActivity.this, CampaignWebActivity.class);
			intent.putExtra("url", "https://www.app.example/m/faq#faq-refund");
			startActivity(intent);
			break;
// 拨打电话
		case R.id.tv_service_phone:
		// The phone number text and the call button share one handler.
		case R.id.bt_call_service:
			DialogUtils.showCallServiceDialog(this);
			break;
		case R.id.bt_repay:
			Intent intent2;
			// No nonce means starting over from the card number; otherwise the held card is reused
			// on the password screen.
			if (nonce == null) {
				intent2 = new Intent(this, InputBankCardNoActivity.class);
			} else {
				intent2 = new Intent(this, RepayPasswordActivity.class);
				intent2.putExtra("bank_card", bankCard);
			}
			// CLEAR_TOP removes any screens above an existing instance of the target activity.
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			// This screen finishes too, so pressing back on the target does not return here.
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_fail);
		bindViews();
		initViews();
	}
}
