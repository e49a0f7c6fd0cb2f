package com.dranevex.qxh.activity.repay;

import android.content.Intent;
import android.view.View;

class InputDebitCardInfoActivity$1 implements View.OnClickListener {

	final InputDebitCardInfoActivity activity;
	
	InputDebitCardInfoActivity$1(InputDebitCardInfoActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ChooseBankTypeActivity.class);
        // Request 26 is handled in onActivityResult as a chosen type, read from the "bank_card"
        // extra.
        activity.startActivityForResult(intent, 26);
    }
}
