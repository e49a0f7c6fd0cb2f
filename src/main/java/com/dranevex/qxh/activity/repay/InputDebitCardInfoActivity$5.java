package com.dranevex.qxh.activity.repay;

import android.app.Dialog;

import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.api.DialogResponseListener;

import org.json.JSONObject;

class InputDebitCardInfoActivity$5 extends DialogResponseListener {

	final Dialog loadingDialog;
	final InputDebitCardInfoActivity activity;
	
	InputDebitCardInfoActivity$5(InputDebitCardInfoActivity activity, BaseActivity baseActivity, Dialog dialog, Dialog dismissDialog) {
		super(baseActivity, dialog);
		this.activity = activity;
		this.loadingDialog = dismissDialog;
	}

    @Override
    public void onResponse(Object obj) {
    	JSONObject response = (JSONObject)obj;
    	handleResponse(response);
    }

    @Override
    public void handleResponse(JSONObject object) {
        // Dismissed first, so the loading dialog closes whatever the status.
        this.loadingDialog.dismiss();
        String status = object.optString("status");
        // Unlike the profile listener, status is compared ignoring case here.
        if ("SUCCESS".equalsIgnoreCase(status)) {
            JSONObject data = object.optJSONObject("data");
            InputDebitCardInfoActivity.callGoToSmsCode(this.activity, data);
        } else {
            String message = object.optString("message");
            // Only REPAY_FAILED with a non-empty more_info shows the dialog linking to it. Any
            // other failure, or an empty more_info, just toasts the server message. optString
            // gives "" for a missing key, so the length check decides.
            if ("REPAY_FAILED".equalsIgnoreCase(status)) {
                String url = object.optString("more_info");
                if ((url != null) && (url.length() > 0)){ 
                	InputDebitCardInfoActivity.callShowDetailDialog(activity, message, url);
                } else {
                	activity.showToast(message, 0);
                }
            } else {
            	activity.showToast(message, 0);
            }
        }
    }
}
