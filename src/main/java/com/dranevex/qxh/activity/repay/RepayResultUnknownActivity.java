/*
 * Shows a fixed result-unknown layout whose OK button only finishes the screen, without setting a
 * result.
 */
package com.dranevex.qxh.activity.repay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;

public class RepayResultUnknownActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_result_unknown);
		Button bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new CloseClick(this));
	}

	/**
	 * A static nested class that holds the activity through an explicit field rather than as an
	 * inner class.
	 */
	private static class CloseClick implements View.OnClickListener {

		final RepayResultUnknownActivity activity;

		CloseClick(RepayResultUnknownActivity activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			activity.finish();
		}
	}
}
