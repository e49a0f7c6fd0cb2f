/*
 * Robolectric tests of the repay dialog opened from the bill card on tab 2 of the container
 * screen. They check the amounts it shows and that the interest and debt rows appear only when the
 * user has interest. They also check which screen and which pay_amount_method each of its two
 * buttons leads to. Both tests start from the user set up by RepayTestCase, and the second changes
 * that user before the dialog opens.
 */
package com.dranevex.qxh.dialog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.activity.repay.InputBankCardNoActivity;
import com.dranevex.qxh.activity.repay.RepayPasswordActivity;
import com.dranevex.qxh.activity.repay.RepayTestCase;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.util.UserStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

public class RepayInfoDialogTest extends RepayTestCase {

    @Test
    public void theMyTabAsksHowMuchAndTheBillGoesOnToTheBoundCardPassword() throws Exception {
        ContainerActivity my = openRepayDialog();
        RepayInfoDialog dialog = (RepayInfoDialog) ShadowDialog.getLatestDialog();
        assertEquals("799.50元", text(dialog, R.id.tv_amount));
        assertEquals("146.80元", text(dialog, R.id.tv_unsettle));
        // The total is the two rows added, 799.50 + 146.80 = 946.30, and is shown without the 元
        // suffix the rows carry.
        assertEquals("946.30", text(dialog, R.id.tv_total));
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_interest).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_debt_amount).getVisibility());

        dialog.findViewById(R.id.tv_repay).performClick();
        Intent next = next(my, RepayPasswordActivity.class);
        // The bill button stores AMOUNT_BILL and, with a card bound, goes straight to the password
        // screen carrying card 5001.
        assertEquals("AMOUNT_BILL", UserStore.getString("pay_amount_method"));
        assertEquals("5001", ((BankCard) next.getSerializableExtra("bank_card")).card_id);
    }

    @Test
    public void interestShowsTheDebtRowAndTheTotalWithoutACardGoesToTheCardNumber() throws Exception {
        user.interest = new BigDecimal("20.00");
        user.amount_to_repay = new BigDecimal("819.50");
        // Without a bound card, the total button must first ask for a card number.
        user.bound_bank_cards.clear();
        ContainerActivity my = openRepayDialog();
        RepayInfoDialog dialog = (RepayInfoDialog) ShadowDialog.getLatestDialog();
        assertEquals("20.00元", text(dialog, R.id.tv_interest));
        assertEquals("819.50元", text(dialog, R.id.tv_debt_amount));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_debt_amount).getVisibility());
        // 819.50 is 799.50 plus the 20.00 interest; adding the unsettled 146.80 gives 966.30.
        assertEquals("966.30", text(dialog, R.id.tv_total));

        dialog.findViewById(R.id.bt_repay).performClick();
        next(my, InputBankCardNoActivity.class);
        assertEquals("AMOUNT_TOTAL", UserStore.getString("pay_amount_method"));
    }

    private ContainerActivity openRepayDialog() throws Exception {
        ContainerActivity my = open(screen(ContainerActivity.class).putExtra("tab", 2));
        // Searched inside rl_has_bill_close so that the repay button of that bill card is clicked,
        // not another view with the same id.
        my.findViewById(R.id.rl_has_bill_close).findViewById(R.id.bt_repay).performClick();
        // The dialog shows only after the click is handled, so the test waits for it instead of
        // reading it at once.
        await(() -> ShadowDialog.getLatestDialog() instanceof RepayInfoDialog);
        return my;
    }

    private static String text(RepayInfoDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
