package com.dranevex.qxh.activity.campaign;

import android.content.DialogInterface;
import android.webkit.JsResult;

class CampaignWebActivity$CpWebChromeClient$1 implements android.content.DialogInterface.OnClickListener {
	final JsResult result;
	final CampaignWebActivity$CpWebChromeClient client;

	CampaignWebActivity$CpWebChromeClient$1(CampaignWebActivity$CpWebChromeClient client, JsResult result)
    {
        super();
        this.client = client;
        this.result = result;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
        result.confirm();
	}

}
