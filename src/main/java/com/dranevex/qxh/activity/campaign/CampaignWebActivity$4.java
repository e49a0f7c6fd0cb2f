package com.dranevex.qxh.activity.campaign;

import android.content.DialogInterface;

import com.dranevex.qxh.api.ImageLoaderHolder;

class CampaignWebActivity$4 implements android.content.DialogInterface.OnClickListener {
	final CampaignWebActivity activity;
	final String desc;
	final String img;
	final String link;
	final String title;

	CampaignWebActivity$4(CampaignWebActivity activity, String img, String title, String desc, String link)
    {
        super();
        this.activity = activity;
        this.img = img;
        this.title = title;
        this.desc = desc;
        this.link = link;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		final boolean shareFriends = which == 1;
        activity.trackShare(shareFriends);

        ImageLoaderHolder.getImageLoader().get(img, new CampaignWebActivity$4$1(this, shareFriends));
	}

}
