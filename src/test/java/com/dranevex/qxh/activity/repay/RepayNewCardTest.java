/*
 * Covers repaying with a card that is not yet bound. The card-number screen looks up the bank, a
 * debit or credit form collects phone, expiry and security code, and the SMS screen pays against
 * the stub server. The tests trace the money left on the user after paying the bill or the total.
 * They cover a bank that refuses or does not answer, rejected and unknown card numbers, choosing a
 * bank by hand, and the debit form's phone check, mismatch dialog and leave confirmation. The
 * helpers chain the screens: smsScreen goes from a number through the debit form to the SMS
 * screen, and pay types the server's last code and returns the next screen's intent.
 */
package com.dranevex.qxh.activity.repay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.campaign.CampaignWebActivity;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.bean.Repayment;
import com.dranevex.qxh.dialog.AlertMessageDialog;
import com.dranevex.qxh.ui.QxhEditText;
import com.dranevex.qxh.util.MoneyFormat;
import com.dranevex.qxh.util.UserStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;

public class RepayNewCardTest extends RepayTestCase {

    @Test
    public void aDebitCardRepaysTheBillAndIsBoundAfterwards() throws Exception {
        // AMOUNT_BILL pays only the current bill, 799.50, rather than the 946.30 total the
        // credit-card test pays.
        UserStore.putString("pay_amount_method", "AMOUNT_BILL");
        InputBankCardNoActivity cardNo = open(screen(InputBankCardNoActivity.class));
        // The name field is filled in from the signed-in user; only the card number is typed.
        assertEquals("张小花", ((QxhEditText) cardNo.findViewById(R.id.name)).getText().toString());
        ((QxhEditText) cardNo.findViewById(R.id.card)).getEditText().setText("6222021234567890123");
        // The lookup of this number must yield the card data the debit form then receives as its
        // bank_card extra, with the typed number kept in card_no.
        cardNo.findViewById(R.id.bt_next).performClick();
        Intent debitIntent = next(cardNo, InputDebitCardInfoActivity.class);
        BankCard card = (BankCard) debitIntent.getSerializableExtra("bank_card");
        assertEquals("工商银行", card.bank_name);
        assertEquals("6222021234567890123", card.card_no);

        InputDebitCardInfoActivity debit = open(debitIntent);
        // The phone field formats its text with spaces, so they are removed before comparing with
        // the user's phone.
        assertEquals("13800138000",
                ((QxhEditText) debit.findViewById(R.id.cet_bank_phone)).getText().toString().replace(" ", ""));
        debit.findViewById(R.id.bt_bank_type_next).performClick();
        Intent smsIntent = next(debit, SMSCodeActivity.class);
        assertEquals("799.50", amountOf(smsIntent));

        // pay types the server's last code for the phone and presses pay, returning the success
        // intent before the screen is opened.
        Intent successIntent = pay(open(smsIntent), RepaySuccessActivity.class);
        // Nothing is due after paying the 799.50 bill, but 146.80 stays unsettled and holds usable
        // balance at 5000.00 − 146.80 = 4853.20.
        assertEquals(0, user.amount_to_repay.signum());
        assertEquals(new BigDecimal("146.80"), user.unsettled_amount);
        assertEquals(new BigDecimal("4853.20"), user.usable_balance);

        RepaySuccessActivity success = open(successIntent);
        assertEquals("还款卡：**** **** **** 0123", text(success, R.id.tv_repay_card));
        ((CheckBox) success.findViewById(R.id.cb_bind_card_agree)).setChecked(true);
        // awaitRequests lets the work started by ticking the bind box finish before done is
        // pressed, so the bind-success screen is the one that follows.
        awaitRequests();
        success.findViewById(R.id.bt_repay_success).performClick();
        BindCardSuccessActivity bound = open(next(success, BindCardSuccessActivity.class));
        // The newly bound card is first in the user's list.
        assertEquals("0123", user.bound_bank_cards.get(0).card_tail_no);
        assertEquals("工商银行储蓄卡 (***0123)", text(bound, R.id.tv_bind_card_info));
    }

