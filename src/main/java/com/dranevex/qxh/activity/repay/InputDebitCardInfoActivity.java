/*
 * Collects the card type and the bank-reserved phone number for the card passed in under
 * "bank_card", then submits them in two network steps: the user profile is fetched and saved
 * first, and only if that succeeds is the card sent with its phone to the repayment API. A
 * successful submit turns the returned data into a Repayment and opens SMSCodeActivity with
 * request code 25. Request code 26 is used for ChooseBankTypeActivity. Its result replaces the
 * card and either refreshes this screen or, for a credit card, hands over to
 * InputCreditCardInfoActivity. Any RESULT_OK that comes back on code 25 closes this screen with
 * RESULT_OK too, which passes completion up the chain. The nested static classes keep an explicit
 * activity reference and call back into its package-private methods.
 */
package com.dranevex.qxh.activity.repay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.campaign.CampaignWebActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.RepaymentApi;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.bean.Repayment;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.dialog.ConfirmDialog;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.EditTextBinder;
import com.dranevex.qxh.ui.PhoneTextWatcher;
import com.dranevex.qxh.ui.QxhEditText;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.PhoneValidator;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONObject;

/**
 * 输入借记卡预留手机号页面
 * 输入借记卡预留信息页面
 */
public class InputDebitCardInfoActivity extends RepayBaseActivity implements View.OnClickListener, ButtonStateListener {
    /**
     * Read-only field that shows the bank name and card type; tapping its text opens the bank type
     * chooser.
     */
    private QxhEditText bankTypeInput;
    /**
     * Phone field whose text gets spaces while typing, so every reader strips the spaces before
     * using the value.
     */
    private QxhEditText phoneInput;
    /**
     * Package-private so PhoneTipWatcher can switch its text and colour between the tip and the
     * format error.
     */
    TextView tv_phone_format_error;
    private Button bt_bank_type_next;
    /**
     * Card being entered. It comes from the launching intent, is replaced by the chooser's result,
     * and has the phone written into it at submit.
     */
    private BankCard bankCard;
    private TextView tv_question; // 卡信息问号

    /**
     * The detail button opens url in the web screen through LookDetailClick; the second button is
     * given no listener.
     */
    private void showDetailDialog(final String message, final String url) {
        DialogUtils.showTwoButtonDialog(this, message, R.string.look_detail, R.string.bt_known, new LookDetailClick(this, url), null);
    }

    /**
     * Gson maps the success payload onto Repayment by field name. The current card, now holding
     * the phone, goes along to SMS verification, and code 25 lets onActivityResult close this
     * screen once that flow returns OK.
     */
    private void goToSmsCode(JSONObject data) {
        Gson gson = new Gson();
        Repayment repayment = gson.fromJson(data.toString(), Repayment.class);
// 进入输入短信验证码界面去验证
        Intent intent = new Intent(this, SMSCodeActivity.class);
        intent.putExtra("repayment", repayment);
        intent.putExtra("bank_card", bankCard);
        startActivityForResult(intent, 25);
    }

// 设置一些属性

    @SuppressWarnings("deprecation")
    private void initViews() {
// 卡类型输入框
        bankTypeInput = (QxhEditText) findViewById(R.id.cet_bank_type);
        bankTypeInput.setIconVisibility(View.GONE);
        ColorStateList colors = getResources().getColorStateList(R.drawable.selector_blue_font);
        bankTypeInput.setTextColor(colors);
        // Typing is blocked, so the type can only be set through the chooser opened by the click
        // listener below.
        bankTypeInput.disableEditing();
// 点击选择卡类型
        bankTypeInput.setTextOnclickListener(new ChooseBankTypeClick(this));
// 预留手机号输入框
        phoneInput = (QxhEditText) findViewById(R.id.cet_bank_phone);
// 点击？
        phoneInput.setIconOnClickListener(new PhoneIconClick(this));
// 自动加入空格
        phoneInput.getEditText().addTextChangedListener(new PhoneTextWatcher(phoneInput.getEditText()));
        // Number-only keyboard; the spaces come from PhoneTextWatcher, not from the user.
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // The 13-character limit counts the inserted spaces as well as the digits.
        phoneInput.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        tv_phone_format_error = (TextView) findViewById(R.id.tv_phone_format_error);
        // Added after the formatter, so it sees spaced text; it strips the spaces itself before
        // checking.
        phoneInput.getEditText().addTextChangedListener(new PhoneTipWatcher(this));

// 下一步
        bt_bank_type_next = (Button) findViewById(R.id.bt_bank_type_next);
        bt_bank_type_next.setOnClickListener(this);
// Starts disabled; only setSubmitEnabled, the ButtonStateListener callback, turns it back on.
setSubmitEnabled(false);

        EditTextBinder.bind(this, phoneInput.getEditText(), "verify_phone");

// 点问号进入FAQ
        tv_question = (TextView) findViewById(R.id.tv_question);
        tv_question.setOnClickListener(new FaqClick(this));
    }

