package com.dranevex.qxh.activity.repay;

import android.os.Bundle;
import android.widget.Button;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;

public class RepayResultUnknownActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_result_unknown);
		Button bt_ok = (Button) findViewById(R.id.bt_ok);
		// The only action closes the page.
		bt_ok.setOnClickListener(new RepayResultUnknownActivity$1(this));
	}
}
