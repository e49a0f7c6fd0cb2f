package com.dranevex.qxh.activity.repay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.bean.User;

/**
 * Tells the user that the card used for the repayment is now bound. The new card is the first
 * one in the current user's bound_bank_cards (RepaySuccessActivity puts it there).
 */
public class BindCardSuccessActivity extends BaseActivity {

    private TextView tv_bind_card_info;
    private Button bt_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay_bind_card_success);
        bindViews();

        User user = QxhApplication.getCurrentUser();
        if (user != null && user.bound_bank_cards != null && user.bound_bank_cards.size() > 0) {
            BankCard card = user.bound_bank_cards.get(0);
            tv_bind_card_info.setText(card.bank_name + card.card_type_str + " (***" + card.card_tail_no + ")");
        }

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
