/*
 * Shared base for payment screens that turns the server's pay responses into the next UI step.
 * handlePayResult branches on the response status: SUCCESS opens a success screen and updates the
 * locally stored user and orders, REQUIRE_SMS and REQUIRE_SEC_QUESTION open verification screens,
 * and any other status goes to handleFailure, which picks a dialog or a toast. handleError deals
 * with Volley errors whose body reports a wrong password, and passes all others to
 * handleNetworkError. Every child screen is started with the same requestCode. onActivityResult
 * closes this screen with RESULT_OK when such a child returns RESULT_OK, so a finished pay flow
 * unwinds back to whatever launched it.
 */
package com.dranevex.qxh.activity.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.android.volley.VolleyError;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.activity.aa.AAPaySuccessActivity;
import com.dranevex.qxh.activity.more.HuahuaOnlineActivity;
import com.dranevex.qxh.activity.password.ResetPasswdCellphoneActivity;
import com.dranevex.qxh.api.EmptyResponseListener;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.bean.AASession;
import com.dranevex.qxh.bean.Coupon;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.bean.OrderAction;
import com.dranevex.qxh.bean.Question;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.dialog.ConfirmDialog;
import com.dranevex.qxh.dialog.PayPasswordDialog;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayBaseActivity extends BaseActivity {

    /**
     * Static and non-final, so all instances share one value; the same value is used by every
     * startActivityForResult call here and checked in onActivityResult.
     */
    public static int requestCode = 3001;

    /**
     * Clears both the stored favorite for the merchant and the cache entry keyed by the current
     * user's id followed by "favorites".
     */
    private void clearMerchantFavorites(long merchantId) {
        UserStore.clearFavorite(merchantId);
        UserStore.clearCache(new String[]{QxhApplication.getCurrentUser().user_id + "favorites"});
    }

    /**
     * Runs after a successful payment: it adjusts balances, saves the newest orders, and clears
     * favorites only when merchant_id is positive.
     */
    private void onOrderPaid(Order order) {
        updateBalances(order);
        loadRecentOrders();
        if (order.merchant_id > 0) {
            clearMerchantFavorites(order.merchant_id);
        }
    }

    /**
     * Confirming opens ContainerActivity but does not finish this screen.
     */
    private void showConfirmDialog(CharSequence message) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(message);
        dialog.setConfirmButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoActivity(ContainerActivity.class);
            }
        });
        dialog.show();
    }

    /**
     * Moves the order amount from usable to unsettled locally and saves the user, so the screen
     * reflects the payment before UserApi.loadAll returns; e.g. usable 100 and amount 30 leave 70
     * usable and add 30 to unsettled.
     */
    private void updateBalances(Order order) {
        User user = QxhApplication.getCurrentUser();
        user.usable_balance = user.usable_balance.subtract(order.amount);
        user.unsettled_amount = user.unsettled_amount.add(order.amount);
        UserStore.saveUser(user);
        UserApi.loadAll();
    }

    /**
     * Confirming opens ContainerActivity on tab 2 and reloads the user's data, without finishing
     * this screen.
     */
    private void showTempBlockedDialog(String what) {
        ConfirmDialog dialog = new ConfirmDialog(PayBaseActivity.this);
        dialog.setMessage(what);
        dialog.setConfirmButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(PayBaseActivity.this, ContainerActivity.class);
                intent.putExtra("tab", 2);
                startActivity(intent);
                UserApi.loadAll();
            }
        });
        dialog.show();
    }

    /**
     * Unlike the balance dialog, this one also finishes with RESULT_OK, so an enclosing pay flow
     * closes as well.
     */
    private void showRiskyTransactionDialog(String message) {
        DialogUtils.showConfirmDialog(PayBaseActivity.this, message, R.string.huahua_online,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 去找花花
                        gotoActivity(HuahuaOnlineActivity.class);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * The repay button records an analytics click and opens ContainerActivity on tab 2; this
     * screen stays open.
     */
    private void showInsufficientBalanceDialog(String message) {
        DialogUtils.showConfirmDialog(PayBaseActivity.this, message, R.string.go_repay,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsUtil.recordClick(PayBaseActivity.this, "click", "repay");
                        dialog.dismiss();
                        Intent intent = new Intent(PayBaseActivity.this, ContainerActivity.class);
                        intent.putExtra("tab", 2);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Leads to password reset and finishes with RESULT_OK, which closes a calling PayBaseActivity
     * through onActivityResult.
     */
    private void showPasswordErrorDialog(String message) {
        DialogUtils.showConfirmDialog(PayBaseActivity.this, message, R.string.forget_password,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        gotoActivity(ResetPasswdCellphoneActivity.class);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * The cancel button has a null listener, and the confirm button opens password reset without
     * finishing this screen.
     */
    private void showPasswordLockedDialog(String message) {
        DialogUtils.showTwoButtonDialog(PayBaseActivity.this, message, R.string.forget_password,
                R.string.bt_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        gotoActivity(ResetPasswdCellphoneActivity.class);
                    }
                }, null);
    }

    private void loadRecentOrders() {
        long lastOrderId = UserStore.getLastOrderId();
        // A stored last order id of -1 sends a page size of -5; any other id sends 5.
        int ps = lastOrderId == -1 ? -5 : 5;
        OrderRequests.loadOrdersAfterPage(lastOrderId, ps, new EmptyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                String status = response.optString("status");
                if ("SUCCESS".equalsIgnoreCase(status)) {
                    JSONObject data = response.optJSONObject("data");
                    JSONArray jsonArray = data.optJSONArray("list");
                    // Only a non-null, non-empty list is parsed and saved, so an empty reply
                    // leaves the stored orders unchanged.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<Order> orderList = new Gson().fromJson(jsonArray.toString(),
                                new TypeToken<List<Order>>() {
                                }.getType());
                        UserStore.saveOrders(orderList);
                        Logger.logDebug("保存刚刚消费的那笔订单数据");
                    }
                }
            }
        });
    }

    /**
     * Only a body that parses as JSON with status PASSWORD_INCORRECT is handled here, and it
     * clears the password in the dialog. Any other status, or a missing or unparseable body,
     * reaches handleNetworkError.
     */
    public void handleError(PayPasswordDialog dialog, VolleyError error) {
        // When error.networkResponse is present, its data bytes are read as UTF-8 JSON. Any decoding or parsing
        // exception falls through to handleNetworkError.
        if (error.networkResponse != null) {
            try {
                String jsonString = new String(error.networkResponse.data, "UTF-8");
                Logger.logDebug("请求错误，返回的数据 " + jsonString);
                JSONObject obj = new JSONObject(jsonString);
                String status = obj.optString("status", "");
                String errorMessage = obj.optString("message");
                if ("PASSWORD_INCORRECT".equals(status)) {
                    dialog.clearPassword();
                    // optInt yields 0 when "data" is absent; e.g. 2 shows a toast, while 3 or more
                    // shows the locked dialog.
                    int data = obj.optInt("data");
                    if (data >= 3) {
                        showPasswordLockedDialog(errorMessage);
                        return;
                    }
                    showToast(errorMessage, Toast.LENGTH_SHORT);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        handleNetworkError(error);
    }

    /**
     * Status is matched case-insensitively. USER_NOT_ACTIVATED and TOO_MANY_INCORRECT_PASSWORD
     * fall back to string resources when the message is empty. Unknown statuses toast the message,
     * which may be "".
     */
    protected void handleFailure(JSONObject response) {
        String status = response.optString("status");
        String errorMessage = response.optString("message", "");
        if ("NOT_ENOUGH_BALANCE".equalsIgnoreCase(status)) {
            showInsufficientBalanceDialog(errorMessage);
        } else if ("RISKY_TRANSACTION".equalsIgnoreCase(status)) {
            showRiskyTransactionDialog(errorMessage);
        } else if ("USER_NOT_ACTIVATED".equalsIgnoreCase(status)) {
            String defaultMessage = TextUtils.isEmpty(errorMessage) ? getString(R.string.user_not_activated)
                    : errorMessage;
            showConfirmDialog(defaultMessage);
        } else if ("PASSWORD_INCORRECT".equalsIgnoreCase(status)) {
            showPasswordErrorDialog(errorMessage);
        } else if ("TOO_MANY_INCORRECT_PASSWORD".equalsIgnoreCase(status)) {
            showPasswordErrorDialog(TextUtils.isEmpty(errorMessage) ? getString(R.string.too_many_password_error)
                    : errorMessage);
        } else if ("SEC_QUESTION_FAILED".equalsIgnoreCase(status)) {
            showConfirmDialog(errorMessage);
        } else if ("TEMP_BLOCKED".equalsIgnoreCase(status)) {
            showTempBlockedDialog(errorMessage);
        } else {
            showToast(errorMessage, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Same as handlePayResult with no AA session, so no "aa_session" extra is added.
     */
    public void handlePayResultWithoutSession(JSONObject response, Order order, String password) {
        handlePayResult(response, order, null, password);
    }

    public void handlePayResult(JSONObject response, Order order, AASession session, String password) {
        String status = response.optString("status");
        if ("SUCCESS".equalsIgnoreCase(status)) {
            JSONObject data = response.optJSONObject("data");
            // Order type 2 goes to the AA success screen; every other type goes to
            // PaySuccessActivity.
            Class<?> cls = order.type == 2 ? AAPaySuccessActivity.class : PaySuccessActivity.class;
            Intent intent = new Intent(PayBaseActivity.this, cls);

            // A missing pay_time leaves 0, because optLong defaults to 0.
            order.pay_time = data.optLong("pay_time");
            // The actions are set only when the keys exist; otherwise the order keeps its earlier
            // next_action and pop_action.
            if (data.has("next_action")) {
                order.next_action = new Gson().fromJson(data.optJSONObject("next_action").toString(),
                        OrderAction.class);
            }
            if (data.has("pop_action")) {
                order.pop_action = new Gson().fromJson(data.optJSONObject("pop_action").toString(),
                        OrderAction.class);
            }

            intent.putExtra("order", order);
            // The coupon list is decoded as an ArrayList so it can be put into the Intent as a
            // serializable extra.
            if (data.has("aa_coupon_list")) {
                JSONArray list = data.optJSONArray("aa_coupon_list");
                intent.putExtra("aa_coupon_list", (ArrayList<Coupon>)new Gson().fromJson(list.toString(),
                        new TypeToken<ArrayList<Coupon>>() {}.getType()));
            }
            if (session != null) {
                intent.putExtra("aa_session", session);
            }
            // The success screen is started before onOrderPaid, so the local balance and order
            // updates run while it opens.
            startActivityForResult(intent, requestCode);
            onOrderPaid(order);
        } else if ("REQUIRE_SMS".equalsIgnoreCase(status)) {
            Intent intent = new Intent(PayBaseActivity.this, VerifyPhoneActivity.class);
            // The password and order are handed to the SMS verification screen along with the
            // request.
            intent.putExtra("password", password);
            intent.putExtra("order", order);
            startActivityForResult(intent, requestCode);
        } else if ("REQUIRE_SEC_QUESTION".equalsIgnoreCase(status)) {
            JSONObject data = response.optJSONObject("data");
            // The security question is decoded from the whole "data" object.
            Question question = new Gson().fromJson(data.toString(), Question.class);
            Intent intent = new Intent(PayBaseActivity.this, VerifyQuestionActivity.class);
            intent.putExtra("question", question);
            intent.putExtra("order", order);
            intent.putExtra("password", password);
            startActivityForResult(intent, requestCode);
        } else {
            handleFailure(response);
        }
    }

    @Override
    protected void onActivityResult(int request, int resultCode, Intent data) {
        super.onActivityResult(request, resultCode, data);
        // Both checks are needed: results from other request codes, or without RESULT_OK, leave
        // this screen open.
        if (resultCode == RESULT_OK && request == requestCode) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