    @Test
    public void aCreditCardSendsItsExpiryAndCodeAndRepaysTheTotal() throws Exception {
        // Nothing sets pay_amount_method in this test, and the SMS screen shows the total, 946.30.
        InputBankCardNoActivity cardNo = open(screen(InputBankCardNoActivity.class));
        ((QxhEditText) cardNo.findViewById(R.id.card)).getEditText().setText("6253301234567890");
        cardNo.findViewById(R.id.bt_next).performClick();
        InputCreditCardInfoActivity credit = open(next(cardNo, InputCreditCardInfoActivity.class));
        ((QxhEditText) credit.findViewById(R.id.cet_secure_code)).getEditText().setText("123");
        ((QxhEditText) credit.findViewById(R.id.cet_valid_date)).getEditText().performClick();
        // Clicking the expiry field opens a date picker dialog. Confirming its default fills the
        // date, which together with the three-digit code enables Next.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(credit.findViewById(R.id.bt_input_bank_card_info_next).isEnabled());
        credit.findViewById(R.id.bt_input_bank_card_info_next).performClick();
        Intent smsIntent = next(credit, SMSCodeActivity.class);
        assertEquals("946.30", amountOf(smsIntent));

        pay(open(smsIntent), RepaySuccessActivity.class);
        // Paying the total clears the unsettled part as well, so usable balance returns to the
        // full 5000.00.
        assertEquals(0, user.unsettled_amount.signum());
        assertEquals(new BigDecimal("5000.00"), user.usable_balance);
        // The stored repay request must carry the card type that the lookup gave for this number.
        assertEquals("信用卡", server.state().repayRequests.values().iterator().next().card.card_type_str);
    }

