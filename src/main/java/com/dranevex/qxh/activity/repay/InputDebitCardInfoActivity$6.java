package com.dranevex.qxh.activity.repay;

import android.content.DialogInterface;
import android.content.Intent;

import com.dranevex.qxh.activity.campaign.CampaignWebActivity;

class InputDebitCardInfoActivity$6 implements android.content.DialogInterface.OnClickListener {
	final InputDebitCardInfoActivity activity;
	final String url;
	
	InputDebitCardInfoActivity$6(InputDebitCardInfoActivity activity, String url){
		this.activity = activity;
		this.url = url;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Look-detail button: closes the dialog first, then opens the server-supplied more_info
        // URL in the web page.
        dialog.dismiss();
        Intent intent = new Intent(activity, CampaignWebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
