/*
 * Turns an AA code into a paid share in three chained network steps. findSession looks the code up
 * and stores the session, createShareOrder asks for the share order of that session, and
 * showPaymentDialog takes the pay password and pays it. The session field is the state these steps
 * share, so each later step relies on the lookup having succeeded first. A tap on bt_pay restarts
 * the whole chain with the code in the field, and the pay result, together with the session, goes
 * to the inherited handlePayResult.
 */
package com.dranevex.qxh.activity.aa;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.pay.PayBaseActivity;
import com.dranevex.qxh.api.AaApi;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.bean.AASession;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.dialog.PayPasswordDialog;
import com.dranevex.qxh.dialog.TextConfirmCallback;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Md5Utils;
import com.dranevex.qxh.util.MoneyFormat;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The payer's screen: the payee's AA code is typed here (et_code), or comes from the AA scanner as
 * the "aa_session_code" extra and is looked up at once. The lookup shows whom and how much each
 * pays (rl_order), then the share is made an order (type 2) and paid with the pay password; the
 * result goes through PayBaseActivity, which opens AAPaySuccessActivity.
 */
public class AAPayCodeActivity extends PayBaseActivity implements View.OnClickListener {

    EditText et_code;
    Button bt_pay;
    View rl_order;
    TextView tv_aa_detail;

    /**
     * Filled only by a successful lookup. createShareOrder, the password dialog and
     * handlePayResult all read it, so none of them may run before findSession has succeeded.
     */
    AASession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aa_pay_code);
        bindViews();
        bt_pay.setOnClickListener(this);
        // A code passed in skips typing: it is shown in the field and looked up straight away, so
        // the share order is created without any tap.
        String code = getIntent().getStringExtra("aa_session_code");
        if (!TextUtils.isEmpty(code)) {
            et_code.setText(code);
            findSession(code);
        }
    }

    @Override
    public void onClick(View v) {
        // Only bt_pay is given this listener, so no view id check is needed. Surrounding spaces
        // are trimmed, so a code of only spaces counts as empty.
        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入收款暗号", Toast.LENGTH_SHORT);
            return;
        }
        findSession(code);
    }

    private void findSession(String code) {
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        AaApi.findAaSession(code, new DialogResponseListener(this, loadingDialog) {
            @Override
            public void onSuccess(JSONObject response) {
                session = new Gson().fromJson(response.optJSONObject("data").toString(), AASession.class);
                tv_aa_detail.setText("收款人：" + session.owner_user_name + "\n人均" + session.formatAAAmount() + "元");
                rl_order.setVisibility(View.VISIBLE);
                // Creating the order right after the lookup means a single tap goes from the code
                // to the password dialog.
                createShareOrder();
            }
        });
    }

    private void createShareOrder() {
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        AaApi.createAaPayOrder(session.aa_session_id, new DialogResponseListener(this, loadingDialog) {
            @Override
            public void handleResponse(JSONObject response) {
                // Overriding handleResponse instead of onSuccess means this listener closes its
                // own loading dialog. Any status other than SUCCESS, compared ignoring case, goes
                // to handleFailure.
                loadingDialog.dismiss();
                if ("SUCCESS".equalsIgnoreCase(response.optString("status"))) {
                    showPaymentDialog(new Gson().fromJson(response.optJSONObject("data").toString(), Order.class));
                } else {
                    handleFailure(response);
                }
            }
        });
    }

    private void showPaymentDialog(final Order order) {
        PayPasswordDialog dialog = new PayPasswordDialog(this, null, order, session.owner_user_name);
        dialog.setCallback(new TextConfirmCallback() {
            @Override
            public void onResult(final DialogInterface dialog, String text) {
                // The typed password is hashed, and only the hash is sent with the order; the same
                // hash is later passed to handlePayResult.
                final String password = Md5Utils.md5(text, "YOUR_PASSWORD_SALT");
                final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(AAPayCodeActivity.this);
                OrderRequests.payWithPassword(order.merchant_account_no, MoneyFormat.formatMoney(order.amount),
                        order.order_id, order.type, password, new ApiCallback<JSONObject>() {
                            @Override
                            public void onError(VolleyError error) {
                                loadingDialog.dismiss();
                                // On error only the loading dialog is closed. The password dialog
                                // is left open and handed to handleError together with the
                                // failure.
                                handleError((PayPasswordDialog) dialog, error);
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                loadingDialog.dismiss();
                                // Here dialog is the callback's DialogInterface, which is the
                                // password dialog; it is closed before the result is handled.
                                dialog.dismiss();
                                handlePayResult(response, order, session, password);
                            }
                        });
            }
        });
        dialog.show();
    }
}
