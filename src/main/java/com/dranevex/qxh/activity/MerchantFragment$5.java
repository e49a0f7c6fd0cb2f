package com.dranevex.qxh.activity;

import android.view.View;

import com.dranevex.qxh.activity.merchant.MerchantListActivity;
import com.dranevex.qxh.util.AnalyticsUtil;

/**
 * Click on the button in the banner header. Logs the same analytics label as the floating bar
 * button.
 */
class MerchantFragment$5 implements View.OnClickListener
{

	MerchantFragment$5(MerchantFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		//点击后，跳转到全部商户列表页
		((BaseActivity)fragment.getActivity()).gotoActivity(MerchantListActivity.class);
		AnalyticsUtil.recordClick(fragment.getActivity(), 
				"merchant_list", 
				"all_merchant_header");				
	}
	
	final MerchantFragment fragment;
	
}
