package com.dranevex.qxh.activity.campaign;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.util.DialogUtils;

class CampaignWebActivity$CpWebChromeClient extends WebChromeClient {
	final CampaignWebActivity activity;

	CampaignWebActivity$CpWebChromeClient(CampaignWebActivity activity)
    {
        super();
        this.activity = activity;
    }

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		DialogUtils.showMessageDialog(activity, message,
				R.string.bt_known, new CampaignWebActivity$CpWebChromeClient$1(this, result));
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (newProgress == 100) {
			activity.pb.setVisibility(View.GONE);
		} else {
			activity.pb.setProgress(newProgress);
		}
	}

}
