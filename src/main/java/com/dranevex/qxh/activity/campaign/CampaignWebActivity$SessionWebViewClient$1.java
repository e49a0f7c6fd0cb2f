package com.dranevex.qxh.activity.campaign;

import com.dranevex.qxh.util.KillSwitch;

import org.json.JSONObject;

class CampaignWebActivity$SessionWebViewClient$1 implements Runnable {
	final JSONObject object;
	final CampaignWebActivity$SessionWebViewClient client;

	CampaignWebActivity$SessionWebViewClient$1(CampaignWebActivity$SessionWebViewClient client, JSONObject object)
    {
        super();
        this.client = client;
        this.object = object;
    }

	@Override
	public void run() {
		String js = object.optString("js");
        client.activity.webView.loadUrl(js);
        KillSwitch.clearKillState();
        client.activity.recreated = false;
	}

}
