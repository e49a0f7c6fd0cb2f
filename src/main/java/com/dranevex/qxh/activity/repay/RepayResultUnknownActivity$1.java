package com.dranevex.qxh.activity.repay;

import android.view.View;

class RepayResultUnknownActivity$1 implements View.OnClickListener {
	
	final RepayResultUnknownActivity activity;
	
	RepayResultUnknownActivity$1(RepayResultUnknownActivity activity){
		this.activity = activity;
	}
	
    @Override
    public void onClick(View view) {
        // Closes without setResult, so the caller receives RESULT_CANCELED.
        activity.finish();
    }
}
