/*
 * Response handler for the short-code merchant lookup; on success it takes the data object from
 * the JSON reply and hands it to the owning dialog's handleMerchantResult.
 */
package com.dranevex.qxh.dialog;

import android.app.Dialog;

import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.api.DialogResponseListener;

import org.json.JSONObject;

final class MerchantCodeCallback extends DialogResponseListener {
    final PayClickListener parent;

    MerchantCodeCallback(PayClickListener parent, BaseActivity activity, Dialog loading) {
        super(activity, loading);
        this.parent = parent;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // optJSONObject gives null when data is missing or not an object, and handleMerchantResult
        // needs a non-null object.
        JSONObject data = response.optJSONObject("data");
        parent.dialog.handleMerchantResult(data);
    }
}
