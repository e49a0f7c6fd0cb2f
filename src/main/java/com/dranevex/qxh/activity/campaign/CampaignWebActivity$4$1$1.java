package com.dranevex.qxh.activity.campaign;

import android.graphics.Bitmap;

import com.dranevex.qxh.util.WeChatShareUtils;

class CampaignWebActivity$4$1$1 implements Runnable {
	final Bitmap bitmap;
	final CampaignWebActivity$4$1 listener;

	CampaignWebActivity$4$1$1(CampaignWebActivity$4$1 listener, Bitmap bitmap)
    {
        super();
        this.listener = listener;
        this.bitmap = bitmap;
    }

	@Override
	public void run() {
		WeChatShareUtils.sendWebpage(listener.request.activity, listener.request.activity.wxApi, listener.request.title, listener.request.desc, listener.request.link, bitmap, listener.toFriends);
	}

}
