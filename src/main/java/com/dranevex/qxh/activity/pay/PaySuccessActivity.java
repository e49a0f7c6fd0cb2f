/*
 * Ends a payment by reading the Order passed in, showing its payee and amount, and offering
 * follow-ups. These are a next action row, a one-time pop dialog, and an AA button when AA coupons
 * were passed. Both kinds of action open the same way, by looking the action target up in
 * AppConfig.activityRouteMap. Starting AA creates an AA session for the paid order, with or
 * without a chosen coupon, hands the order and session to AACodeActivity and closes this screen.
 * Subclasses change only the payee name, through getPayeeName.
 */
package com.dranevex.qxh.activity.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.aa.AACodeActivity;
import com.dranevex.qxh.adapter.CouponAdapter;
import com.dranevex.qxh.api.AaApi;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.ImageLoaderHolder;
import com.dranevex.qxh.bean.AASession;
import com.dranevex.qxh.bean.Coupon;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.bean.OrderAction;
import com.dranevex.qxh.dialog.CouponDialog;
import com.dranevex.qxh.util.DialogUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Payment done: shows the payee and the amount of the "order" extra, the order's next action, its
 * pop action once as a dialog, and AA for the order with the "aa_coupon_list" extra. Leaving it in
 * any way returns RESULT_OK, which closes the pay screens that led here.
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "order" extra in onCreate and used by every later step; the screen assumes
     * that extra is present.
     */
    Order order;
    /**
     * Null or empty means the AA row stays hidden and bt_pay_success_aa gets no listener.
     */
    ArrayList<Coupon> coupons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        order = (Order) getIntent().getSerializableExtra("order");
        ((TextView) findViewById(R.id.tv_name)).setText(getPayeeName());
        ((TextView) findViewById(R.id.pay_success_amount)).setText(getString(R.string.unit, order.absAmount()));
        findViewById(R.id.bt_confirm).setOnClickListener(this);
        if (order.next_action != null) {
            findViewById(R.id.rl_next_action).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_next_action).setOnClickListener(this);
            ((TextView) findViewById(R.id.tv_next_action_title)).setText(order.next_action.title);
            ((NetworkImageView) findViewById(R.id.iv_next_action_ico)).setImageUrl(order.next_action.icon_url,
                    ImageLoaderHolder.getImageLoader());
        }
        coupons = (ArrayList<Coupon>) getIntent().getSerializableExtra("aa_coupon_list");
        if (coupons != null && coupons.size() > 0) {
            findViewById(R.id.rl_aa).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_pay_success_aa).setOnClickListener(this);
            ((TextView) findViewById(R.id.tv_aa_coupon_tip)).setText(getString(R.string.aa_coupon_tip, coupons.size()));
        }
        // savedInstanceState is null only on the first creation, so a rotation or restore does not
        // show the pop dialog a second time.
        if (order.pop_action != null && savedInstanceState == null) {
            DialogUtils.showConfirmDialog(this, order.pop_action.title, R.string.bt_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openAction(order.pop_action);
                }
            });
        }
        // Set at once, so Back, Up and the button all return it.
        setResult(RESULT_OK);
    }

    protected String getPayeeName() {
        return order.merchant_short_name;
    }

    /** Opens the action's route key as a route banner does. */
    private void openAction(OrderAction action) {
        // The target key chooses the activity class. The key is also passed on as an extra,
        // together with from_outer set to true.
        Intent intent = new Intent(this, AppConfig.activityRouteMap.get(action.target));
        intent.putExtra("from_outer", true);
        intent.putExtra("target", action.target);
        startActivity(intent);
    }

    /** The user picks one of the AA coupons, or declines, and AA starts as on the order detail. */
    private void showCouponDialog() {
        final CouponDialog dialog = new CouponDialog(this);
        final CouponAdapter adapter = new CouponAdapter(this, coupons);
        dialog.setAdapter(adapter);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row only marks it; the choice counts only when go_use is pressed.
                adapter.setSelectedPosition(position);
            }
        });
        dialog.setNegativeButton(R.string.temp_not_use, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
                useCoupon(null);
            }
        });
        dialog.setPositiveButton(R.string.go_use, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
                useCoupon(dialog.getSelectedCoupon());
            }
        });
        dialog.show();
    }

    private void useCoupon(Coupon coupon) {
        // No coupon is sent as id -1. For example, declining gives createAaOrder(order_id, -1, -1,
        // "", ...).
        long couponId = coupon != null ? coupon.coupon_object_id : -1L;
        AaApi.createAaOrder(order.order_id, -1, couponId, "", new DialogResponseListener(this, DialogUtils.showLoadingDialog(this)) {
            @Override
            public void onSuccess(JSONObject response) {
                // data is the new AA session, which goes to AACodeActivity together with the paid
                // order.
                AASession aa_session = new Gson().fromJson(response.optJSONObject("data").toString(), AASession.class);
                Intent it = new Intent(PaySuccessActivity.this, AACodeActivity.class);
                it.putExtra("order", order);
                it.putExtra("aa_session", aa_session);
                startActivity(it);
                // This screen closes once AA has started, so Back from the code screen does not
                // return here; the RESULT_OK set in onCreate still reaches the caller.
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_next_action:
                openAction(order.next_action);
                break;
            case R.id.bt_pay_success_aa:
                showCouponDialog();
                break;
            // Everything else, in practice bt_confirm, just closes the screen with the RESULT_OK
            // already set.
            default:
                finish();
        }
    }
}
