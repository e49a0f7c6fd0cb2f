/*
 * Drives the repay screens for a card the user has already bound, against the stub server that
 * RepayTestCase reloads before each test. The first test goes from the pay-password screen through
 * the bound-card form and the SMS screen to the success screen. Along the way it checks what the
 * server recorded (the pay nonce, the repayment's card id) and what changed on the user. The
 * second test feeds a credit card with a nonce the server never issued and expects a refusal
 * before any repay request is stored. The third reaches the card page from the profile and unbinds
 * through a password dialog.
 */
package com.dranevex.qxh.activity.repay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.ProfileActivity;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.server.QxhServer;
import com.dranevex.qxh.server.ServerModel;
import com.dranevex.qxh.ui.QxhEditText;
import com.dranevex.qxh.util.UserStore;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

public class RepayBoundCardTest extends RepayTestCase {

    @Test
    public void theBoundCardRepaysAfterThePayPasswordAndItsCode() throws Exception {
        // AMOUNT_TOTAL makes the SMS screen pay everything owed: the 799.50 bill plus 146.80
        // unsettled, 946.30, which is why the amount is checked as starting with 946.3.
        UserStore.putString("pay_amount_method", "AMOUNT_TOTAL");
        RepayPasswordActivity password = open(screen(RepayPasswordActivity.class).putExtra("bank_card", card(0)));
        EditText pwd = (EditText) password.findViewById(R.id.et_pwd);
        pwd.setText("654321");
        password.findViewById(R.id.bt_password_next).performClick();
        // A wrong password is answered asynchronously, so the test waits for the toast; the field
        // must then be emptied for the next try.
        await(() -> "交易密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("", pwd.getText().toString());
        pwd.setText("123456");
        password.findViewById(R.id.bt_password_next).performClick();
        // The right password leads to the bound-card form with a nonce extra, and the server must
        // hold that same nonce, which ties the later repay call to this password check.
        Intent boundIntent = next(password, InputBoundCardInfoActivity.class);
        assertTrue(server.state().payNonces.containsKey(boundIntent.getStringExtra("nonce")));

        InputBoundCardInfoActivity bound = open(boundIntent);
        // A debit card shows bank, type and last four digits, and the security-code field stays
        // hidden; the second test shows it appearing for a credit card.
        assertEquals("工商银行储蓄卡 (***6789)", text(bound, R.id.tv_bank_info));
        assertEquals(View.GONE, bound.findViewById(R.id.cet_secure_code).getVisibility());
        bound.findViewById(R.id.bt_next).performClick();
        SMSCodeActivity sms = open(next(bound, SMSCodeActivity.class));
        assertTrue(text(sms, R.id.tv_repay_amount).startsWith("还款金额：946.3"));
        ((EditText) sms.findViewById(R.id.cet_repay_sms_code)).setText(server.lastSmsCode("13800138000"));
        // The code typed above is the last one the server sent to the signed-in user's phone.
        sms.findViewById(R.id.bt_pay).performClick();

        RepaySuccessActivity success = open(next(sms, RepaySuccessActivity.class));
        // Paying the total also clears the unsettled part, so usable balance is back to the full
        // 5000.00; in RepayNewCardTest, paying only the bill leaves it 146.80 lower.
        assertEquals(new BigDecimal("5000.00"), user.usable_balance);
        // The server bean holds the id as the string "5001", and the app's repayment holds it as a
        // long.
        assertEquals(5001L, success.repayment.card_id);
        // The bind-agreement checkbox is hidden because this card is already bound;
        // RepayNewCardTest ticks it for a new card.
        assertEquals(View.GONE, success.findViewById(R.id.cb_bind_card_agree).getVisibility());
        assertEquals("还款卡：**** **** **** 6789", text(success, R.id.tv_repay_card));
        success.findViewById(R.id.bt_repay_success).performClick();
        // Pressing done finishes the success screen with RESULT_OK for whoever started the flow.
        assertTrue(success.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(success).getResultCode());
    }

    @Test
    public void aBoundCreditCardWantsItsCodeAndAnExpiredPasswordCheckIsRefused() throws Exception {
        ServerModel.BankCard credit = new ServerModel.BankCard();
        credit.card_id = "5002";
        credit.bank_id = "CCB";
        credit.bank_name = "建设银行";
        // card_type 1 means a credit card here, as RepayNewCardTest pairs 1 with credit and 2 with
        // debit.
        credit.card_type = 1;
        credit.card_type_str = "信用卡";
        credit.card_tail_no = "4321";
        credit.bank_card_cellphone = "13800138000";
        // Inserted at index 0 so that card(0) hands this card to the form instead of the debit
        // card from the data.
        user.bound_bank_cards.add(0, credit);
        // The server never issued "stale", since payNonces was cleared before the test, so the
        // password check it stands for counts as expired.
        InputBoundCardInfoActivity bound = open(screen(InputBoundCardInfoActivity.class)
                .putExtra("bank_card", card(0)).putExtra("nonce", "stale"));
        // Next stays disabled until the three-digit security code of the credit card is typed.
        assertFalse(bound.findViewById(R.id.bt_next).isEnabled());
        ((QxhEditText) bound.findViewById(R.id.cet_secure_code)).getEditText().setText("123");
        assertTrue(bound.findViewById(R.id.bt_next).isEnabled());
        bound.findViewById(R.id.bt_next).performClick();
        await(() -> "交易密码验证已过期，请重新输入".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The refusal must come before the server stores any repay request.
        assertTrue(server.state().repayRequests.isEmpty());
    }

    @Test
    public void theProfileShowsTheBoundCardWhichItsMenuUnbindsOrTheNoCardPage() throws Exception {
        ProfileActivity profile = open(screen(ProfileActivity.class));
        // With a card bound, the profile's card row opens the card info page showing bank name and
        // masked number.
        profile.findViewById(R.id.rl_card).performClick();
        BoundCardInfoActivity info = open(next(profile, BoundCardInfoActivity.class));
        assertEquals("工商银行", text(info, R.id.tv_bank_name));
        assertEquals("**** **** **** 6789", text(info, R.id.tv_card_no));

        // The unbind menu asks for the pay password in a dialog whose view is the EditText itself.
        shadowOf(info).clickMenuItem(R.id.mn_unbind);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("111111");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "交易密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A wrong password leaves the one bound card in place.
        assertEquals(1, user.bound_bank_cards.size());
        shadowOf(info).clickMenuItem(R.id.mn_unbind);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("123456");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The right password unbinds on the server and finishes the page, which is awaited because
        // the answer comes back asynchronously.
        await(info::isFinishing);
        assertTrue(user.bound_bank_cards.isEmpty());

        // With no card left, the same profile row now leads to the no-card page instead.
        profile = open(screen(ProfileActivity.class));
        profile.findViewById(R.id.rl_card).performClick();
        next(profile, NoCardActivity.class);
    }

    /** The user's bound card as boundCards answers it. */
    private BankCard card(int index) {
        // The card is round-tripped through JSON: the server's GSON writes the model as the server
        // would send it, and a plain Gson reads it into the app bean. This works only while the
        // field names of ServerModel.BankCard and BankCard agree.
        return new Gson().fromJson(QxhServer.GSON.toJson(user.bound_bank_cards.get(index)), BankCard.class);
    }
}