    /**
     * Package-private and final so PhoneIconClick can reach it. It shows a fixed explanation
     * dialog with an image and one confirm button.
     */
    final void showPhoneHelp() {
// 点击显示预留手机号弹窗
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("手机号说明");
        dialog.setMessageImage(R.drawable.card_cellphone);
        dialog.setMessage("银行预留手机号是你在办理该银行卡时所填写的手机号。\n" + "没有预留、手机号码忘记或者已停用可联系银行客服更新处理。");
        dialog.setConfirmButton("知道了");

        dialog.show();
    }

    /**
     * The profile is fetched first. The card is submitted only after that call returns SUCCESS
     * (see ProfileListener).
     */
    private void verifyUserThenSubmit() {
// 显示loading
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
// 加载用户信息
        UserApi.fetchProfileBrief(true, new ProfileListener(this, this, loadingDialog, loadingDialog));

    }

    final void submitCardPhone() {
// 获取卡信息和手机号
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        // Strips the formatter's spaces, so a spaced entry such as "123 4567 8901" becomes
        // "12345678901". The digits are stored on the card so later screens receive them too.
        final String id = phoneInput.getText().toString().replaceAll(" ",""); 
        bankCard.bank_card_cellphone = id;
        // The same number is sent both as its own argument and inside bankCard.
        String phone = bankCard.bank_card_cellphone;
// 提交卡信息
        RepaymentApi.submitBankCardInfo(phone, bankCard, new SubmitCardListener(this, this, loadingDialog, loadingDialog));
    }

// 显示卡信息（卡类型和手机号）
    
    void showCardInfo(BankCard bankCard) {
        Logger.logDebug("InputDebitCardInfoActivity#initData#" + bankCard.card_type);
        // An unknown type shows a prompt and leaves the phone field alone. A known type shows
        // "bank name + type text" and fills in the stored user's cellphone.
        if (bankCard.card_type == BankCard.unknown_card_type) {
            bankTypeInput.setText("请选择银行卡类型");
        } else {
            bankTypeInput.setText(bankCard.bank_name + " " + bankCard.card_type_str);
            Logger.logDebug("InputDebitCardInfoActivity#initData#" + bankCard.bank_name + " " + bankCard.card_type_str);
            User user = UserStore.getUser();
            // This also runs on every onResume, so with a known card type the field is set back to
            // the stored number each time the screen returns.
            phoneInput.setText(user.cellphone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_bank_type_next:
            // Both bank_id and bank_name must be non-empty before anything is sent; otherwise a
            // toast asks the user to pick a card category and nothing is submitted.
            if (TextUtils.isEmpty(bankCard.bank_id) || TextUtils.isEmpty(bankCard.bank_name)) {
                showToast("请选择银行卡类别", Toast.LENGTH_SHORT);
                return;
            }
            verifyUserThenSubmit();
            break;
        }
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        this.setButtonEnabled(enabled, bt_bank_type_next);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 25 covers both the SMS screen and the credit-card screen; RESULT_OK from either one
        // finishes this screen with RESULT_OK as well.
        if (resultCode == Activity.RESULT_OK && requestCode == 25) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 26) {
            BankCard bankCard2 = (BankCard) data.getExtras().get("bank_card");
            // Only the card number is carried over from the old card; every other field comes from
            // the chooser's result.
            bankCard2.card_no = bankCard.card_no;
            bankCard = bankCard2;
            Logger.logDebug(appTag, "InputDebitCardInfoActivity#chosen " + bankCard2.bank_name + " " + bankCard2.card_type_str + " " + bankCard2.card_type);
            // A credit card needs a different form, so control moves to
            // InputCreditCardInfoActivity under code 25. CLEAR_TOP removes any screens above that
            // activity if it is already in the stack.
            if (BankCard.credit_card == bankCard2.card_type) {
// 输入信用卡信息界面
                Intent intent = new Intent(InputDebitCardInfoActivity.this, InputCreditCardInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("bank_card", bankCard2);
                startActivityForResult(intent, 25);
            } else {
                // Debit card: the fields here are simply refreshed, and onResume runs showCardInfo
                // again right after this callback.
                this.showCardInfo(bankCard2);
            }
        }
    }

// onCreate
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug("InputDebitCardInfoActivity#onCreate");
        setContentView(R.layout.activity_repay_input_debit_card_info);
        // The card must arrive under "bank_card", because initViews, onResume and onClick all read
        // it.
        bankCard = (BankCard) getIntent().getExtras().get("bank_card");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the fields each time the screen becomes visible, including after returning
        // from the chooser.
        this.showCardInfo(bankCard);
    }
    

    /**
     * Shows the grey tip by default and the red format error only when the stripped input has
     * exactly 11 digits and PhoneValidator rejects it. Ten digits, for example, still show the
     * tip.
     */
    private static class PhoneTipWatcher implements TextWatcher {
        final InputDebitCardInfoActivity activity;

