package com.dranevex.qxh.activity.campaign;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.KillSwitch;
import com.dranevex.qxh.util.Logger;

import java.util.HashMap;

import org.json.JSONObject;

class CampaignWebActivity$SessionWebViewClient extends WebViewClient {
	private long startTime;
	private String pageUrl;

	final CampaignWebActivity activity;

	CampaignWebActivity$SessionWebViewClient(CampaignWebActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.logDebug(activity.appTag, (new StringBuilder()).append("onPageFinished url :").append(url).toString());
		super.onPageFinished(view, url);
		String title = view.getTitle();
		if (!TextUtils.isEmpty(title)) {
			activity.getSupportActionBar().setTitle(title);
			activity.title = title;
		}
		activity.url = url;
		if (KillSwitch.isMaybeKill() && activity.recreated) {
			JSONObject object = KillSwitch.loadLegacyKill();
			if (object != null && url.equalsIgnoreCase(object.optString("url"))
					&& object.has("js")) {
				activity.handler.postDelayed(new CampaignWebActivity$SessionWebViewClient$1(this, object), 500L);
			}
		}
		HashMap<String, String> p = new HashMap<String, String>();
		String u = url;
		if (u.contains("SESS") && QxhApplication.isUserLoggedIn()) {
			u = u.replace((new StringBuilder()).append("SESS=").append(QxhApplication.getCurrentUser().user_token).toString(), "");
		}
        
		p.put("url", u);
		long duration = System.currentTimeMillis() - startTime;
		p.put("duration", String.valueOf(duration));
		p.put("start", String.valueOf(startTime));
		p.put("user-agent", view.getSettings().getUserAgentString());
		AnalyticsUtil.recordEventWithParams(activity, "pageload", p);
		return;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.logDebug(activity.appTag, (new StringBuilder()).append("onPageStarted url :").append(url).toString());
		pageUrl = url;
		startTime = System.currentTimeMillis();
		super.onPageStarted(view, url, favicon);
		if (Build.VERSION.SDK_INT < 11 && url.contains("back_to_app")) {
			view.stopLoading();
			Logger.logError((new StringBuilder()).append("back_to_app: ")
					.append(url).toString());
			activity.showMessageDialog(url);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result;
		result = true;
		Logger.logDebug((new StringBuilder()).append("should url :").append(url).toString());
		if (url.contains("back_to_app")) {
			Logger.logError((new StringBuilder()).append("back_to_app: ").append(url).toString());
			activity.showMessageDialog(url);
		} else {
			if (url.contains("data:text/plain")) {
				result = false;
			} else {
				activity.pb.setProgress(0);
				activity.pb.setVisibility(View.VISIBLE);
				view.loadUrl(url);
			}
		}

		return result;
	}

}
