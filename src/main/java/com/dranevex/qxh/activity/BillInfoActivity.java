/*
 * Shows the current user's billing cycle: the duration and amount, the expected repayment date,
 * and the billing day. All values are read once from QxhApplication's current user after bindViews
 * fills the fields; confirm closes the screen and the question link opens a help page in
 * CampaignWebActivity.
 */
package com.dranevex.qxh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.campaign.CampaignWebActivity;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.util.MoneyFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class BillInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both formats are static and shared by every instance; SimpleDateFormat is not thread-safe,
     * so they are used only from onCreate and click handlers.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat dayFormat = new SimpleDateFormat("dd");
    /**
     * These field names must match ViewIds entries, because bindViews fills them by name.
     */
    private Button bt_confirm;
    private TextView tv_desc;
    private TextView tv_time;
    private TextView tv_date_info;
    private TextView tv_question;

    private void initViews() {
        bt_confirm.setOnClickListener(this);

        User user = QxhApplication.getCurrentUser();
        tv_desc.setText(getString(R.string.bill_desc, user.bill_duration,
                MoneyFormat.formatMoney(user.bill_amount)));
        tv_time.setText(getString(R.string.expected_repay_date, dateFormat.format(user.expected_repay_date)));
        // The day format gives a zero-padded day of month from the expected repayment date, for
        // example 05, shown next to bill_day.
        tv_date_info.setText(getString(R.string.bill_info, String.valueOf(user.bill_day),
                dayFormat.format(user.expected_repay_date)));

        tv_question.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                finish();
                break;
            case R.id.tv_question:
                Intent intent = new Intent(this,CampaignWebActivity.class);
                intent.putExtra("url", "https://www.app.example/m/faq#faq-refund");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bill_info);

        // Runs after setContentView so that the views can be found, and before initViews, which
        // uses the bound fields.
        bindViews();

        initViews();
    }
}
