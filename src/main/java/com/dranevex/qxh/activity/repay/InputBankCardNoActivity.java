/*
 * Collects a bank card number for the signed-in user and asks the server for the card's details
 * before the next input step. The holder name comes from UserStore and is locked. The number field
 * takes digits only, up to 24 characters. The next button starts disabled and is switched through
 * setSubmitEnabled, the ButtonStateListener callback. Pressing next calls queryCardInfo, which
 * turns the response into a BankCard and opens the credit or debit info screen chosen by card_type
 * with request code 0x19. A RESULT_OK from that screen makes this one return RESULT_OK and close.
 */
package com.dranevex.qxh.activity.repay;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.campaign.CampaignWebActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.RepaymentApi;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.dialog.ConfirmDialog;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.CardNumberWatcher;
import com.dranevex.qxh.ui.ClickableLink;
import com.dranevex.qxh.ui.EditTextBinder;
import com.dranevex.qxh.ui.QxhEditText;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONObject;

public class InputBankCardNoActivity extends BaseActivity implements ButtonStateListener {

	private QxhEditText nameEditText;
	private QxhEditText cardEditText;
	private Button bt_next;
	private TextView tv_repay_sys_note;
	private RelativeLayout rl_repay_sys_note;
	private TextView tv_question;

	/**
	 * Maps the looked-up card type to the next screen. credit_card goes to
	 * InputCreditCardInfoActivity, while debit_card and any unknown value both go to
	 * InputDebitCardInfoActivity, so the result is never null.
	 */
	private Class<?> getActivityClass(int card_type) {
		Class<?> activityClass = null;
		switch (card_type) {
		case BankCard.credit_card:
			// 信用卡
			activityClass = InputCreditCardInfoActivity.class;
			break;
		case BankCard.debit_card:
			activityClass = InputDebitCardInfoActivity.class;
			break;
		default:
			activityClass = InputDebitCardInfoActivity.class;
			break;
		}
		return activityClass;
	}

	private void initViews() {

		nameEditText = (QxhEditText) findViewById(R.id.name);

		User user = UserStore.getUser();
		// The name shown is the stored user's and cannot be edited; its icon opens the holder
		// explanation dialog.
		nameEditText.setText(user.user_name);

		nameEditText.disableEditing();

		nameEditText.setIconOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCardOwnerHelp();
			}
		});

		cardEditText = (QxhEditText) findViewById(R.id.card);

		cardEditText.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		cardEditText.getEditText()
				.addTextChangedListener(new CardNumberWatcher(cardEditText.getEditText()));
		// The 24-character limit counts every character in the field, spaces included;
		// queryCardInfo strips the spaces before sending.
		cardEditText.getEditText().setFilters(new InputFilter[] { new LengthFilter(24) });

		cardEditText.setIconOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InputBankCardNoActivity.this, CampaignWebActivity.class);
				intent.putExtra("url", "https://www.app-host.example/m/faq#faq-rf-002");
				startActivity(intent);
			}
		});

		// bt_next is found before setSubmitEnabled(false) runs, because setSubmitEnabled acts on
		// this field.
		bt_next = (Button) findViewById(R.id.bt_next);

		// This activity is passed as the ButtonStateListener, so binder state comes back through
		// setSubmitEnabled; the button stays disabled until then.
		EditTextBinder.bind(InputBankCardNoActivity.this, cardEditText.getEditText(), "string");
		setSubmitEnabled(false);

		bt_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				queryCardInfo();
			}
		});

		tv_repay_sys_note = (TextView) findViewById(R.id.tv_repay_sys_note);
		rl_repay_sys_note = (RelativeLayout) findViewById(R.id.rl_repay_sys_note);
		tv_question = (TextView) findViewById(R.id.tv_question);

		tv_question.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InputBankCardNoActivity.this, CampaignWebActivity.class);
				intent.putExtra("url", "https://www.app-host.example/m/faq#faq-refund");
				startActivity(intent);
			}
		});
	}

	final void queryCardInfo() {
		final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);

		// Normalizes the number before the lookup: trim drops the outer whitespace and replaceAll
		// drops the inner spaces, so "1234 5678 " becomes "12345678".
		final String cardNo = cardEditText.getText().toString().trim().replaceAll(" ", "");

		RepaymentApi.queryCardInfo(cardNo,
				new DialogResponseListener(this, loadingDialog) {

					@Override
					public void onSuccess(JSONObject response) {
						JSONObject data = response.optJSONObject("data");
						BankCard bankCard = new Gson().fromJson(data.toString(), BankCard.class);
						// The card carries the server's fields, but card_no is overwritten with
						// the digits actually sent, so the next screen gets what the user typed.
						bankCard.card_no = cardNo;
						
						Class<?> activityClass = getActivityClass(bankCard.card_type);

						Intent intent = new Intent(InputBankCardNoActivity.this, activityClass);
						intent.putExtra("bank_card", bankCard);
						startActivityForResult(intent, 0x19);
					}

				});

	}

	final void showCardOwnerHelp() {
		AnalyticsUtil.recordClick(this, "input_bank_card", "card_owner");
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setTitle("持卡人说明");
		final String phone = this.getString(R.string.service_phone);
		String message = "为了你的账户资金安全，只能绑定持卡人本人的银行卡。\n获取更多帮助，请咨询示例应用客服:\n" + phone;
		
		Spannable ss = new SpannableString(message);
		// The phone number is the last part of the message, so the range from its first index to
		// message.length() covers exactly the number. Both spans below use this range.
		int startIndex = message.indexOf(phone);
		int stopIndex = message.length();
		ss.setSpan(new ClickableLink() {

			@Override
			public void onClick(View widget) {
				// Closes the explanation dialog first, so only the call dialog remains on screen.
				confirmDialog.dismiss();
				DialogUtils.showCallServiceDialog(InputBankCardNoActivity.this);
			}
		}, startIndex, stopIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), startIndex,
				stopIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		confirmDialog.setMessage(ss);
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
		Logger.logDebug(appTag, "InputBankCardNoActivity#requestCode#" + requestCode
				+ " resultCode#" + resultCode);
		// Only a RESULT_OK for request 0x19 closes this screen and passes success up to the
		// caller. A cancel leaves it open so another number can be tried.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_bank_card_no);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key after logging it, so the base class does not also handle it. Other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AnalyticsUtil.recordClick(this, "input_bank_card", "back");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			AnalyticsUtil.recordClick(this, "input_bank_card", "back");
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including coming back from a card info screen,
		// so the system note is reloaded each time.
		loadRepaySysNote(tv_repay_sys_note, rl_repay_sys_note);
	}
}
