/*
 * Collects the rest of a credit card's details before a repayment: the bank and card type, a
 * three-digit security code, an expiry picked from a date dialog, and the bank's reserved phone
 * number. The card arrives in the "bank_card" extra and stays in bankCard, which the type chooser,
 * the date picker and the submit step all update. Picking a different type comes back with request
 * code 26: a debit choice moves to the debit-card screen, while a credit choice replaces the held
 * card. Next first refreshes the user profile and then submits the card. On success the SMS code
 * page opens with request code 25, and a RESULT_OK from code 25 closes this screen with RESULT_OK
 * as well.
 */
package com.dranevex.qxh.activity.repay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.campaign.CampaignWebActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.RepaymentApi;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.bean.Repayment;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.dialog.ConfirmDialog;
import com.dranevex.qxh.dialog.DatePickerDialog;
import com.dranevex.qxh.dialog.DateSelectListener;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.EditTextBinder;
import com.dranevex.qxh.ui.PhoneTextWatcher;
import com.dranevex.qxh.ui.QxhEditText;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.PhoneValidator;
import com.dranevex.qxh.util.UserStore;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class InputCreditCardInfoActivity extends RepayBaseActivity implements ButtonStateListener {

	/**
	 * Pads to at least two digits, so month 3 becomes "03" and year 2027 % 100 becomes "27".
	 */
	static final DecimalFormat twoDigitFormat = new DecimalFormat("00");

	private QxhEditText secureCodeInput;

	QxhEditText validDateInput;

	/**
	 * Implements ButtonStateListener. initViews passes this activity to EditTextBinder.bind and
	 * also calls this method once to start the Next button disabled.
	 */
	@Override
	public void setSubmitEnabled(boolean enabled) {
		setButtonEnabled(enabled, bt_input_bank_card_info_next);
	}

	private QxhEditText bankTypeInput;

	private QxhEditText bankPhoneInput;

	TextView tv_phone_format_error;

	/**
	 * The card being completed. A credit-type choice replaces it, the date picker writes its
	 * expiry, and submitCardInfo writes the CVV2 and phone before sending it on.
	 */
	BankCard bankCard;

	private Button bt_input_bank_card_info_next;

	private TextView tv_question;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_input_credit_card_info);
		// The intent must carry a "bank_card" extra that casts to BankCard. Without extras,
		// getExtras() is null, and a missing key leaves bankCard null for fillCardInfo.
		bankCard = (BankCard) getIntent().getExtras().get("bank_card");
		initViews();
		// Runs after initViews because fillCardInfo writes into the views that initViews looks up.
		fillCardInfo(bankCard);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logDebug(appTag, "requestCode#" + requestCode + " resultCode#" + resultCode);
		// Code 25 is used for both the SMS code page and the debit-card screen, so a successful
		// finish in either one also finishes this screen.
		if (resultCode == Activity.RESULT_OK && requestCode == 25) {
			setResult(RESULT_OK);
			finish();
		} else if (resultCode == Activity.RESULT_OK && requestCode == 26) {
			BankCard chosen = (BankCard) data.getExtras().get("bank_card");
			chosen.card_no = bankCard.card_no; // 将卡号信息填入chosen
			Logger.logDebug(appTag, "InputDebitCardInfoActivity#chosen "
					+ chosen.bank_name + " "
					+ chosen.card_type_str + " "
					+ chosen.card_type);
			if (BankCard.debit_card == chosen.card_type) { // 选择的是借记卡时转到借记卡信息页
				Intent intent = new Intent(this, InputDebitCardInfoActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings forward an existing debit screen in the task,
				// clearing the activities above it, instead of stacking a new one. It is started
				// with code 25 so that its success reaches the first branch above.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("bank_card", chosen);
				startActivityForResult(intent, 25);
			} else {
				// The chosen bank and type are what gets submitted; an expiry already picked stays.
				chosen.card_expire_time = bankCard.card_expire_time;
				// The whole reference is swapped, so the later submit sends the chosen bank and
				// type.
				bankCard = chosen;
				fillCardInfo(chosen);
			}
		}
	}

	/**
	 * Only the first button, look detail, has a listener: it closes the dialog and opens the url
	 * in CampaignWebActivity.
	 */
	private void showErrorWithLink(String message, final String url) {
		DialogUtils.showTwoButtonDialog(this, message, R.string.look_detail, R.string.bt_known, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(InputCreditCardInfoActivity.this, CampaignWebActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		}, null);
	}

	private void openSmsCodePage(JSONObject repaymentObj) {
		// Gson maps the response's data object onto Repayment by field name. The caller must pass
		// a non-null object, since toString() is called on it.
		Repayment repayment = new Gson().fromJson(repaymentObj.toString(), Repayment.class);
		Intent intent = new Intent(this, SMSCodeActivity.class);
		intent.putExtra("repayment", repayment);
		intent.putExtra("bank_card", bankCard);
		// Code 25 ties the SMS page's RESULT_OK to the finish branch in onActivityResult.
		startActivityForResult(intent, 25);
	}

	private void initViews() {
		// 银行类型
		bankTypeInput = (QxhEditText) findViewById(R.id.cet_bank_type);
		bankTypeInput.setIconVisibility(View.GONE);
		bankTypeInput.setTextColor(getResources().getColorStateList(R.drawable.selector_blue_font));
		// The bank type can't be typed in. Tapping the text opens ChooseBankTypeActivity for code
		// 26 instead.
		bankTypeInput.disableEditing();
		bankTypeInput.setTextOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InputCreditCardInfoActivity.this, ChooseBankTypeActivity.class);
				startActivityForResult(intent, 26);
			}
		});
		// 安全码输入框
		secureCodeInput = (QxhEditText) findViewById(R.id.cet_secure_code);
		secureCodeInput.setIconOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSecureCodeHelp();
			}
		});
		secureCodeInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		int secureCodeMaxLen = 3;
		// The number-only input type and the length filter together limit the security code to
		// three digits.
		secureCodeInput.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(secureCodeMaxLen) });
		// 有效期输入框
		validDateInput = (QxhEditText) findViewById(R.id.cet_valid_date);
		validDateInput.setIconOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showValidDateHelp();
			}
		});
		// The expiry can only be set through pickValidDate, which keeps the displayed text and
		// bankCard.card_expire_time in step.
		validDateInput.disableEditing();
		validDateInput.setTextOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickValidDate();
			}
		});
		// 手机号输入框
		bankPhoneInput = (QxhEditText) findViewById(R.id.cet_bank_phone);
		bankPhoneInput.setIconOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPhoneHelp();
			}
		});
		bankPhoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		// Thirteen characters leave room for an 11-digit number plus two spaces. The spaces are
		// removed before the check in PhoneInputCompleteWatcher.
		int phoneMaxLen = 13;
		bankPhoneInput.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(phoneMaxLen) });
		bankPhoneInput.getEditText().addTextChangedListener(new PhoneTextWatcher(bankPhoneInput.getEditText()));
        // TextWatchers run in the order they were added, so this check sees the text after
        // PhoneTextWatcher has handled it.
        bankPhoneInput.getEditText().addTextChangedListener(new PhoneInputCompleteWatcher());
		tv_phone_format_error = (TextView) findViewById(R.id.tv_phone_format_error);
		// 下一步按钮
		bt_input_bank_card_info_next = (Button) findViewById(R.id.bt_input_bank_card_info_next);
		bt_input_bank_card_info_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyUserThenSubmit();
			}
		});
		// The button stays disabled until the binding below reports that the fields are
		// acceptable.
		setSubmitEnabled(false);
		// The three fields pair with the three rule keys by position. The bank type field isn't
		// bound, because it is filled from bankCard.
		EditTextBinder.bind(this,
				new TextView[] { secureCodeInput.getEditText(), validDateInput.getEditText(), bankPhoneInput.getEditText() },
				new String[] { "verify_3digits", "string", "verify_phone" });
		tv_question = (TextView) findViewById(R.id.tv_question);
		tv_question.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 跳转到常见问题我要还款
                Intent intent = new Intent(InputCreditCardInfoActivity.this, CampaignWebActivity.class);
                intent.putExtra("url", "https://www.lender.example/m/faq#faq-refund");
                startActivity(intent);
			}
		});
	}

    // 手机号码输入完成监听
    private class PhoneInputCompleteWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Spaces are stripped first, so a formatted number with two spaces counts as 11
            // characters. The red error appears only at exactly 11 digits that PhoneValidator
            // rejects. Any other length shows the grey tip again, which also clears an earlier
            // error.
            String text = s.toString().replaceAll(" ", "");
            if (text.length() == 11 && !PhoneValidator.isValidPhone(text)) {
                tv_phone_format_error.setText(getResources().getString(R.string.phone_format_error));
                tv_phone_format_error.setTextColor(getResources().getColor(R.color.red));
            } else {
                tv_phone_format_error.setText(getResources().getString(R.string.repay_phone_tip));
                tv_phone_format_error.setTextColor(getResources().getColor(R.color.grey));
            }
        }
    }

	final void pickValidDate() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(this);
		datePickerDialog.setConfirmButton("完成", new DateSelectListener() {

			@Override
			public void onDateSelected(DialogInterface dialog, int year, int month, int dayOfMonth) {
				dialog.dismiss();
				// The month is treated as zero-based and the day is ignored. For month 2 and year
				// 2027, the field shows "03/27" and the card stores "0327", without the slash.
				validDateInput.setText(twoDigitFormat.format(month + 1) + "/" + twoDigitFormat.format(year % 100));
				bankCard.card_expire_time = twoDigitFormat.format(month + 1) + twoDigitFormat.format(year % 100);
			}
		});
		datePickerDialog.show();
	}

	final void showValidDateHelp() {
		// Each help dialog records its click under "input_credit_card" before it is built and
		// shown.
		AnalyticsUtil.recordClick(this, "input_credit_card", "expire_date");
		ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setTitle("有效期说明");
		confirmDialog.setMessageImage(R.drawable.valid_date);
		confirmDialog.setMessage("有效期是打印在信用卡正面卡号下方，形如MM/YY的一串数字。");
		confirmDialog.setConfirmButton("知道了");
		confirmDialog.show();
	}

	final void showSecureCodeHelp() {
		AnalyticsUtil.recordClick(this, "input_credit_card", "secure_code");
		ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setTitle("安全码说明");
		confirmDialog.setMessageImage(R.drawable.secure_code);
		confirmDialog.setMessage("安全码是打印在信用卡背面签名区的一组数字，一般是后3位或4位数字。");
		confirmDialog.setConfirmButton("知道了");
		confirmDialog.show();
	}

	final void showPhoneHelp() {
		AnalyticsUtil.recordClick(this, "input_credit_card", "phone");
		ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setTitle("手机号说明");
		confirmDialog.setMessageImage(R.drawable.card_cellphone);
		confirmDialog.setMessage("银行预留手机号是你在办理该银行卡时所填写的手机号。\n没有预留、手机号码忘记或者已停用可联系银行客服更新处理。");
		confirmDialog.setConfirmButton("知道了");
		confirmDialog.show();
	}

	final void verifyUserThenSubmit() {
		final LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
		// On SUCCESS the profile's data object is saved to UserStore before submitCardInfo runs.
		// Any other status only shows a retry toast and doesn't submit.
		UserApi.fetchProfileBrief(false, new DialogResponseListener(this, dialog) {
			@Override
			public void handleResponse(JSONObject response) {
				// This loading dialog is closed before submitCardInfo opens its own.
				dialog.dismiss();
				String status = response.optString("status");
				if ("SUCCESS".equals(status)) {
					JSONObject dataObj = response.optJSONObject("data");
					UserStore.saveUserInfo(dataObj);
					submitCardInfo();
				} else {
					showToast("请重试", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	final void submitCardInfo() {
		final LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
		// The phone number, spaces removed, is both passed to the call and stored on the card. The
		// CVV2 is taken as typed.
		String phone = bankPhoneInput.getText().toString().replaceAll(" ", "");
		bankCard.card_cvv2 = secureCodeInput.getText().toString();
		bankCard.bank_card_cellphone = phone;
		RepaymentApi.submitBankCardInfo(phone, bankCard, new DialogResponseListener(this, dialog) {
			@Override
			public void handleResponse(JSONObject response) {
				dialog.dismiss();
				String status = response.optString("status");
				if ("SUCCESS".equals(status)) {
					JSONObject dataObj = response.optJSONObject("data");
					openSmsCodePage(dataObj);
				} else {
					String message = response.optString("message");
					// The status is matched case-insensitively. A non-empty more_info gives a
					// dialog with a link to it, and otherwise the message appears as a toast.
					if ("REPAY_FAILED".equalsIgnoreCase(status)) {
						String moreUrl = response.optString("more_info");
						if (moreUrl != null && moreUrl.length() > 0) {
							showErrorWithLink(message, moreUrl);
						} else {
							showToast(message, Toast.LENGTH_SHORT);
						}
					} else {
						showToast(response.optString("message"), Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	/**
	 * Called from onCreate and after a credit-type choice, so each call refills the phone field
	 * from the stored user and overwrites any number typed before. UserStore.getUser() must return
	 * a user. Focus moves to the security code, the first field left to enter.
	 */
	void fillCardInfo(BankCard chosen) {
		bankTypeInput.setText(chosen.bank_name + " " + chosen.card_type_str);
		User currentUser = UserStore.getUser();
		bankPhoneInput.setText(currentUser.cellphone);
		secureCodeInput.getEditText().requestFocus();
	}
}
