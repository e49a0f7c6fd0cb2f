package com.dranevex.qxh.activity.campaign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dranevex.qxh.R;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.WeChatShareUtils;

class CampaignWebActivity$4$1 implements ImageLoader.ImageListener {
	final CampaignWebActivity$4 request;
	final boolean toFriends;

	CampaignWebActivity$4$1(CampaignWebActivity$4 request, boolean toFriends)
    {
        super();
        this.request = request;
        this.toFriends = toFriends;
    }

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.logDebug(request.activity.appTag, "img load failed");
		WeChatShareUtils.sendWebpage(request.activity, request.activity.wxApi, request.title, request.desc, request.link, BitmapFactory.decodeResource(request.activity.getResources(), R.drawable.app_icon), toFriends);
	}

	@Override
	public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
		if (response.getBitmap() != null)
        {
            final Bitmap bitmap = response.getBitmap().copy(android.graphics.Bitmap.Config.RGB_565, false);
            request.activity.handler.post(new CampaignWebActivity$4$1$1(this, bitmap));
            return;
        } else if (!isImmediate)
        {
        	request.activity.handler.post(new CampaignWebActivity$4$1$2(this));
            return;
        }
	}

}
