package com.dranevex.qxh.activity.repay;

import android.content.DialogInterface;

class RepayBaseActivity$1 implements android.content.DialogInterface.OnClickListener {
	final RepayBaseActivity activity;
	
	RepayBaseActivity$1(RepayBaseActivity activity){
		this.activity = activity;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // -1 is Activity.RESULT_OK, so a caller such as InputDebitCardInfoActivity sees an
        // abandoned flow as finished and closes too.
        activity.setResult(-1);
        activity.finish();
    }
}
