package com.dranevex.qxh.activity.repay;

import android.content.Intent;
import android.view.View;

import com.dranevex.qxh.activity.campaign.CampaignWebActivity;

class InputDebitCardInfoActivity$3 implements View.OnClickListener {

	final InputDebitCardInfoActivity activity;

	InputDebitCardInfoActivity$3(InputDebitCardInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The question mark opens the refund FAQ in the in-app web page. RepayDescActivity and
		// RepayFailedActivity use the same URL.
		Intent intent = new Intent(activity, CampaignWebActivity.class);
		intent.putExtra("url", "https://www.app.example/m/faq#faq-refund");
		activity.startActivity(intent);
	}

}
