/*
 * When a merchant banner is tapped, this listener records the click through the adapter, shows a
 * loading dialog and asks MerchantRequests for the merchant whose account is held in
 * banner.context. MerchantDetailCallback receives the reply together with the dialog and opens the
 * detail screen.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.view.View;

import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.api.MerchantRequests;
import com.dranevex.qxh.bean.Banner;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.util.DialogUtils;

class BannerMerchantClickListener implements View.OnClickListener {

    final BannerPagerAdapter adapter;

    final Context context;

    final Banner banner;

    BannerMerchantClickListener(BannerPagerAdapter adapter, Context context, Banner banner) {
        super();
        this.adapter = adapter;
        this.context = context;
        this.banner = banner;
    }

    @Override
    public void onClick(View v) {
        adapter.trackBannerClick(context, banner);
        LoadingDialog dialog = DialogUtils.showLoadingDialog(context);
        // The cast requires the listener's context to be a BaseActivity. Any other Context throws
        // ClassCastException here, after the dialog is already showing.
        MerchantRequests.loadMerchantByAccount(banner.context, new MerchantDetailCallback(this, (BaseActivity) context, dialog));
    }
}
