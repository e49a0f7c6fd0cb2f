/*
 * Takes a card already chosen for repayment, passed in with a nonce, and shows its bank, type and
 * last digits. It asks for a 3-digit secure code only for a credit card. Pressing next first
 * refreshes the user profile into UserStore and only then submits the card and nonce. The payment
 * response is parsed into a Repayment and handed, with the card and nonce, to SMSCodeActivity.
 * Changing the card opens InputBankCardNoActivity instead. Both children use request code 0x19, so
 * a RESULT_OK from either makes this screen return RESULT_OK and close.
 */
package com.dranevex.qxh.activity.repay;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.campaign.CampaignWebActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.RepaymentApi;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.bean.Repayment;
import com.dranevex.qxh.dialog.ConfirmDialog;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.EditTextBinder;
import com.dranevex.qxh.ui.QxhEditText;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONObject;

public class InputBoundCardInfoActivity extends BaseActivity implements OnClickListener,
		ButtonStateListener {

	private QxhEditText secureCodeEditText;
	private String nonce;
	private BankCard bankCard;
	private Button bt_next;
	private TextView tv_bank_info;
	private TextView tv_change_card;
	private TextView tv_repay_sys_note;
	private RelativeLayout rl_repay_sys_note;
	private TextView tv_question;

	/**
	 * Gson builds the Repayment from the payment response's data object. At this point bankCard
	 * holds the cvv2 that submitCardPayment set for a credit card.
	 */
	private void startSmsCodeActivity(JSONObject data) {
		Repayment repayment = new Gson().fromJson(data.toString(), Repayment.class);
		Intent intent = new Intent(this, SMSCodeActivity.class);
		intent.putExtra("bank_card", bankCard);
		intent.putExtra("nonce", nonce);
		intent.putExtra("repayment", repayment);
		startActivityForResult(intent, 0x19);
	}

	private void initViews() {

		secureCodeEditText = (QxhEditText) findViewById(R.id.cet_secure_code);

		// 只有信用卡（card_type 为 1）需要输入安全码
		if (BankCard.credit_card != bankCard.card_type) {
			// Non-credit cards have no secure code, so the field is hidden and the keyboard kept
			// closed. Credit cards get a numeric field capped at 3 digits, with the keyboard shown
			// at once.
			secureCodeEditText.setVisibility(View.GONE);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} else {
			secureCodeEditText.setIconOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showSecureCodeHelp();
				}
			});

			secureCodeEditText.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			secureCodeEditText.getEditText().setFilters(new InputFilter[] { new LengthFilter(3) });

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		}

		tv_bank_info = (TextView) findViewById(R.id.tv_bank_info);
		// Example: bank_name "B", card_type_str "T" and card_tail_no "1234" display as "BT
		// (***1234)".
		tv_bank_info.setText(bankCard.bank_name + bankCard.card_type_str + " (***"
				+ bankCard.card_tail_no + ")");

		tv_change_card = (TextView) findViewById(R.id.tv_change_card);
		tv_change_card.setOnClickListener(this);

		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);

		// Only credit cards start with next disabled and bound to secure-code input. For other
		// cards this code leaves the button as laid out, so they can submit without typing
		// anything.
		if (BankCard.credit_card == bankCard.card_type) {
			setSubmitEnabled(false);
			EditTextBinder.bind(InputBoundCardInfoActivity.this, secureCodeEditText.getEditText(),
					"verify_3digits");
		}

		tv_repay_sys_note = (TextView) findViewById(R.id.tv_repay_sys_note);
		rl_repay_sys_note = (RelativeLayout) findViewById(R.id.rl_repay_sys_note);
		tv_question = (TextView) findViewById(R.id.tv_question);

		tv_question.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InputBoundCardInfoActivity.this,
						CampaignWebActivity.class);
				intent.putExtra("url", "https://www.app-host.example/m/faq#faq-refund");
				startActivity(intent);
			}
		});
	}

	/**
	 * Each of the two requests shows its own loading dialog. submitCardPayment is called only from
	 * this onSuccess, so payment is sent only after the refreshed profile has been saved.
	 */
	private void refreshProfileThenPay() {
		final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		UserApi.fetchProfileBrief(false, new DialogResponseListener(this, loadingDialog) {

			@Override
			public void onSuccess(JSONObject response) {
				JSONObject data = response.optJSONObject("data");
				UserStore.saveUserInfo(data);
				submitCardPayment();
			}

		});

	}

	final void submitCardPayment() {
		final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);

		if (BankCard.credit_card == bankCard.card_type) {
			// The secure code is copied onto the card only for credit cards, exactly as typed. It
			// then travels to the server and on to the SMS screen inside bankCard.
			bankCard.card_cvv2 = secureCodeEditText.getText().toString();
		}

		RepaymentApi.submitCardPayment(bankCard, nonce, new DialogResponseListener(this,
				loadingDialog) {

			@Override
			public void handleResponse(JSONObject response) {
				// pay_amount_method stays until the repayment succeeds: a resend on the SMS screen
				// reads it again to compute the same amount.
				super.handleResponse(response);
			}
			
			@Override
			public void onResponse(Object o) {
				// Responses go through the handleResponse override above.
				handleResponse((JSONObject) o);
			}

			@Override
			public void onSuccess(JSONObject response) {
				// The data object feeds startSmsCodeActivity, which forwards the same card and
				// nonce.
				JSONObject data = response.optJSONObject("data");
				startSmsCodeActivity(data);
			}

		});
	}

	final void showSecureCodeHelp() {
		AnalyticsUtil.recordEventName(this, "card_secure_code_tip");
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setTitle("安全码说明");
		confirmDialog.setMessageImage(R.drawable.secure_code);
		confirmDialog.setMessage("安全码是打印在信用卡背面签名区的一组数字，一般是后3位或4位数字。");
		confirmDialog.setConfirmButton(R.string.bt_known);
		confirmDialog.show();
	}

	@Override
	public void setSubmitEnabled(boolean enabled) {
		setButtonEnabled(enabled, bt_next);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logDebug(appTag, "InputBoundCardInfoActivity#requestCode#" + requestCode
				+ " resultCode#" + resultCode);
		// A RESULT_OK under 0x19 from either child ends this screen with RESULT_OK. After a card
		// change, the flow therefore completes through the new card's screens rather than back
		// here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0x19:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Starts number entry with the same request code as the SMS screen, so onActivityResult
		// treats a success from either one alike.
		case R.id.tv_change_card:
			AnalyticsUtil.recordEventName(this, "change_card");
			startActivityForResult(new Intent(InputBoundCardInfoActivity.this,
					InputBankCardNoActivity.class), 0x19);
			break;
		case R.id.bt_next:
			refreshProfileThenPay();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_input_bound_card_info);
		Bundle bundle = getIntent().getExtras();
		// Both extras must be read before initViews, which uses the card throughout.
		bankCard = (BankCard) bundle.get("bank_card");
		nonce = (String) bundle.get("nonce");
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the system note each time the screen returns to the foreground, for example
		// after a child screen is cancelled.
		loadRepaySysNote(tv_repay_sys_note, rl_repay_sys_note);
	}
}
