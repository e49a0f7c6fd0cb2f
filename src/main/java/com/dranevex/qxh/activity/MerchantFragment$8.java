package com.dranevex.qxh.activity;

import android.content.Intent;
import android.view.View;

import com.dranevex.qxh.util.AnalyticsUtil;

/**
 * Opens the scan screen and logs the click under "scan".
 */
class MerchantFragment$8 implements View.OnClickListener
{

	MerchantFragment$8(MerchantFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), ScanActivity.class);
		fragment.getActivity().startActivity(intent);
		AnalyticsUtil.recordClick(fragment.getActivity(), 
				"merchant_list", 
				"scan");					
	}
	
	final MerchantFragment fragment;
	
}
