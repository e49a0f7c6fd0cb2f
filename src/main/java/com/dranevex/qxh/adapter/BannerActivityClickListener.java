package com.dranevex.qxh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.bean.Banner;

/**
 * Looks up the target activity class in AppConfig.activityRouteMap by banner.context. The same key
 * is passed as "target", with from_outer set to true.
 */
class BannerActivityClickListener implements View.OnClickListener {

    final BannerPagerAdapter adapter;

    final Context context;

    final Banner banner;

    BannerActivityClickListener(BannerPagerAdapter adapter, Context context, Banner banner) {
        super();
        this.adapter = adapter;
        this.context = context;
        this.banner = banner;
    }

    @Override
    public void onClick(View v) {
        adapter.trackBannerClick(context, banner);
        Intent intent = new Intent(context, AppConfig.activityRouteMap.get(banner.context));
        intent.putExtra("from_outer", true);
        intent.putExtra("target", banner.context);
        context.startActivity(intent);
    }
}
