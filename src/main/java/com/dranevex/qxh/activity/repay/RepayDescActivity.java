/*
 * Shows the repayment notes, filled in with the current user's bill day and repay day. The OK
 * button closes the screen and the question mark opens the FAQ in the in-app web screen.
 */
package com.dranevex.qxh.activity.repay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.campaign.CampaignWebActivity;
import com.dranevex.qxh.bean.User;

/**
 * 还款须知页面
 * 
 */
public class RepayDescActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_desc1; // 还款须知文字
	private Button bt_ok; // 确定
	private TextView tv_question; // 还款问号

	// 设置属性
	private void initViews() {
		// The user is read once at setup, so the text shows the values from that moment.
		User user = QxhApplication.getCurrentUser();
		// bill_day is turned into a string with String.valueOf, while repay_day is passed in as it
		// is.
		tv_desc1.setText(getString(R.string.repay_desc1, String.valueOf(user.bill_day), user.repay_day));
		bt_ok.setOnClickListener(this);
		tv_question.setOnClickListener(this);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok: // 点确定
			finish();
			break;
		case R.id.tv_question: // 点问号
			Intent intent = new Intent(RepayDescActivity.this, CampaignWebActivity.class);
			intent.putExtra("url", "https://www.app.example/m/faq#faq-refund");
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_desc);
		// bindViews must come first, because initViews uses the bound views.
		bindViews();
		initViews();
	}
}
