/*
 * Dialog where the user types a merchant short code to start a payment. The pay button sends the
 * code through PayClickListener, which shows a loading dialog and requests the merchant;
 * MerchantCodeCallback then calls handleMerchantResult, which parses the merchant with Gson and
 * starts the pay flow on the hosting BaseActivity. The context must be a BaseActivity, since
 * several paths cast it.
 */
package com.dranevex.qxh.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.ClearableEditText;
import com.dranevex.qxh.ui.EditTextBinder;

import org.json.JSONObject;

public class MerchantCodeDialog extends Dialog implements DialogInterface, ButtonStateListener {
	private Button cancelButton;
	private Button payButton;
	/**
	 * Package-private so the listener classes in this package can read the input and the context.
	 */
	ClearableEditText merchantCodeInput;
	Context context;

    public MerchantCodeDialog(Context context) {
        super(context, R.style.ThemeDialogCustom);
        this.context = context;
        setContentView(R.layout.dialog_merchant_code);
        // Touching outside or pressing back cannot close it; only cancel or a handled result
        // dismisses it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initViews();
    }

    private void initViews() {
        merchantCodeInput = (ClearableEditText) findViewById(R.id.cet_merchant_code);
        merchantCodeInput.setOnFocusChangeListener(new FocusChangeListener(this));

        cancelButton = (Button) findViewById(R.id.bt_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));
        payButton = (Button) findViewById(R.id.bt_pay);
        payButton.setOnClickListener(new PayClickListener(this));

        // Pay starts disabled and its state goes through setSubmitEnabled; the binder receives
        // this dialog, which implements ButtonStateListener.
        setSubmitEnabled(false);
        EditTextBinder.bind(this, merchantCodeInput, 4);
    }

    final void handleMerchantResult(JSONObject responseJson) {
        BaseActivity baseActivity = (BaseActivity) this.context;
        // A user failing checkNormalUser only gets the dialog closed, with no pay flow.
        if (!baseActivity.checkNormalUser()) {
            dismiss();
        } else {
            Merchant merchant = new com.google.gson.Gson().fromJson(responseJson.toString(), Merchant.class);
            Bundle extras = new Bundle();
            extras.putSerializable("merchant", merchant);
            // refer tags the entry point as merchant_code, the same string also passed to
            // startPayFlow.
            extras.putString("refer", "merchant_code");
            baseActivity.startPayFlow(merchant, baseActivity, extras, "merchant_code", -1);
            dismiss();
        }
    }

	@Override
	public void setSubmitEnabled(boolean enabled) {
		((BaseActivity) context).setButtonEnabled(enabled, payButton);
	}
}