    @Test
    public void aWrongCodeStaysAndAResentCodeStillPaysTheChosenBillOnly() throws Exception {
        UserStore.putString("pay_amount_method", "AMOUNT_BILL");
        // The bill is paid from the debit form, reached with the user's phone already filled in.
        SMSCodeActivity sms = smsScreen("6222021234567890");
        ((EditText) sms.findViewById(R.id.cet_repay_sms_code)).setText("00000x");
        sms.findViewById(R.id.bt_pay).performClick();
        await(() -> "验证码错误或已过期".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A rejected code keeps the SMS screen open so the user can try again.
        assertFalse(sms.isFinishing());

        // Advancing the main looper by 61 seconds lets the resend countdown run out, after which
        // the button offers to fetch a code again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(sms, R.id.bt_repay_get_sms_code));
        sms.findViewById(R.id.bt_repay_get_sms_code).performClick();
        await(() -> "验证码已发送".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Resending must leave the repayment as it was: still the chosen bill of 799.50 and not
        // the total.
        assertEquals("799.50", MoneyFormat.formatMoney(sms.repayment.amount));
        // pay reads the newest code, the one just resent, so an earlier code is never typed.
        pay(sms, RepaySuccessActivity.class);
        assertEquals(new BigDecimal("146.80"), user.unsettled_amount);
        assertEquals(new BigDecimal("4853.20"), user.usable_balance);
    }

    @Test
    public void aRefusalByTheBankShowsItsReasonAndRetriesFromTheCardNumberOrThePassword() throws Exception {
        UserStore.putString("pay_amount_method", "AMOUNT_BILL");
        // The stub bank behind this number refuses the payment. The failed screen shows the bank's
        // reason and the extra advice sent with it.
        RepayFailedActivity failed = open(pay(smsScreen("6214831234567890"), RepayFailedActivity.class));
        assertEquals("超出银行单笔还款限额", text(failed, R.id.tv_api_repay_failed_reason));
        assertEquals("该卡单笔限额500.00元，请更换银行卡后重试", text(failed, R.id.tv_repay_failed_info));
        // The two repayments from the data come first, so index 2 is the one just attempted,
        // stored as FAILED.
        assertEquals("FAILED", server.state().repayments.get(2).state);
        // A refused payment leaves the amount owed unchanged.
        assertEquals(new BigDecimal("799.50"), user.amount_to_repay);
        // For a card that is not bound, retrying starts over at the card-number screen.
        failed.findViewById(R.id.bt_repay).performClick();
        next(failed, InputBankCardNoActivity.class);

        BankCard bound = new BankCard();
        bound.card_id = "5001";
        // With a bank_card that has a card_id, retrying goes to the pay-password screen instead
        // and passes the same card along.
        failed = open(screen(RepayFailedActivity.class).putExtra("api_fail_reason", "x").putExtra("more_info", "y")
                .putExtra("nonce", "n").putExtra("bank_card", bound));
        failed.findViewById(R.id.bt_repay).performClick();
        assertEquals("5001", ((BankCard) next(failed, RepayPasswordActivity.class).getSerializableExtra("bank_card")).card_id);
    }

    @Test
    public void aBankThatHasNotAnsweredEndsOnTheUnknownResultOrOnSuccessOnceSettled() throws Exception {
        UserStore.putString("pay_amount_method", "AMOUNT_BILL");
        // The stub bank for this number has not settled by the time the app asks, so the flow ends
        // on the unknown-result screen.
        SMSCodeActivity sms = smsScreen("6228481234567890");
        RepayResultUnknownActivity unknown = open(pay(sms, RepayResultUnknownActivity.class));
        // The repayment number is saved in UserStore, so it can be looked up again later.
        assertEquals(sms.repayment.repayment_no, UserStore.getString("saved_repayment_no"));
        // Until the bank answers, the user still owes the full bill.
        assertEquals(new BigDecimal("799.50"), user.amount_to_repay);
        unknown.findViewById(R.id.bt_ok).performClick();
        assertTrue(unknown.isFinishing());

        // A settle_ms of 1 on the stub bank at index 4 makes it settle almost at once, so the same
        // path now ends on success and clears the debt.
        server.state().banks.get(4).settle_ms = 1;
        pay(smsScreen("6228481234567890"), RepaySuccessActivity.class);
        assertEquals(0, user.amount_to_repay.signum());
    }

    @Test
    public void theCardNumberIsCheckedAndTheBankChosenForAnUnknownNumberIsSubmitted() throws Exception {
        InputBankCardNoActivity cardNo = open(screen(InputBankCardNoActivity.class));
        // Next is disabled while the number is empty.
        assertFalse(cardNo.findViewById(R.id.bt_next).isEnabled());
        lookUp(cardNo, "1234");
        // A four-digit number fails the format check, and the error comes back as a toast.
        await(() -> "请输入正确的银行卡号".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        lookUp(cardNo, "6210981234567890");
        // A number of a bank and card type the app does not take is refused with its own toast,
        // and the user stays on the card-number screen.
        await(() -> "暂不支持邮储银行储蓄卡，请换一张卡".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        lookUp(cardNo, "6011001234567890");
        // A number the lookup cannot place still goes on to the debit form, with the bank type
        // left for the user to choose.
        InputDebitCardInfoActivity debit = open(next(cardNo, InputDebitCardInfoActivity.class));
        assertEquals("请选择银行卡类型", ((QxhEditText) debit.findViewById(R.id.cet_bank_type)).getText().toString());
        debit.findViewById(R.id.bt_bank_type_next).performClick();
        // Until a type is chosen, Next only toasts a prompt and does not move on.
        assertEquals("请选择银行卡类别", ShadowToast.getTextOfLatestToast());

        ((QxhEditText) debit.findViewById(R.id.cet_bank_type)).getEditText().performClick();
        Intent chooseIntent = next(debit, ChooseBankTypeActivity.class);
        ChooseBankTypeActivity choose = open(chooseIntent);
        ListView types = (ListView) choose.findViewById(R.id.lv_card_type);
        ListView banks = (ListView) choose.findViewById(R.id.lv_card_group);
        // The chooser fills its card types asynchronously (two of them) and shows three banks.
        await(() -> types.getAdapter().getCount() == 2);
        assertEquals(3, banks.getAdapter().getCount());
        // Picking the second type must refill the bank list, whose second entry is then picked.
        shadowOf(types).performItemClick(1);
        assertEquals("建设银行", banks.getAdapter().getItem(1));
        shadowOf(banks).performItemClick(1);
        // receiveResult hands the chooser's result to the debit form by hand, since each activity
        // in these tests is built on its own.
        shadowOf(debit).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        // Choosing a credit type moves from the debit form to the credit form, which shows the
        // chosen bank and type.
        InputCreditCardInfoActivity credit = open(next(debit, InputCreditCardInfoActivity.class));
        assertEquals("建设银行 信用卡", ((QxhEditText) credit.findViewById(R.id.cet_bank_type)).getText().toString());

        ((QxhEditText) credit.findViewById(R.id.cet_bank_type)).getEditText().performClick();
        BankCard icbc = new BankCard();
        icbc.bank_id = "ICBC";
        icbc.bank_name = "工商银行";
        icbc.card_type = 1;
        icbc.card_type_str = "信用卡";
        // A second choice, made with a bean built here, replaces the first. The repay request must
        // then carry this bank's name rather than the one picked before.
        shadowOf(credit).receiveResult(next(credit, ChooseBankTypeActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("bank_card", icbc));
        ((QxhEditText) credit.findViewById(R.id.cet_secure_code)).getEditText().setText("123");
        ((QxhEditText) credit.findViewById(R.id.cet_valid_date)).getEditText().performClick();
        // Confirming the date picker fills the expiry, and with the code that is enough for Next.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        credit.findViewById(R.id.bt_input_bank_card_info_next).performClick();
        next(credit, SMSCodeActivity.class);
        assertEquals("工商银行", server.state().repayRequests.values().iterator().next().card.bank_name);
    }

    @Test
    public void theDebitFormChecksThePhoneRefusesANumberOfAnotherBankAndAsksBeforeLeaving() throws Exception {
        BankCard cmb = new BankCard();
        cmb.card_no = "6222021234567890";
        cmb.bank_id = "CMB";
        cmb.bank_name = "招商银行";
        cmb.card_type = 2;
        cmb.card_type_str = "储蓄卡";
        // The card's number does not fit the bank given here, which the server reports after the
        // phone passes.
        InputDebitCardInfoActivity debit = open(screen(InputDebitCardInfoActivity.class).putExtra("bank_card", cmb));
        QxhEditText phone = (QxhEditText) debit.findViewById(R.id.cet_bank_phone);
        phone.setText("23800138000");
        // The format error shows inline as soon as the text changes; pressing Next then also
        // raises a toast.
        assertEquals("手机号码格式不正确", text(debit, R.id.tv_phone_format_error));
        debit.findViewById(R.id.bt_bank_type_next).performClick();
        await(() -> "银行预留手机号格式不正确".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        phone.setText("13800138000");
        // A valid phone turns the inline text back into the usual hint.
        assertEquals("请输入该银行卡在银行预留的手机号", text(debit, R.id.tv_phone_format_error));
        debit.findViewById(R.id.bt_bank_type_next).performClick();
        // The server's refusal arrives asynchronously as an AlertMessageDialog carrying the
        // mismatch message.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertMessageDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("银行卡号与所选银行或卡类型不符", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The dialog's positive button opens the repay help page in the web activity.
        dialog.findViewById(R.id.positive).performClick();
        assertTrue(next(debit, CampaignWebActivity.class).getStringExtra("url").endsWith("/web/repay_help.html"));

        // Back does not leave at once but asks first; confirming finishes the form with RESULT_OK.
        debit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertTrue(debit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(debit).getResultCode());
    }

    /**
     * lookUp only types and presses Next; the answer comes back asynchronously, so callers await a
     * toast or the next screen.
     */
    private static void lookUp(InputBankCardNoActivity cardNo, String number) {
        ((QxhEditText) cardNo.findViewById(R.id.card)).getEditText().setText(number);
        cardNo.findViewById(R.id.bt_next).performClick();
    }

    /** From the card number through the debit form to the SMS screen. */
    private SMSCodeActivity smsScreen(String number) throws Exception {
        InputBankCardNoActivity cardNo = open(screen(InputBankCardNoActivity.class));
        ((QxhEditText) cardNo.findViewById(R.id.card)).getEditText().setText(number);
        cardNo.findViewById(R.id.bt_next).performClick();
        InputDebitCardInfoActivity debit = open(next(cardNo, InputDebitCardInfoActivity.class));
        // Next goes straight to the SMS screen only because the debit form fills in the user's
        // phone and the card data from the lookup.
        debit.findViewById(R.id.bt_bank_type_next).performClick();
        return open(next(debit, SMSCodeActivity.class));
    }

    private static String amountOf(Intent intent) {
        // The amount is formatted with MoneyFormat so it compares as text, for example "799.50".
        return MoneyFormat.formatMoney(((Repayment) intent.getSerializableExtra("repayment")).amount);
    }

    /** Types the code the bank phone got and pays; returns the next screen's intent. */
    private Intent pay(SMSCodeActivity sms, Class<?> expected) throws Exception {
        ((EditText) sms.findViewById(R.id.cet_repay_sms_code)).setText(server.lastSmsCode("13800138000"));
        // The code comes from the server's record of the last SMS to the signed-in user's phone,
        // which every flow here uses as the bank phone.
        sms.findViewById(R.id.bt_pay).performClick();
        return next(sms, expected);
    }
}
