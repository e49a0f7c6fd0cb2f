package com.dranevex.qxh.activity.register;

import android.view.View;

import com.dranevex.qxh.R;

class CalculateRPActivity$1$1 implements Runnable {
		final CalculateRPActivity$1 task;
		CalculateRPActivity$1$1(CalculateRPActivity$1 task) {
			this.task = task;
		}
		@Override
		public void run() {
			// Last step, run once progress hits 100. The moving label and calculating views are
			// hidden in favour of the styled result, and then the next button is shown and
			// enabled.
			task.activity.pb_rp_calculating.setProgress(task.activity.progress);
			task.activity.tv_rp_amount.setText(task.activity.getString(R.string.unit, task.user.credit_limit));
			task.activity.iv_cat_calculating_bg.setVisibility(View.INVISIBLE);
			task.activity.iv_cat_calculating.setVisibility(View.INVISIBLE);
			task.activity.iv_cat_calculate_result.setVisibility(View.VISIBLE);
			task.activity.pb_rp_calculating.setVisibility(View.INVISIBLE);
			task.activity.tv_calculate_rp_hint.setVisibility(View.INVISIBLE);
			task.activity.tv_rp_amount.setVisibility(View.INVISIBLE);
			
			task.activity.tv_rp_desc.setText(task.activity.cacheViewIdFields());
			task.activity.tv_rp_desc.setVisibility(View.VISIBLE);
			task.activity.bt_rp_next.setVisibility(View.VISIBLE);
			task.activity.tv_rp_next_tip.setVisibility(View.VISIBLE);
			task.activity.setButtonEnabled(true, task.activity.bt_rp_next);
		}
	}
