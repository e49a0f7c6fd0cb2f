package com.dranevex.qxh.activity;

import android.content.DialogInterface;

import com.dranevex.qxh.AppConfig;

/**
 * Applies the current city, then reloads through the same path as a manual pull-to-refresh.
 */
class MerchantFragment$3 implements DialogInterface.OnClickListener
{

	MerchantFragment$3(MerchantFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
		((BaseActivity) fragment.getActivity())
				.setSelectedCity(AppConfig.lastCurrentCity);
		// 刷新商户列表和banner
		fragment.onRefreshStarted(fragment.container);
	}
	
	final MerchantFragment fragment;
	
}
