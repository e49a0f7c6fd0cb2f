package com.dranevex.qxh.activity;

import android.view.View;

import com.dranevex.qxh.activity.merchant.MerchantListActivity;
import com.dranevex.qxh.util.AnalyticsUtil;

/**
 * Footer click. It logs "all_merchant_button" rather than the header label, so footer clicks are
 * counted apart.
 */
class MerchantFragment$6 implements View.OnClickListener
{

	MerchantFragment$6(MerchantFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		//跳到全部商户页面
		((BaseActivity)fragment.getActivity()).gotoActivity(MerchantListActivity.class);
		AnalyticsUtil.recordClick(fragment.getActivity(), 
				"merchant_list", 
				"all_merchant_button");				
	}
	
	final MerchantFragment fragment;
	
}
