package com.dranevex.qxh.activity.campaign;

import android.content.DialogInterface;
import android.net.Uri;

class CampaignWebActivity$3 implements android.content.DialogInterface.OnClickListener {
	final CampaignWebActivity activity;
	final Uri uri;

	CampaignWebActivity$3(CampaignWebActivity activity, Uri uri)
    {
        super();
        this.activity = activity;
        this.uri = uri;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		if (which == 0) {
			activity.takePhoto(uri);
		} else {
			activity.pickImage(uri);
		}
	}

}
