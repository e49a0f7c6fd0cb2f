package com.dranevex.qxh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Dispatches on the "action" extra; any other value is ignored.
 */
class MerchantFragment$1 extends BroadcastReceiver
{

	MerchantFragment$1(MerchantFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getStringExtra("action");
		if ("notify_switch_city".equals(action)) {
			fragment.checkCityChange();
		}else if ("refresh_merchant_list".equals(action)) {
			fragment.reloadMerchants();
			// Reloads banners first, then requests the loaded pages again and page 1.
			fragment.refreshOnDistanceChange();
		}
	}
	
	final MerchantFragment fragment;
	
}
