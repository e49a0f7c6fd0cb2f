package com.dranevex.qxh.activity;

import android.view.View;

import com.dranevex.qxh.dialog.MerchantCodeDialog;
import com.dranevex.qxh.util.AnalyticsUtil;

/**
 * Shows the merchant code dialog and logs the click under "merchant_code".
 */
class MerchantFragment$9 implements View.OnClickListener
{

	MerchantFragment$9(MerchantFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		MerchantCodeDialog dialog = new MerchantCodeDialog(fragment.getActivity());
		dialog.show();
		AnalyticsUtil.recordClick(fragment.getActivity(), 
				"merchant_list", 
				"merchant_code");					
	}
	
	final MerchantFragment fragment;
	
}
