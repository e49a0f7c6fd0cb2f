/*
 * Shows an interest breakdown: bill amount, rate, overdue days and total interest. It reads from a
 * Repayment passed under "repayment" when that carries an interest_detail, and otherwise from the
 * current user's interest_detail and interest. If neither has a detail, the views keep their
 * layout text.
 */
package com.dranevex.qxh.activity.repay;

import android.os.Bundle;
import android.widget.TextView;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.bean.InterestDetail;
import com.dranevex.qxh.bean.Repayment;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.util.MoneyFormat;

public class InterestDetailActivity extends BaseActivity {
	private TextView tv_info;
	private TextView tv_amount;
	private TextView tv_ratio;
	private TextView tv_date;
	private TextView tv_interest;

	/**
	 * Fills every field except total interest, which each caller sets from its own source; tv_date
	 * receives the overdue day count.
	 */
	private void showDetail(InterestDetail detail) {
		tv_info.setText(getString(R.string.interest_info, detail.expected_repay_time));
		tv_amount.setText(getString(R.string.money,MoneyFormat.formatMoney(detail.bill_amount)));
		tv_ratio.setText(detail.interest_ratio);
		tv_date.setText(String.valueOf(detail.overdue_day));
	}

	private void showInterestDetail() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("repayment")) {
			Repayment repayment = (Repayment) bundle.getSerializable("repayment");
			InterestDetail interestDetail = repayment.interest_detail;
			if (interestDetail != null) {
				showDetail(interestDetail);
				tv_interest.setText(getString(R.string.money, MoneyFormat.formatMoney(repayment.interest)));
				// Returning here means the user fallback below runs only when the extras lack a
				// usable detail.
				return;
			}
		}

		User currentUser = QxhApplication.getCurrentUser();
		InterestDetail interestDetail = currentUser.interest_detail;
		if (interestDetail != null) {
			showDetail(interestDetail);
			tv_interest.setText(getString(R.string.money, MoneyFormat.formatMoney(currentUser.interest)));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest_detail);
		// Views are bound before showInterestDetail writes to them.
		bindViews();
		showInterestDetail();
	}
}
