/*
 * Shows the result of a finished repayment and, when no nonce is passed, offers to bind the
 * repayment card afterwards. onCreate reads the repayment, the bank card and the optional nonce
 * from the intent, binds the views and fills them. The available-credit figure is first estimated
 * locally and then replaced once the brief profile reloads. The nonce decides whether the
 * bind-card checkbox is shown and which card field supplies the last four digits. The confirm
 * button, the back key, the home button and a successful binding each set RESULT_OK before
 * finishing.
 */
package com.dranevex.qxh.activity.repay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.AgreementActivity;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.RepaymentApi;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.bean.Repayment;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ClickableLink;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.MoneyFormat;
import com.dranevex.qxh.util.UserStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RepaySuccessActivity extends BaseActivity {
    CheckBox cb_bind_card_agree;
    private TextView tv_repay_amount;
    TextView tv_available_amount;
    private TextView tv_repay_card;
    private Button bt_repay_success;
    /**
     * Both come from the launching intent; bankCard is also completed and stored in the user's
     * card list after a successful binding.
     */
    Repayment repayment;
    BankCard bankCard;
    /**
     * Set only when the intent carries a nonce extra; null means the bind-card offer is shown.
     */
    private String nonce;

    private void initViews() {
        tv_repay_amount = (TextView) findViewById(R.id.tv_repay_amount);
        tv_available_amount = (TextView) findViewById(R.id.tv_available_amount);
        tv_repay_card = (TextView) findViewById(R.id.tv_repay_card);
        cb_bind_card_agree = (CheckBox) findViewById(R.id.cb_bind_card_agree);

        // With a nonce the box is hidden and forced unchecked, so the button below always takes
        // the plain finish path.
        if (nonce == null) {
            initBindCardAgreement();
        } else {
            cb_bind_card_agree.setVisibility(View.GONE);
            cb_bind_card_agree.setChecked(false);
        }

        bt_repay_success = (Button) findViewById(R.id.bt_repay_success);
        bt_repay_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A ticked box turns the button into a bind request, and RESULT_OK is then set
                // only after the server accepts the binding.
                if (cb_bind_card_agree.isChecked()) {
                    confirmAndBindCard();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Sends the bind request for this repayment behind a loading dialog; on success it records the
     * card locally before moving to the bind-success screen.
     */
    final void confirmAndBindCard() {
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);

        RepaymentApi.bindCard(repayment, new DialogResponseListener(this, loadingDialog) {
            @Override
            public void onSuccess(JSONObject response) {
                // card_no needs at least four characters here; for a card_no of 1234567890 the
                // stored tail is 7890.
                bankCard.card_tail_no = bankCard.card_no.substring(bankCard.card_no.length() - 4);
                bankCard.card_id = String.valueOf(repayment.card_id);

                // save bank card info
                User user = QxhApplication.getCurrentUser();
                // The new card goes to index 0 so it comes first, and a user with no list yet gets
                // a fresh list holding only this card.
                List<BankCard> bankCards = user.bound_bank_cards;
                if (bankCards == null) {
                    bankCards = new ArrayList<>();
                    bankCards.add(bankCard);
                    user.bound_bank_cards = bankCards;
                } else {
                    user.bound_bank_cards.add(0, bankCard);
                }
                UserStore.saveUser(user);

                gotoActivity(BindCardSuccessActivity.class);

                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void showRepayResult() {

        tv_repay_amount.setText("还款金额：" + repayment.amount + "元");

        // An estimate shown until loadUserInfo answers: the magnitude of the cached usable balance
        // plus the amount just repaid, so a cached -200 with a 500 repayment shows 700.
        double availableAmount = QxhApplication.getCurrentUser().usable_balance.abs().doubleValue();
        availableAmount += repayment.amount.doubleValue();
        tv_available_amount.setText("可用额度：" + MoneyFormat.formatMoney(availableAmount));

        // Without a nonce the full card_no is cut to its last four; with one only card_tail_no is
        // read, cut the same way. Either string must hold at least four characters or substring
        // throws.
        if (nonce == null) {
            tv_repay_card.setText("还款卡：**** **** **** " + bankCard.card_no.substring(bankCard.card_no.length() - 4,
                    bankCard.card_no.length()));
        } else {
            tv_repay_card.setText("还款卡：**** **** **** " + bankCard.card_tail_no.substring
                    (bankCard.card_tail_no.length() - 4, bankCard.card_tail_no.length()));
        }

        // Runs last so that the server's figure overwrites the estimate above.
        loadUserInfo();
    }

    private void initBindCardAgreement() {
        // agreement
        String wholeText = getResources().getString(R.string.bind_card_agree);
        Spannable spannable = new SpannableString(wholeText);
        // The string resource must contain this title; if indexOf returns -1 the setSpan calls
        // below throw.
        int start = wholeText.indexOf("《还款协议》");
        int end = start + "《还款协议》".length();
        spannable.setSpan(new ClickableLink() {
            @Override
            public void onClick(View view) {
                // Tapping the title flips the box's checked state, which also fires the analytics
                // listener below, and then opens the agreement.
                cb_bind_card_agree.setChecked(!cb_bind_card_agree.isChecked());
                openAgreement();
            }
        }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color
                .blue)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        cb_bind_card_agree.setText(spannable);
        // Without LinkMovementMethod the clickable span would not receive taps.
        cb_bind_card_agree.setMovementMethod(LinkMovementMethod.getInstance());

        // Logs every change of the box, whether it comes from the user or from the link above, as
        // the string "true" or "false".
        cb_bind_card_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Map<String, String> params = new HashMap<>();
                params.put("checked", isChecked ? "true" : "false");
                AnalyticsUtil.recordEventWithParams(RepaySuccessActivity.this, "repay_bind_check", params);
            }
        });
    }

    final void openAgreement() {
        Intent intent = new Intent(this, AgreementActivity.class);
        intent.putExtra("agreement_id", R.raw.card_agreement);
        startActivity(intent);
    }

    /**
     * Refreshes the cached profile with no loading dialog, then shows usable_balance as stored,
     * without the abs() used for the estimate.
     */
    private void loadUserInfo() {
        UserApi.fetchProfileBrief(false, new DialogResponseListener(this, null) {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                UserStore.saveUserInfo(data);
                User user = QxhApplication.getCurrentUser();
                tv_available_amount.setText("可用额度：" + MoneyFormat.formatMoney(user.usable_balance));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repay_success);

        Bundle bundle = getIntent().getExtras();
        repayment = (Repayment) bundle.get("repayment");
        bankCard = (BankCard) bundle.get("bank_card");
        if (bundle.containsKey("nonce")) {
            nonce = bundle.getString("nonce");
        }

        // Views must be bound here first, because showRepayResult writes into them.
        initViews();
        showRepayResult();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back here and home below both report RESULT_OK, so the caller sees the same result
        // however the user leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
