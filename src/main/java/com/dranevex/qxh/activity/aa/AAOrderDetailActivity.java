/*
 * Shows an AA payment order passed in the "order" extra as merchant, amount, time and order number
 * rows in an OrderFragment, with a title naming the other party. initViews reads the order, binds
 * the views and starts loadOrderDetail, which fetches the order again and shows the bound-order
 * link only when the reply status is SUCCESS. showOrderItems runs right after with the intent's
 * copy, because the request answers later; the fetched copy then replaces the order field. Tapping
 * the link loads the order named by bound_order_no and opens OrderDetailActivity with it.
 */
package com.dranevex.qxh.activity.aa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.android.volley.VolleyError;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.OrderFragment;
import com.dranevex.qxh.activity.order.OrderDetailActivity;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.bean.OrderItem;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.util.DialogUtils;

import org.json.JSONObject;

import java.util.ArrayList;

public class AAOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its visibility is set by the reload result: shown on SUCCESS, hidden on failure or error.
     */
    TextView tv_bound_order;

    private OrderFragment orderFragment;

    private TextView tv_title;

    Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aa_order_detail);
        // This reads the order and binds the views and the fragment. It must run before
        // showOrderItems, which uses all of them.
        initViews();
        showOrderItems();
    }

    private void showOrderItems() {
        // Type 2 labels the other party as the payee (收款人); any other type labels them as the
        // payer (付款人).
        String userName = order.type == 2 ? "收款人：" : "付款人：";
        userName += order.merchant_short_name;
        tv_title.setText(userName);

        ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
        orderItems.add(new OrderItem("AA商家", order.item_name));
        orderItems.add(new OrderItem("付款金额", order.absAmount() + "元"));
        orderItems.add(new OrderItem("付款时间", order.formatTimeDetail()));
        orderItems.add(new OrderItem("付款订单号", order.order_no));
        orderFragment.setOrderItems(orderItems);
    }

    private void initViews() {
        // The order extra must be present, because showOrderItems and loadOrderDetail read its
        // fields at once.
        order = (Order) getIntent().getSerializableExtra("order");
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The fragment is declared in the layout and found by id, so it exists once setContentView
        // has run.
        orderFragment = (OrderFragment) getSupportFragmentManager().findFragmentById(R.id.order_fragment);

        tv_bound_order = (TextView) findViewById(R.id.tv_bound_order);
        tv_bound_order.setOnClickListener(this);
        loadOrderDetail();
    }

    private void loadOrderDetail() {
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        OrderRequests.loadOrderDetailWithCallback(order.order_no, false, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                loadingDialog.dismiss();
                handleNetworkError(error);
                // Hiding the link on error keeps openBoundOrder from running without a fetched
                // order.
                tv_bound_order.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                loadingDialog.dismiss();
                // Status is compared ignoring case; a non-success reply shows its message only
                // when the message is not empty.
                if ("SUCCESS".equalsIgnoreCase(jsonObject.optString("status"))) {
                    JSONObject order_json = jsonObject.optJSONObject("data");
                    // The server copy replaces the intent copy, so openBoundOrder reads
                    // bound_order_no from the fetched data.
                    order = new Gson().fromJson(order_json.toString(), Order.class);
                    tv_bound_order.setVisibility(View.VISIBLE);
                } else {
                    String tips = jsonObject.optString("message", "");
                    if (!TextUtils.isEmpty(tips)) {
                        showToast(tips, Toast.LENGTH_SHORT);
                    }
                    tv_bound_order.setVisibility(View.GONE);
                }
            }
        });
    }

    private void openBoundOrder() {
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        // The bound order is fetched by its own number, and the loading dialog goes to
        // DialogResponseListener with this activity.
        OrderRequests.loadOrderDetailWithCallback(order.bound_order_no, false,
                new DialogResponseListener(this, loadingDialog) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        JSONObject order_json = jsonObject.optJSONObject("data");
                        // The bound order is parsed from the reply's "data" object and passed
                        // whole to OrderDetailActivity.
                        Order repayOrder = new Gson().fromJson(order_json.toString(), Order.class);
                        Intent intent = new Intent(AAOrderDetailActivity.this, OrderDetailActivity.class);
                        intent.putExtra("order", repayOrder);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bound_order:
                openBoundOrder();
                break;
        }
    }


}
