package com.dranevex.qxh.activity.campaign;

import android.app.Dialog;
import android.content.Intent;

import com.google.gson.Gson;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.merchant.MerchantDetailActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONObject;

class CampaignWebActivity$2 extends DialogResponseListener {
	final CampaignWebActivity activity;
	final Dialog loadingDialog;

	CampaignWebActivity$2(CampaignWebActivity activity, BaseActivity baseActivity, Dialog dialog, Dialog loadingDialog)
    {
        super(baseActivity, dialog);
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

	@Override
	public void onResponse(Object o) {
		handleResponse((JSONObject)o);
	}

	@Override
	public void handleResponse(JSONObject response) {
		String status = response.optString("status");
		if ("SUCCESS".equals(status)) {
			loadingDialog.dismiss();
			JSONObject data = response.optJSONObject("data");
			Merchant merchant = new Gson().fromJson(data.toString(), Merchant.class);
			if (merchant != null) {
				Intent intent = new Intent(activity, MerchantDetailActivity.class);
				intent.putExtra("merchant", merchant);
				activity.startActivity(intent);
				UserStore.saveMerchant(merchant);
			}
		} else {
			super.handleResponse(response);
		}
	}

}
