/*
 * Handles the merchant lookup started by a merchant banner tap. On success it converts the
 * response's "data" object into a Merchant with Gson, opens MerchantDetailActivity with it as the
 * "merchant" extra, and then saves it through UserStore. The activity and the loading dialog are
 * passed to DialogResponseListener.
 */
package com.dranevex.qxh.adapter;

import android.app.Dialog;
import android.content.Intent;

import com.google.gson.Gson;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.merchant.MerchantDetailActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONObject;

class MerchantDetailCallback extends DialogResponseListener {

    final BannerMerchantClickListener parent;

    MerchantDetailCallback(BannerMerchantClickListener parent, BaseActivity activity, Dialog dialog) {
        super(activity, dialog);
        this.parent = parent;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // The response must carry a "data" object holding the merchant record.
        JSONObject dataObj = response.optJSONObject("data");
        Merchant merchant = new Gson().fromJson(dataObj.toString(), Merchant.class);
        Intent intent = new Intent(parent.context, MerchantDetailActivity.class);
        // The detail screen is started before UserStore.saveMerchant runs.
        intent.putExtra("merchant", merchant);
        parent.context.startActivity(intent);
        UserStore.saveMerchant(merchant);
    }
}
