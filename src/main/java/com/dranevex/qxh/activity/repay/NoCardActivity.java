/*
 * Displays the activity_no_card layout and nothing more; the screen holds no state or listeners of
 * its own.
 */
package com.dranevex.qxh.activity.repay;

import android.os.Bundle;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;

/**
 * 无卡可用页面
 * 
 */
public class NoCardActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_card);
	}
}
