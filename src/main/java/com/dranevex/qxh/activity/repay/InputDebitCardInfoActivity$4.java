package com.dranevex.qxh.activity.repay;

import android.app.Dialog;

import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONObject;

class InputDebitCardInfoActivity$4 extends DialogResponseListener {

	final Dialog loadingDialog;
	final InputDebitCardInfoActivity activity;
	
	InputDebitCardInfoActivity$4(InputDebitCardInfoActivity activity, BaseActivity baseActivity, Dialog dialog, Dialog dismissDialog) {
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
    public void handleResponse(JSONObject response) {
        // Dismissed before branching, so the loading dialog closes on both outcomes.
        this.loadingDialog.dismiss();
        // Here status must match exactly. Only SUCCESS saves the returned user and goes on to
        // submit the card. Any other status shows a short toast; 0 is Toast.LENGTH_SHORT.
        if ("SUCCESS".equals(response.optString("status"))) {
            UserStore.saveUserInfo(response.optJSONObject("data"));
            this.activity.submitCardPhone();
        } else {
            this.activity.showToast("\u8bf7\u91cd\u8bd5", 0);
        }
    }
}
