package com.dranevex.qxh.activity.repay;

import android.view.View;

class InputDebitCardInfoActivity$2 implements View.OnClickListener {

	final InputDebitCardInfoActivity activity;
	
	InputDebitCardInfoActivity$2(InputDebitCardInfoActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(View view) {
        // Tapping the phone field's icon opens the reserved-phone explanation dialog.
        activity.cacheViewIdFields();
    }
}
