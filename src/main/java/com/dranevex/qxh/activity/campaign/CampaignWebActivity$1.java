package com.dranevex.qxh.activity.campaign;

import android.app.Dialog;
import android.os.Bundle;

import com.google.gson.Gson;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.bean.ShopOrderInfo;

import org.json.JSONObject;

class CampaignWebActivity$1 extends DialogResponseListener {
	final CampaignWebActivity activity;
	final ShopOrderInfo shopOrder;

	CampaignWebActivity$1(CampaignWebActivity activity, BaseActivity baseActivity, Dialog dialog, ShopOrderInfo shopOrder)
    {
        super(baseActivity, dialog);
        this.activity = activity;
        this.shopOrder = shopOrder;
    }

	@Override
	public void onSuccess(JSONObject response) {
		JSONObject data = response.optJSONObject("data");
		Merchant merchant = new Gson().fromJson(data.toString(), Merchant.class);

		Bundle arg = new Bundle();
		arg.putSerializable("merchant", merchant);
		arg.putSerializable("shop_order", shopOrder);
		arg.putString("refer", "banner");

		activity.startPayFlow(merchant, activity, arg, "webpage", -1);
	}

}
