/*
 * Shows the full breakdown of one repayment picked from the repayment list. onCreate hides the
 * record block, then loadRepayment takes the RepayRecord extra, fetches the detail by its
 * repayment number behind a loading dialog and parses the data object into a Repayment with Gson.
 * showRepayment fills in the amounts, hides each optional row whose value is zero, and reveals the
 * block only after the data is in place.
 */
package com.dranevex.qxh.activity.repay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.RepaymentApi;
import com.dranevex.qxh.bean.RepayRecord;
import com.dranevex.qxh.bean.Repayment;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.MoneyFormat;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class RepaymentDetailActivity extends BaseActivity {

    /**
     * Static and shared by every instance; it formats to the second in the device's default time
     * zone.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Repayment repayment;
    /**
     * The list row this screen was opened with; the status text comes from it rather than from the
     * fetched Repayment.
     */
    private RepayRecord repayRecord;
    private TextView tv_status;
    private TextView tv_amount;
    private TextView tv_bill_amount_tip;
    private TextView tv_bill_amount;
    private TextView tv_bill_duration;
    private TextView tv_interest_tip;
    private TextView tv_interest;
    private TextView tv_unsettle_tip;
    private TextView tv_unsettle;
    private TextView tv_unsettled_duration;
    private TextView tv_card_tip;
    private TextView tv_card;
    private TextView tv_time;
    private RelativeLayout rl_repay_record;

    private void loadRepayment() {
        repayRecord = (RepayRecord) getIntent().getExtras().get("repay_record");

        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        RepaymentApi.getRepaymentDetail(repayRecord.repayment_no, new DialogResponseListener(this, loadingDialog) {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                Gson gson = new Gson();
                // The response must carry a data object; a null one would make data.toString()
                // throw here.
                repayment = gson.fromJson(data.toString(), Repayment.class);
                showRepayment();
            }
        });
    }

    final void showRepayment() {
        if (repayment == null)
            return;

        tv_status.setText(repayRecord.state_desc);
        tv_amount.setText("￥" + MoneyFormat.formatMoney(repayment.amount));

        // BigDecimal.equals also compares scale, so trailing zeros are stripped before the
        // comparison. bill_amount, interest and unsettled_amount must be non-null. A zero amount
        // hides its label, its value and its duration together.
        if (!repayment.bill_amount.stripTrailingZeros().equals(BigDecimal.ZERO)) {
            tv_bill_amount.setText("￥" + MoneyFormat.formatMoney(repayment.bill_amount));
            if (!TextUtils.isEmpty(repayment.bill_duration)) {
                tv_bill_duration.setText("(" + repayment.bill_duration + ")");
            }
        } else {
            tv_bill_amount_tip.setVisibility(View.GONE);
            tv_bill_amount.setVisibility(View.GONE);
            tv_bill_duration.setVisibility(View.GONE);
        }

        if (!repayment.interest.stripTrailingZeros().equals(BigDecimal.ZERO)) {
            tv_interest.setText("￥" + MoneyFormat.formatMoney(repayment.interest));
        } else {
            tv_interest.setVisibility(View.GONE);
            tv_interest_tip.setVisibility(View.GONE);
        }

        if (!repayment.unsettled_amount.stripTrailingZeros().equals(BigDecimal.ZERO)) {
            tv_unsettle.setText("￥" + MoneyFormat.formatMoney(repayment.unsettled_amount));
            if (!TextUtils.isEmpty(repayment.unsettled_duration)) {
                tv_unsettled_duration.setText("(" + repayment.unsettled_duration + ")");
            }
        } else {
            tv_unsettle_tip.setVisibility(View.GONE);
            tv_unsettle.setVisibility(View.GONE);
            tv_unsettled_duration.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(repayment.bank_card_tail_no) && !TextUtils.isEmpty(repayment.bank_name)) {
            tv_card_tip.setVisibility(View.VISIBLE);
            tv_card.setVisibility(View.VISIBLE);
            tv_card.setText("尾号" + repayment.bank_card_tail_no + "(" + repayment.bank_name + ")");
        } else {
            tv_card_tip.setVisibility(View.GONE);
            tv_card.setVisibility(View.GONE);
        }

        // repay_time must be a Date or a Number for DateFormat.format to accept it.
        tv_time.setText(dateFormat.format(repayment.repay_time));

        // The listener is attached even when the interest rows were hidden, but a gone view gets
        // no taps, so it only acts when interest is non-zero. The whole Repayment is passed as an
        // extra.
        tv_interest_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RepaymentDetailActivity.this, InterestDetailActivity.class);
                intent.putExtra("repayment", repayment);
                startActivity(intent);
            }
        });

        rl_repay_record.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repayment_detail);

        bindViews();

        // INVISIBLE rather than GONE keeps the block's layout space; only a successful fetch
        // reaches showRepayment, which turns it VISIBLE.
        rl_repay_record.setVisibility(View.INVISIBLE);
        loadRepayment();
    }
}
