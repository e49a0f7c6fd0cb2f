/*
 * Shows the AA tip screen, opened from the related-orders menu; its onResume adds nothing beyond
 * the base class.
 */
package com.dranevex.qxh.activity.aa;

import android.os.Bundle;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;

public class AATipActivity extends BaseActivity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aa_tip);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
