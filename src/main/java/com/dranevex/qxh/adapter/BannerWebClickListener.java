/*
 * When a campaign banner is tapped, this listener records the click through the adapter, then
 * opens CampaignWebActivity with banner.context as the "url" extra. It logs that value at debug
 * level before starting the activity.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dranevex.qxh.activity.campaign.CampaignWebActivity;
import com.dranevex.qxh.bean.Banner;
import com.dranevex.qxh.util.Logger;

class BannerWebClickListener implements View.OnClickListener {

    final BannerPagerAdapter adapter;

    final Context context;

    final Banner banner;

    BannerWebClickListener(BannerPagerAdapter adapter, Context context, Banner banner) {
        super();
        this.adapter = adapter;
        this.context = context;
        this.banner = banner;
    }

    @Override
    public void onClick(View v) {
        adapter.trackBannerClick(context, banner);
        Intent intent = new Intent(context, CampaignWebActivity.class);
        intent.putExtra("url", banner.context);
        Logger.logDebug("banner url#" + banner.context);
        // No FLAG_ACTIVITY_NEW_TASK is added, so this call relies on context being an Activity.
        context.startActivity(intent);
    }
}