        PhoneTipWatcher(InputDebitCardInfoActivity activity) {
            this.activity = activity;
        }
        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            String phoneStr = editable.toString().replaceAll(" ", "");
            if (phoneStr.length() == 11 && !PhoneValidator.isValidPhone(phoneStr)) {
                this.activity.tv_phone_format_error.setText(this.activity.getResources().getString(R.string.phone_format_error));
                this.activity.tv_phone_format_error.setTextColor(this.activity.getResources().getColor(R.color.red));
            } else {
                this.activity.tv_phone_format_error.setText(this.activity.getResources().getString(R.string.repay_phone_tip));
                this.activity.tv_phone_format_error.setTextColor(this.activity.getResources().getColor(R.color.grey));
            }
        }
    }

    private static class ChooseBankTypeClick implements View.OnClickListener {

        final InputDebitCardInfoActivity activity;

        ChooseBankTypeClick(InputDebitCardInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Request code 26 is what onActivityResult matches to take the chosen card.
            Intent intent = new Intent(activity, ChooseBankTypeActivity.class);
            activity.startActivityForResult(intent, 26);
        }
    }

    private static class PhoneIconClick implements View.OnClickListener {

        final InputDebitCardInfoActivity activity;

        PhoneIconClick(InputDebitCardInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.showPhoneHelp();
        }
    }

    private static class FaqClick implements View.OnClickListener {

        final InputDebitCardInfoActivity activity;

        FaqClick(InputDebitCardInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Opens the FAQ page in the in-app web screen.
            Intent intent = new Intent(activity, CampaignWebActivity.class);
            intent.putExtra("url", "https://www.app.example/m/faq#faq-refund");
            activity.startActivity(intent);
        }

    }

    /**
     * Handles the profile fetch. The dialog given to the base class is also kept here, so it is
     * dismissed first on every response.
     */
    private static class ProfileListener extends DialogResponseListener {

        final Dialog loadingDialog;
        final InputDebitCardInfoActivity activity;

        ProfileListener(InputDebitCardInfoActivity activity, BaseActivity baseActivity, Dialog dialog, Dialog dismissDialog) {
            super(baseActivity, dialog);
            this.activity = activity;
            this.loadingDialog = dismissDialog;
        }

        @Override
        public void onResponse(Object obj) {
            // The cast expects the API to deliver a JSONObject.
            JSONObject response = (JSONObject)obj;
            handleResponse(response);
        }

        @Override
        public void handleResponse(JSONObject response) {
            this.loadingDialog.dismiss();
            // Here status must match exactly. Only SUCCESS saves the returned user and goes on to
            // submit the card. Any other status shows a short toast.
            if ("SUCCESS".equals(response.optString("status"))) {
                UserStore.saveUserInfo(response.optJSONObject("data"));
                // The card is submitted only at this point, after the stored user has been
                // refreshed.
                this.activity.submitCardPhone();
            } else {
                this.activity.showToast("\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Routes the submit result. SUCCESS in any letter case goes to SMS verification. REPAY_FAILED
     * with a non-empty more_info shows the detail dialog. Every other outcome shows the server's
     * message as a toast.
     */
    private static class SubmitCardListener extends DialogResponseListener {

        final Dialog loadingDialog;
        final InputDebitCardInfoActivity activity;

        SubmitCardListener(InputDebitCardInfoActivity activity, BaseActivity baseActivity, Dialog dialog, Dialog dismissDialog) {
            super(baseActivity, dialog);
            this.activity = activity;
            this.loadingDialog = dismissDialog;
        }

        @Override
        public void onResponse(Object obj) {
            JSONObject response = (JSONObject)obj;
            handleResponse(response);
        }

        @Override
        public void handleResponse(JSONObject object) {
            this.loadingDialog.dismiss();
            String status = object.optString("status");
            if ("SUCCESS".equalsIgnoreCase(status)) {
                JSONObject data = object.optJSONObject("data");
                activity.goToSmsCode(data);
            } else {
                String message = object.optString("message");
                if ("REPAY_FAILED".equalsIgnoreCase(status)) {
                    String url = object.optString("more_info");
                    // optString gives an empty string for a missing key, so the length check is
                    // what chooses between the dialog and the toast.
                    if ((url != null) && (url.length() > 0)){
                        activity.showDetailDialog(message, url);
                    } else {
                        activity.showToast(message, Toast.LENGTH_SHORT);
                    }
                } else {
                    activity.showToast(message, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    private static class LookDetailClick implements DialogInterface.OnClickListener {
        final InputDebitCardInfoActivity activity;
        final String url;

        LookDetailClick(InputDebitCardInfoActivity activity, String url){
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is closed before the web screen opens with the server-supplied url.
            dialog.dismiss();
            Intent intent = new Intent(activity, CampaignWebActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    }
}
