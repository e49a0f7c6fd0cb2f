/*
 * Drives a phone top-up as a chain. Each edit of the number resets the choice and, once the digits
 * pass PhoneValidator, fetches the prices for that number. Picking a price builds chargePhone and
 * enables the button, and the button creates the recharge order and opens the password dialog. The
 * text watcher is the only path that loads prices, so setting the field in code, from a contact or
 * on return, goes through the same reset. Contacts are read after READ_CONTACTS is granted and
 * feed the dropdown; a paid recharge returns RESULT_OK and opens the records.
 */
package com.dranevex.qxh.activity.recharge;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.pay.PayBaseActivity;
import com.dranevex.qxh.adapter.ChargePriceAdapter;
import com.dranevex.qxh.adapter.PhoneContactAdapter;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.EmptyResponseListener;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.api.RechargeApi;
import com.dranevex.qxh.bean.ChargePhone;
import com.dranevex.qxh.bean.ChargePriceInfo;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.bean.PhoneContact;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.dialog.PayPasswordDialog;
import com.dranevex.qxh.dialog.SingleChoiceDialog;
import com.dranevex.qxh.dialog.TextConfirmCallback;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Md5Utils;
import com.dranevex.qxh.util.PhoneValidator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机充值: enter a number (contacts are offered as it is typed), pick a face value from the prices
 * for that number, then create the recharge order and pay it with the payment password. A paid
 * recharge opens the recharge records.
 */
public class PhoneAmountActivity extends PayBaseActivity implements View.OnClickListener {

    /**
     * Any value works as long as onRequestPermissionsResult compares against this same constant.
     */
    private static final int REQUEST_READ_CONTACTS = 31;

    private AutoCompleteTextView actv_phone;
    private TextView tv_type;
    private View rl_amount;
    private TextView tv_real_amount;
    private Button bt_recharge;

