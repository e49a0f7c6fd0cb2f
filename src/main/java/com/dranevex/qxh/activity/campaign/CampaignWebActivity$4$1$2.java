package com.dranevex.qxh.activity.campaign;

import android.graphics.BitmapFactory;

import com.dranevex.qxh.R;
import com.dranevex.qxh.util.WeChatShareUtils;

class CampaignWebActivity$4$1$2 implements Runnable {
	final CampaignWebActivity$4$1 listener;

	CampaignWebActivity$4$1$2(CampaignWebActivity$4$1 listener)
    {
        super();
        this.listener = listener;
    }

	@Override
	public void run() {
		WeChatShareUtils.sendWebpage(listener.request.activity, listener.request.activity.wxApi, listener.request.title, listener.request.desc, listener.request.link, BitmapFactory.decodeResource(listener.request.activity.getResources(), R.drawable.app_icon), listener.toFriends);
	}

}
