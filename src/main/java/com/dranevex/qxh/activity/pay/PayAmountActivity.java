/*
 * Collects the amount to pay a merchant, optionally with a coupon, and runs payment in two steps:
 * create an order, then confirm it with the payment password. On start, the merchant, an optional
 * coupon and an optional item order are read from the intent extras, and the merchant's coupons
 * are fetched. While the screen is in the foreground, a timer polls the amount field every 500 ms
 * and asks the server for the real payable total, which is shown on the pay button. Tapping pay
 * runs a chain of checks before createOrder. The request callbacks and the click handlers share
 * selectedCoupon, selectedCouponIndex, couponSkipped and the polling fields.
 */
package com.dranevex.qxh.activity.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.CouponApi;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.bean.Coupon;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.bean.ShopOrderInfo;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.dialog.PayPasswordDialog;
import com.dranevex.qxh.dialog.TextConfirmCallback;
import com.dranevex.qxh.ui.AmountTextWatcher;
import com.dranevex.qxh.ui.AmountFormatWatcher;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.EditTextBinder;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.Md5Utils;
import com.dranevex.qxh.util.MoneyFormat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tendcloud.tenddata.TCAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayAmountActivity extends PayBaseActivity implements View.OnClickListener, ButtonStateListener {

    /**
     * Taken from the "merchant" extra in initViews. Every request reads its merchant_account_no,
     * so it must be set before fetchCoupons or any order call runs.
     */
    Merchant merchant;

    Button bt_pay;
    EditText et_amount;

    /**
     * Stays null until fetchCoupons gets a non-empty list. It is also never filled when the item
     * order does not allow coupons.
     */
    List<Coupon> coupons;
    private TextView tv_merchant_name;
    private TextView tv_merchant_address;
    /**
     * Null means the order is created without a coupon. It can be set from the intent, picked
     * automatically when exactly one coupon exists, or returned by the coupon list screen.
     */
    Coupon selectedCoupon;
    /**
     * Position in coupons, or -1 for none. Each timer tick compares it with lastCouponIndex to
     * notice that the coupon changed.
     */
    int selectedCouponIndex = -1;
    /** 没有优惠券时, 是否已经跳过使用优惠券 */
    boolean couponSkipped = false;
    View rl_coupon;
    /**
     * When present, orders go through createShopOrder with the item's own amount, and the amount
     * field may be locked to that amount.
     */
    ShopOrderInfo shopOrder;
    
    /**
     * True while a preCalculate request is in flight. Timer ticks return early while it is set, so
     * at most one pre-calculation runs at a time.
     */
    boolean preCalculating = false;
    /**
     * Created in onResume and cancelled in onPause, so polling only runs while the screen is in
     * the foreground.
     */
    private Timer timer;
    /**
     * Amount text sent by the last pre-calculation. A response is applied only if the field still
     * holds this text.
     */
    String lastAmount;
    /**
     * This is a long compared with the int index. Widening makes -1 equal -1, so the starting
     * state counts as unchanged.
     */
    long lastCouponIndex = -1L;
    /**
     * coupon_object_id of the coupon passed in the intent, or -1. After the coupon list arrives,
     * it is used to find that coupon's index.
     */
    long initialCouponId = -1L;
    
    /**
     * Shown when coupons exist but none is chosen and none was skipped. The first button opens the
     * list. The second creates the order without a coupon, but it does not set couponSkipped.
     */
    private void showCouponChoiceDialog() {
        DialogUtils.showTwoButtonDialog(this, getString(R.string.has_coupon_to_use, coupons.size()),
                R.string.to_choose_coupon, R.string.not_choose_coupon, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openCouponList();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        createOrder();
                        AnalyticsUtil.recordClick(PayAmountActivity.this, "pay_amount", "not_use_coupon");
                    }
                });
    }

    /**
     * 创建订单, step 1
     */
    final void createOrder() {
        // Item orders carry their own amount and item data, so they take a separate request.
        if (shopOrder != null) {
            createShopOrder();
            return;
        }
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(PayAmountActivity.this);
        Logger.logDebug("使用输入的金额去创建订单");
        // Copied into finals before the asynchronous call, so the callback fills the order with
        // the values from when the request was sent.
        final String merchant_account_no = merchant.merchant_account_no;
        final long merchant_id = merchant.merchant_id;
        // The field text is sent as typed. onClick has already checked that it parses to at least
        // 0.01.
        OrderRequests.createOrder(merchant_account_no, et_amount.getText().toString(), "", selectedCoupon,
                new DialogResponseListener(PayAmountActivity.this, loadingDialog) {
                    @Override
                    public void onError(VolleyError error) {
                        handlePayFailure(loadingDialog, error);
                    }

                    @Override
                    public void onResponse(Object response) {
                        // Assumes the listener delivers a JSONObject and sends it down the same
                        // path as handleResponse.
                        handleResponse((JSONObject) response);
                    }

                    @Override
                    public void handleResponse(JSONObject response) {
                        // Dismissed before branching, so both the success path and the failure
                        // path start with no loading dialog.
                        loadingDialog.dismiss();

                        if (selectedCoupon == null) {
                            AnalyticsUtil.recordEventName(PayAmountActivity.this, "create_order_with_no_coupon");
                        } else {
                            AnalyticsUtil.recordEventName(PayAmountActivity.this, "create_order_with_coupon");
                        }

                        String status = response.optString("status");
                        // The status is compared ignoring case. Any other value, including a
                        // missing one, goes to handleFailure with the whole response.
                        if ("SUCCESS".equalsIgnoreCase(status)) {
                            JSONObject obj = response.optJSONObject("data");

                            Order order = new Gson().fromJson(obj.toString(), Order.class);
                            // The merchant fields are set on the order here, so the password
                            // dialog and the payment request have them.
                            order.merchant_account_no = merchant_account_no;
                            order.merchant_short_name = merchant.short_name;
                            order.merchant_address = merchant.merchant_address;
                            order.merchant_id = merchant_id;

                            // 跳转到支付页面
                            showPaymentDialog(order, null);

                        } else {
                            // 对错误进行处理
                            handleFailure(response);
                        }
                    }
                });
    }
    
    /**
     * 创建扫码购的订单
     */
    private void createShopOrder() {
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(PayAmountActivity.this);
        // Sends shopOrder.amount rather than the field text. initViews locks the field to this
        // amount when the amount is non-empty.
        OrderRequests.createOrderWithItem(shopOrder.merchant_account_no, shopOrder.amount, shopOrder.item_name,
                shopOrder.item_meta_id, selectedCoupon, new DialogResponseListener(PayAmountActivity.this, loadingDialog) {
                    @Override
                    public void onError(VolleyError error) {
                        handlePayFailure(loadingDialog, error);
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((JSONObject) response);
                    }
                    
                    @Override
                    public void handleResponse(JSONObject response) {
                        loadingDialog.dismiss();

                        if (selectedCoupon == null) {
                            AnalyticsUtil.recordEventName(PayAmountActivity.this, "create_shop_order_with_no_coupon");
                        } else {
                            AnalyticsUtil.recordEventName(PayAmountActivity.this, "create_shop_order_with_coupon");
                        }

                        String status = response.optString("status");
                        if ("SUCCESS".equalsIgnoreCase(status)) {
                            JSONObject obj = response.optJSONObject("data");

                            Order order = new Gson().fromJson(obj.toString(), Order.class);
                            order.merchant_account_no = merchant.merchant_account_no;
                            order.merchant_short_name = merchant.short_name;
                            order.merchant_address = merchant.merchant_address;
                            order.merchant_id = merchant.merchant_id;

                            // 跳转到支付页面
                            showPaymentDialog(order, shopOrder.item_name);

                        } else {
                            // 对错误进行处理
                            handleFailure(response);
                        }
                    }
                });
    }

    /**
     * Turns a Volley error into the same handling as a server-side failure whenever the error body
     * holds JSON.
     */
    private void handlePayFailure(Dialog dialog, VolleyError error) {
        dialog.dismiss();

        // A null error goes straight to the network error message.
        if (error == null) {
            showNetworkError();
            return;
        }

        String data;
        if (error.networkResponse != null) {
            try {
                // The body is decoded as UTF-8 and parsed as JSON. A decode or parse exception is
                // caught and falls through to showNetworkError below.
                data = new String(error.networkResponse.data, "UTF-8");
                Logger.logDebug("请求错误，返回的数据 " + data);
                JSONObject response = new JSONObject(data);
                handleFailure(response);
                // This return keeps a parsed failure from also showing the network error.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        showNetworkError();
    }

    /**
     * 第二步：输入交易密码，进行支付
     */
    private void showPaymentDialog(final Order order, String itemName) {

        // The dialog gets the merchant, the server-created order and the optional item name.
        final PayPasswordDialog dialog = new PayPasswordDialog(PayAmountActivity.this, merchant, order, itemName);
        if (selectedCoupon != null) {
            dialog.setCoupon(selectedCoupon);
        }
        dialog.setCallback(new TextConfirmCallback() {
            @Override
            public void onResult(final DialogInterface dialog, final String text) {
              // The callback's dialog parameter hides the outer one. It is the dialog that fired
              // the callback, and onError casts it back to PayPasswordDialog.
              final String merchantAccountNo = merchant.merchant_account_no;
              // The amount sent for payment comes from the server's order, not from the text in
              // the amount field.
              String formatAmount = MoneyFormat.formatMoney(order.amount);
              // The password text is hashed with Md5Utils.md5 and a fixed salt. Only the hash is
              // sent and passed on to the result handler.
              final String password = Md5Utils.md5(text, "YOUR_PASSWORD_SALT");
              final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(PayAmountActivity.this);
              OrderRequests.payWithPassword(merchantAccountNo, formatAmount, order.order_id, order.type, password, new ApiCallback<JSONObject>() {
                  @Override
                  public void onError(VolleyError error) {
                      // On failure only the loading dialog closes. The password dialog stays open
                      // and is handed to handleError.
                      loadingDialog.dismiss();
                      final PayPasswordDialog payDialog = (PayPasswordDialog) dialog;
                      handleError(payDialog, error);
                  }
                  
                  @Override
                  public void onSuccess(JSONObject response) {
                      loadingDialog.dismiss();
                      // On success both dialogs close before the result is handled.
                      dialog.dismiss();
                      handlePayResultWithoutSession(response, order, password);
                  }
              });
            }
        });

        dialog.show();
    }
    
    /**
     * 现根据输入的金额, 优惠券, 发起请求, 查询到要付款的金额
     * 
     * @param amount 用户输入的金额, 注意, 不是最终付款的总金额
     */
    private void preCalculate(String amount) {
        // -1 marks that no coupon and no item order are chosen.
        int couponType = selectedCoupon == null ? -1 : selectedCoupon.coupon_type;
        long couponObjectId = selectedCoupon == null ? -1 : selectedCoupon.coupon_object_id;
        long itemMetaId = shopOrder == null ? -1 : Long.valueOf(shopOrder.item_meta_id);
        OrderRequests.preCalculateOrder(merchant.merchant_account_no, amount, couponType, couponObjectId, itemMetaId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // A failed request only clears the flag. The button keeps its current label, and
                // the next tick does not resend unless the amount or coupon changes.
                preCalculating = false;
            }

            @Override
            public void onSuccess(JSONObject response) {
                preCalculating = false;
                String status = response.optString("status");
                if ("SUCCESS".equalsIgnoreCase(status)) {
                    // Drops stale replies. For example, a tick sends "12", then the user types
                    // "12.5" before the reply arrives. The reply for "12" is ignored because the
                    // field no longer matches, and the next tick sends "12.5".
                    if (et_amount.getText().toString().equalsIgnoreCase(lastAmount) && selectedCouponIndex == lastCouponIndex) {
                        JSONObject data = response.optJSONObject("data");
                        String fee = data.optString("amount_str");
                        bt_pay.setText(getString(R.string.confirm_pay_1, fee));
                    }
                } else {
                    // A non-SUCCESS reply resets the button to the plain label without a total.
                    bt_pay.setText(getString(R.string.confirm_pay));
                }
            }
        });
    }
    
    private void recordPageEvent () {
      Map<String, String> params = new HashMap<>();
      // The "refer" extra is put into the map as is, even when it is missing (null).
      params.put("refer", getIntent().getStringExtra("refer"));
      AnalyticsUtil.recordEventWithParams(this, "pay_amount", params);
  }

    // Views
    // ******************************************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_amount);

        // initViews uses bt_pay, et_amount, rl_coupon and the merchant text views, so it has to
        // run after bindViews.
        bindViews();

        initViews();
        
        recordPageEvent();
    }

    private void initViews() {
        // 获取订单相关的信息
        Bundle bundle = getIntent().getExtras();
        // The coupon is read first so initialCouponId is set before fetchCoupons can match against
        // it.
        if (bundle != null && bundle.containsKey("coupon")) {
            selectedCoupon = (Coupon)bundle.get("coupon");
            initialCouponId = selectedCoupon.coupon_object_id;
        }
        if (bundle != null && bundle.containsKey("shop_order")) {
            shopOrder = (ShopOrderInfo)bundle.get("shop_order");
        }
        if (bundle != null && bundle.containsKey("merchant")) {
            merchant = (Merchant)bundle.get("merchant");
            // The item name is shown before the merchant name only when an item order with a
            // non-empty name exists.
            if (shopOrder == null || TextUtils.isEmpty(shopOrder.item_name)) {
                tv_merchant_name.setText(merchant.short_name);
            } else {
                tv_merchant_name.setText(shopOrder.item_name + "-" + merchant.short_name);
            }
            tv_merchant_address.setText(merchant.merchant_address);
        }

        // Coupons are fetched unless an item order forbids them. In that case the coupon row and
        // its divider lines are hidden, and coupons stays null.
        if (shopOrder == null) {
            showCouponLoading();
        } else {
            if (shopOrder.can_use_coupon) {
                showCouponLoading();
            } else {
                AppUtils.setViewsVisibility(View.GONE, findViewById(R.id.line_1), findViewById(R.id.line_2), rl_coupon);
            }
        }

        bt_pay.setOnClickListener(this);
        // The pay button starts disabled. setSubmitEnabled is the ButtonStateListener callback
        // that changes this later.
        setSubmitEnabled(false);

        // 数字显示处理
        et_amount.addTextChangedListener(new AmountFormatWatcher());
        AmountTextWatcher amountTextWatcher = new AmountTextWatcher(et_amount);
        // Pixel sizes are turned back into sp by dividing by scaledDensity. For example, 36 px at
        // a scaledDensity of 1.5 gives a text size of 24.
        float scale = getResources().getDisplayMetrics().scaledDensity;
        float hugeSize = getResources().getDimensionPixelSize(R.dimen.font_huge) / scale;
        float mediumSize = getResources().getDimensionPixelSize(R.dimen.font_medium) / scale;
        amountTextWatcher.setMaxTextSize(hugeSize);
        amountTextWatcher.setMinTextSize(mediumSize);
        et_amount.addTextChangedListener(amountTextWatcher);
        EditTextBinder.bind(this, et_amount, "decimal");
        
        // A fixed item amount locks the field. Otherwise the field starts empty and editable.
        if (shopOrder != null && !TextUtils.isEmpty(shopOrder.amount)) {
            et_amount.setText(shopOrder.amount);
            et_amount.setEnabled(false);
            et_amount.setTextColor(getResources().getColor(R.color.black));
        } else {
            et_amount.setText("");
            et_amount.setEnabled(true);
        }
        
        // Runs last so it sees the final field text. It fills only an empty field, so a fixed item
        // amount always wins.
        prefillCouponMinAmount();
    }
    
    private void prefillCouponMinAmount() {
        // Fills the field only when a coupon is chosen, its minimum is above zero and the field is
        // empty. The cursor then moves to the end so typing continues after the text.
        if (selectedCoupon != null && selectedCoupon.min_tx_amount.compareTo(BigDecimal.ZERO) > 0 && TextUtils.isEmpty(et_amount.getText().toString())) {
            et_amount.setText(MoneyFormat.formatMoney(selectedCoupon.min_tx_amount));
            et_amount.setSelection(et_amount.getText().toString().length());
        }
    }

    /**
     * Shows the spinner and starts fetchCoupons. The row's click listener is removed so taps do
     * nothing while loading. The reload action also calls this method.
     */
    final void showCouponLoading() {
        View rl_loading_coupon = findViewById(R.id.rl_loading_coupon);
        rl_loading_coupon.setVisibility(View.VISIBLE);

        ImageView iv_loading_coupon = (ImageView) rl_loading_coupon.findViewById(R.id.iv_loading_coupon);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        iv_loading_coupon.startAnimation(animation);
        TextView tv_loading_coupon = (TextView) rl_loading_coupon.findViewById(R.id.tv_loading_coupon);
        tv_loading_coupon.setText(R.string.loading_coupon);

        fetchCoupons();
        rl_coupon.setOnClickListener(null);
    }

    private void fetchCoupons() {
        // On error, or on a non-SUCCESS reply, the row shows a reload message, and tapping it
        // calls showCouponLoading again.
        CouponApi.getShopCoupons(merchant.merchant_account_no, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                View rl_loading_coupon = findViewById(R.id.rl_loading_coupon);
                rl_loading_coupon.setVisibility(View.VISIBLE);
                ImageView iv_loading_coupon = (ImageView) rl_loading_coupon.findViewById(R.id.iv_loading_coupon);
                iv_loading_coupon.clearAnimation();

                TextView tv_loading_coupon = (TextView) rl_loading_coupon.findViewById(R.id.tv_loading_coupon);
                tv_loading_coupon.setText(R.string.reload_coupon);

                rl_coupon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCouponLoading();
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject response) {
                String status = response.optString("status");
                // The loading view is hidden before the status is checked. The error path makes it
                // visible again.
                findViewById(R.id.rl_loading_coupon).setVisibility(View.GONE);
                if ("SUCCESS".equalsIgnoreCase(status)) {
                    rl_coupon.findViewById(R.id.rl_has_coupon).setVisibility(View.VISIBLE);
                    JSONObject data = response.optJSONObject("data");
                    JSONArray obj = data.optJSONArray("list");
                    if (obj.length() > 0) {
                        coupons = new Gson().fromJson(obj.toString(), new TypeToken<List<Coupon>>() {}.getType());
                        // A single coupon is selected automatically. A matching coupon from the
                        // intent, checked next, takes priority over this choice.
                        if (obj.length() == 1) {
                            selectedCoupon = coupons.get(0);
                            selectedCouponIndex = 0;
                        }
                        // Finds the coupon passed in the intent by its coupon_object_id, so
                        // selectedCouponIndex points at the same coupon inside the fetched list.
                        if (initialCouponId > 0) {
                            for (int i = 0; i < coupons.size(); i++) {
                                if (initialCouponId == coupons.get(i).coupon_object_id) {
                                    selectedCouponIndex = i;
                                    selectedCoupon = coupons.get(i);
                                    break;
                                }
                            }
                        }
                        showSelectedCoupon();
                        rl_coupon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openCouponList();
                            }
                        });
                    } else {
                        // With no coupons, a message is shown. After 2000 ms the row and its lines
                        // become INVISIBLE, which keeps their layout space so the screen does not
                        // jump.
                        findViewById(R.id.rl_no_coupon).setVisibility(View.VISIBLE);
                        rl_coupon.setOnClickListener(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View line1 = findViewById(R.id.line_1);
                                View line2 = findViewById(R.id.line_2);
                                AppUtils.setViewsVisibility(View.INVISIBLE, rl_coupon, line1, line2);
                            }
                        }, 2000);
                    }
                } else {
                    // A non-SUCCESS reply reuses the error UI, including the reload tap.
                    onError(null);
                }
            }
        });
    }

    final void openCouponList() {
        AnalyticsUtil.recordClick(this, "pay_amount", "coupon");
        // The coupon list screen gets the fetched coupons and the current index. Its result comes
        // back under the same request code that onActivityResult checks.
        Intent intent = new Intent(this, CouponListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("merchant_account_no", merchant.merchant_account_no);
        bundle.putSerializable("coupons", (Serializable) coupons);
        intent.putExtras(bundle);
        intent.putExtra("selected_id", selectedCouponIndex);
        startActivityForResult(intent, 353);
    }

    /**
     * Returns 0 for empty or unparsable text, so onClick treats such input as below the 0.01
     * minimum.
     */
    private double parseAmountInput() {
        String amountStr = et_amount.getText().toString();
        double amount = 0;
        try {
            amount = Double.valueOf(amountStr);
        } catch (NumberFormatException nfe) {
            // ignore
        }
        return amount;
    }
    
    /**
     * Shown when a coupon that gives no change is worth more than the amount. Confirming creates
     * the order anyway. Cancelling only closes the dialog.
     */
    private void showLargeAmountDialog() {
        DialogUtils.showTwoButtonDialog(this, getString(R.string.coupon_change_hint, selectedCoupon.amount_str),
                R.string.confirm_to_use, R.string.bt_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        createOrder();
                        AnalyticsUtil.recordClick(PayAmountActivity.this, "pay_amount", "large_amount_coupon_ok");
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AnalyticsUtil.recordClick(PayAmountActivity.this, "pay_amount", "large_amount_coupon_cancel");
                    }
                });   
    }
    
    // Callbacks
    // ******************************************************************************************************************

    @Override
    public void setSubmitEnabled(boolean enabled) {
        // Disabling the button also resets its label, which clears any pre-calculated total shown
        // on it.
        setButtonEnabled(enabled, bt_pay);
        if (!enabled) {
            // 清空提示
            bt_pay.setText(R.string.confirm_pay);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a successful return from the coupon list. Everything else goes to the base
        // class.
        if (resultCode == Activity.RESULT_OK && requestCode == 353) {
            Bundle bundle = data.getExtras();
            // A null coupon means the user chose to pay without one.
            selectedCoupon = (Coupon) bundle.get("coupon"); // Maybe null
            if (selectedCoupon == null) {
                // Once set, this flag stays set for the rest of the activity, so onClick never
                // asks about coupons again.
                couponSkipped = true;
            }
            // A changed index makes the next timer tick run preCalculate again with the new
            // coupon.
            selectedCouponIndex = data.getIntExtra("selected_id", -1);
            
            showSelectedCoupon();
            
            // Fills in the new coupon's minimum amount only if the field is still empty.
            prefillCouponMinAmount();

            AnalyticsUtil.recordEventName(this, selectedCoupon == null ? "select_no_coupon" : "select_a_coupon");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        TCAgent.onEvent(this, "付款", "输入金额");
        double amount = parseAmountInput();
        // Anything under one cent, including empty or unparsable input, clears the field and asks
        // for an amount.
        if (amount < 0.01) {
            // 输入金额不满1分钱，提示输入金额
            showToast(getString(R.string.hint_to_input_amount), Toast.LENGTH_SHORT);
            et_amount.setText("");
            et_amount.requestFocus();
        } else {
            User user = QxhApplication.getCurrentUser();
            BigDecimal bigDecimal = new BigDecimal(et_amount.getText().toString());
            // Compares the typed amount, not the pre-calculated total, against usable_balance.
            if (user.usable_balance.compareTo(bigDecimal) < 0) {
                // 输入金额过大，提醒重新输入金额
                showToast(getString(R.string.hint_input_amount_large), Toast.LENGTH_SHORT);
                et_amount.setText("");
                et_amount.requestFocus();
            } else if (!couponSkipped && selectedCoupon == null && coupons != null && coupons.size() > 0) {
                // 有优惠券可用但是没有选择或者没有跳过使用，提示是否要选择优惠券
                showCouponChoiceDialog();
            } else if (selectedCoupon != null && selectedCoupon.min_tx_amount.compareTo(bigDecimal) > 0) {
                // 优惠券使用条件不满足
                showToast(getString(R.string.coupon_min_tx_amount, MoneyFormat.formatMoney(selectedCoupon.min_tx_amount)),
                        Toast.LENGTH_SHORT);
            } else if (selectedCoupon != null && !selectedCoupon.has_change && selectedCoupon.amount.compareTo(bigDecimal) > 0) {
                // 大额券没有找零处理
                showLargeAmountDialog();
            } else {
                createOrder();                
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so it is set to null and onResume
            // creates a new one.
            timer.cancel();
            timer = null;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        timer = new Timer();
        // The first tick comes after 10 ms, then one every 500 ms. Each tick moves to the UI
        // thread before reading any state.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The fields and views below belong to the main thread, so the check runs there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (preCalculating) {
                            return ;
                        }
                        String amount = et_amount.getText().toString();
                        // An empty field never triggers a request. A request goes out only when
                        // the text or the coupon index differs from the last one sent.
                        if (!TextUtils.isEmpty(amount) && (!amount.equals(lastAmount) || selectedCouponIndex != lastCouponIndex)) {
                            // The flag and the last values are set before the request, so later
                            // ticks wait, and the reply can be checked against these values.
                            preCalculating = true;
                            lastAmount = amount;
                            lastCouponIndex = selectedCouponIndex;
                            preCalculate(lastAmount);
                            Logger.logDebug("pre calculate...");
                        }   
                    }
                });
            }
        }, 10, 500);
    }

    /**
     * Shows the chosen coupon's description, a check icon and its amount. Without a coupon, it
     * shows the number of coupons highlighted in red and a prompt to choose one. The no-coupon
     * branch reads coupons.size(), so it expects coupons to be loaded.
     */
    void showSelectedCoupon() {
        View rl_has_coupon = rl_coupon.findViewById(R.id.rl_has_coupon);
        rl_has_coupon.setVisibility(View.VISIBLE);
        TextView tv_left_coupon = (TextView) rl_has_coupon.findViewById(R.id.tv_left_coupon);
        TextView tv_right_coupon = (TextView) rl_has_coupon.findViewById(R.id.tv_right_coupon);
        if (selectedCoupon != null) {
            tv_left_coupon.setText(selectedCoupon.description);
            tv_left_coupon.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.check_box_red), null, null, null);
            tv_left_coupon.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.margin_micro));
            tv_right_coupon.setText(getString(R.string.unit, MoneyFormat.formatMoney(selectedCoupon.amount)));
            tv_right_coupon.setTextColor(getResources().getColor(R.color.black));
        } else {
            String count = String.valueOf(coupons.size());
            tv_left_coupon.setText(AppUtils.highlightText(getString(R.string.coupon_count, count), count, getResources().getColor(R.color.red)));
            tv_left_coupon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tv_right_coupon.setText(R.string.choose_coupon);
            tv_right_coupon.setTextColor(getResources().getColor(R.color.grey));
        }
    }
}