    /**
     * Feeds the number field's dropdown; it stays empty when contacts cannot be read.
     */
    PhoneContactAdapter contactAdapter;
    /**
     * Holds the prices of the current number and the selected row; onPhoneChanged empties it on
     * every edit.
     */
    ChargePriceAdapter priceAdapter;
    /**
     * The number and face value chosen; set once a price is picked.
     */
    ChargePhone chargePhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_amount);
        bindViews();

        contactAdapter = new PhoneContactAdapter(this);
        actv_phone.setAdapter(contactAdapter);
        // A threshold of 1 opens the contact suggestions after the first typed character.
        actv_phone.setThreshold(1);
        actv_phone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhoneContact contact = (PhoneContact) parent.getItemAtPosition(position);
                // This setText fires the text watcher too, so picking a contact loads its prices
                // just as typing the number would.
                actv_phone.setText(contact.phone);
                // Puts the cursor after the number so that further typing goes at the end.
                actv_phone.setSelection(actv_phone.getText().length());
                actv_phone.dismissDropDown();
            }
        });
        actv_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onPhoneChanged();
            }
        });

        priceAdapter = new ChargePriceAdapter(this);
        rl_amount.setOnClickListener(this);
        bt_recharge.setOnClickListener(this);
        // The button starts disabled and is enabled only by onPriceChosen.
        setButtonEnabled(false, bt_recharge);

        // Contacts are read now if the permission is already held; otherwise the answer to the
        // request decides, in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only one permission was asked for. A cancelled
        // request gives an empty array and loads nothing.
        if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }

    /**
     * Reads every contact phone number; without the permission the field is a plain input.
     */
    private void loadContacts() {
        List<PhoneContact> contacts = new ArrayList<PhoneContact>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            // A null cursor skips the loop, so the adapter gets an empty list.
            while (cursor != null && cursor.moveToNext()) {
                PhoneContact contact = new PhoneContact();
                // Indexes 0 and 1 follow the projection order: display name first, then number.
                contact.name = cursor.getString(0);
                contact.phone = cursor.getString(1);
                contacts.add(contact);
            }
        } catch (Exception e) {
            // A failing query is only logged, and the contacts read before the failure are still
            // set on the adapter.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        contactAdapter.setContacts(contacts);
    }

    /**
     * Digits only, so "138 0013 8000" and "138-0013-8000" both give 13800138000.
     */
    private String getPhone() {
        return actv_phone.getText().toString().replaceAll("[^0-9]", "");
    }

    /**
     * Any change drops the prices and the choice; a complete number asks for its prices.
     */
    final void onPhoneChanged() {
        priceAdapter.setSelectedPosition(-1);
        priceAdapter.clearPrices();
        chargePhone = null;
        tv_type.setText("");
        tv_real_amount.setText(R.string.choose_charge_amount);
        setButtonEnabled(false, bt_recharge);
        // The digits-only number is validated, so a number typed with spaces or dashes also
        // triggers a lookup.
        final String phone = getPhone();
        if (PhoneValidator.isValidPhone(phone)) {
            loadPrices(phone);
        }
    }

    /**
     * data: {type: carrier name, list: [ChargePriceInfo]}. An answer for a number no longer in the
     * field is dropped.
     */
    private void loadPrices(final String phone) {
        RechargeApi.getRechargePrices(phone, new EmptyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // If the field changed from number A to number B while A's prices were loading,
                // A's answer fails this check and cannot overwrite B's list.
                if (!phone.equals(getPhone())) {
                    return;
                }
                if ("SUCCESS".equalsIgnoreCase(response.optString("status"))) {
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    // The carrier name is shown even when the list is missing.
                    tv_type.setText(data.optString("type"));
                    JSONArray list = data.optJSONArray("list");
                    if (list != null) {
                        List<ChargePriceInfo> prices = new Gson().fromJson(list.toString(),
                                new TypeToken<List<ChargePriceInfo>>() {
                                }.getType());
                        priceAdapter.setPrices(prices);
                    }
                } else {
                    // A failure shows the server's message, and the prices stay cleared.
                    showToast(response.optString("message"), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void showPriceDialog() {
        // No prices means there is no valid number yet or the lookup has not answered, so the user
        // is asked for the number instead of seeing an empty dialog.
        if (priceAdapter.getCount() == 0) {
            showToast(getString(R.string.input_recharge_phone), Toast.LENGTH_SHORT);
            return;
        }
        final SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle(R.string.choose_charge_amount);
        dialog.setCheckId(R.id.iv_icon);
        dialog.setAdapter(priceAdapter);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored in the adapter first, and the chosen item is read back
                // from it.
                priceAdapter.setSelectedPosition(position);
                priceAdapter.notifyDataSetChanged();
                dialog.dismiss();
                onPriceChosen((ChargePriceInfo) priceAdapter.getSelectedItem());
            }
        });
        dialog.show();
    }

    final void onPriceChosen(ChargePriceInfo price) {
        chargePhone = new ChargePhone();
        // The number is read from the field at this moment. Since any edit nulls chargePhone, it
        // still matches the prices shown.
        chargePhone.phone = getPhone();
        chargePhone.face_value = price.face_value;
        chargePhone.price = price.price;
        // item_id is kept as text, and createOrder turns it back into a long.
        chargePhone.item_id = String.valueOf(price.item_id);
        tv_real_amount.setText(getString(R.string.charge_amount_chosen, price.face_value, price.price));
        setButtonEnabled(true, bt_recharge);
    }

    /**
     * Creates the recharge order for the chosen number and price; data is the Order to pay.
     */
    private void createOrder() {
        // Copied to a final local so the callback and password dialog keep this choice even if an
        // edit nulls the field meanwhile; the click handler ensures it is not null here.
        final ChargePhone charge = chargePhone;
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        RechargeApi.createRechargeOrder(charge.phone, Long.valueOf(charge.item_id), charge.price, new DialogResponseListener(this, loadingDialog) {
            @Override
            public void handleResponse(JSONObject response) {
                // This listener closes its own loading dialog, and a status other than SUCCESS
                // goes to handleFailure.
                loadingDialog.dismiss();
                if ("SUCCESS".equalsIgnoreCase(response.optString("status"))) {
                    Order order = new Gson().fromJson(response.optJSONObject("data").toString(), Order.class);
                    showPaymentDialog(order, charge);
                } else {
                    handleFailure(response);
                }
            }
        });
    }

    /**
     * Same password step as a merchant payment; the result goes through handlePayResultWithoutSession.
     */
    private void showPaymentDialog(final Order order, ChargePhone charge) {
        PayPasswordDialog dialog = new PayPasswordDialog(this, null, order,
                getString(R.string.phone_recharge_name, charge.phone));
        dialog.setCallback(new TextConfirmCallback() {
            @Override
            public void onResult(final DialogInterface dialog, String text) {
                // The typed password is hashed, and that hash, not the text, is sent with the
                // order and passed on to the result handler.
                final String password = Md5Utils.md5(text, "YOUR_PASSWORD_SALT");
                final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(PhoneAmountActivity.this);
                OrderRequests.payWithPassword(order.merchant_account_no, order.absAmount(), order.order_id, order.type, password, new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        loadingDialog.dismiss();
                        // On error the password dialog stays open and is handed to handleError
                        // with the failure.
                        handleError((PayPasswordDialog) dialog, error);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        loadingDialog.dismiss();
                        dialog.dismiss();
                        // A recharge has no AA session, so the result goes to the handler that
                        // takes none.
                        handlePayResultWithoutSession(response, order, password);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * A finished payment (RESULT_OK from the success screen) opens the recharge records instead of
     * closing this screen.
     */
    @Override
    protected void onActivityResult(int request, int resultCode, Intent data) {
        // The parameter is named request so that requestCode still refers to the inherited field
        // used when the payment screens were started.
        if (resultCode == RESULT_OK && request == requestCode) {
            // Clearing the field runs onPhoneChanged, so the old prices and choice are gone when
            // the user comes back.
            actv_phone.setText("");
            gotoRechargeOrders();
            return;
        }
        // Any other result keeps the inherited handling.
        super.onActivityResult(request, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_amount:
                showPriceDialog();
                break;
            case R.id.bt_recharge:
                // chargePhone is checked again so that createOrder never runs with null, and login
                // is checked before any order is made.
                if (chargePhone != null && checkLoggedIn()) {
                    createOrder();
                }
                break;
        }
    }
}
