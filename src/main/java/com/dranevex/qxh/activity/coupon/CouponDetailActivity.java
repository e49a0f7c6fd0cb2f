/*
 * Shows one Coupon, passed as the "coupon" serializable extra, and offers using it, refunding it
 * and browsing the merchants that accept it. onCreate binds the views and then bindCoupon fills
 * the texts and shows or hides each section: a single merchant card when the coupon names one
 * merchant, otherwise a row that leads to the allowed merchants or to all merchants. Use and
 * refund buttons appear only when their conditions hold, and they share onClick with the merchant
 * rows. A confirmed refund calls CouponApi, broadcasts "refresh_coupon" so open coupon lists
 * reload, opens the refund order detail and finishes this screen.
 */
package com.dranevex.qxh.activity.coupon;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.merchant.AvailableMerchantListActivity;
import com.dranevex.qxh.activity.merchant.MerchantDetailActivity;
import com.dranevex.qxh.activity.merchant.MerchantListActivity;
import com.dranevex.qxh.activity.order.RefundOrderDetailActivity;
import com.dranevex.qxh.api.CouponApi;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.ImageLoaderHolder;
import com.dranevex.qxh.api.MerchantRequests;
import com.dranevex.qxh.bean.Coupon;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.MoneyFormat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class CouponDetailActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Month and day are not zero padded and hours are on a 24-hour clock; within this class the
     * formatter is used only in bindCoupon.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.M.d HH:mm");
    private Coupon coupon;
    private Button bt_use, bt_refund;
    private TextView tv_description, tv_amount, tv_expire, tv_short_rule_desc;
    private View rl_merchant, rl_desc, rl_available_merchant, rl_available_merchant_ids, rl_buttons;
    private RelativeLayout rl_refundable_info;
    private NetworkImageView iv_img;
    private TextView tv_merchant_name, tv_location, tv_available_merchant_count, tv_desc, tv_refundable_any_time, tv_auto_refundable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        // Every bind method dereferences coupon, so the launching intent must supply it.
        coupon = (Coupon) getIntent().getSerializableExtra("coupon");
        bindViews();
        bindCoupon();
    }


    private void openMerchantDetail() {
        Intent intent = new Intent(this, MerchantDetailActivity.class);
        // Reached only from the merchant card, whose click listener bindAvailableMerchant attaches
        // only when available_merchant is non-null.
        intent.putExtra("merchant", coupon.available_merchant);
        startActivity(intent);
    }

    private void useCoupon() {
        Bundle extras = new Bundle();
        Merchant merchant = coupon.available_merchant;
        extras.putSerializable("merchant", merchant);
        extras.putString("refer", "coupon_detail");
        extras.putSerializable("coupon", coupon);
        // The extras carry both the merchant and the coupon, and their "refer" value matches the
        // source tag passed to startPayFlow.
        startPayFlow(merchant, this, extras, "coupon_detail", MerchantDetailActivity.requestCode);
    }

    private void onRefundSucceeded(Order order) {
        // The receiver in CouponFragment reacts only to this action together with the
        // "notify_coupon_refresh" extra, so both coupon lists reload after a refund.
        Intent intent = new Intent("refresh_coupon");
        intent.putExtra("action", "notify_coupon_refresh");
        sendBroadcast(intent);
        Intent detail = new Intent(this, RefundOrderDetailActivity.class);
        detail.putExtra("order", order);
        detail.putExtra("show_refund_success", true);
        startActivity(detail);
        // Finishing removes this screen, so back from the order detail does not return to the
        // refunded coupon.
        finish();
    }

    private void bindCoupon() {
        tv_description.setText(coupon.description);
        tv_amount.setText("￥" + MoneyFormat.formatMoney(coupon.amount));
        // available_from and expire_at are millisecond times, compared with
        // System.currentTimeMillis in bindButtons, and both are shown through DATE_FORMAT.
        tv_expire.setText(getString(R.string.coupon_expire, DATE_FORMAT.format(coupon.available_from), DATE_FORMAT.format(coupon.expire_at)));
        tv_short_rule_desc.setText(coupon.short_rule_desc);
        bindAvailableMerchantIds();
        bindAvailableMerchant();
        bindDescription();
        bindButtons();
        bindRefundableInfo();
    }

    private void bindRefundableInfo() {
        // Refund details are hidden when amount is below 0.01, for example 0 or 0.005, and shown
        // from 0.01 upward.
        if (coupon.amount.compareTo(new BigDecimal("0.01")) < 0) {
            rl_refundable_info.setVisibility(View.GONE);
        } else {
            tv_refundable_any_time.setText(coupon.refundable_any_time ? R.string.refundable_any_time_yes : R.string.refundable_any_time_no);
            // The icon follows the same flag as the text, so the yes drawable always pairs with
            // the yes string.
            tv_refundable_any_time.setCompoundDrawablesWithIntrinsicBounds(coupon.refundable_any_time ? R.drawable.refundable_yes : R.drawable.refundable_no, 0, 0, 0);

            tv_auto_refundable.setText(coupon.auto_refundable ? R.string.auto_refundable_yes : R.string.auto_refundable_no);
            tv_auto_refundable.setCompoundDrawablesWithIntrinsicBounds(coupon.auto_refundable ? R.drawable.refundable_yes : R.drawable.refundable_no, 0, 0, 0);

            rl_refundable_info.setVisibility(View.VISIBLE);
        }
    }

    private void bindButtons() {
        long time = System.currentTimeMillis();
        // Use requires an available coupon with a single merchant and a current time inside the
        // period, both bounds inclusive, so a coupon whose expire_at equals now can still be used.
        if (coupon.available && coupon.available_merchant != null && time >= coupon.available_from && time <= coupon.expire_at) {
            rl_buttons.setVisibility(View.VISIBLE);
            bt_use.setVisibility(View.VISIBLE);
            bt_use.setOnClickListener(this);
        }

        // Refund checks price rather than amount, needs at least 0.01 and either refund flag;
        // rl_buttons is made visible when either button shows and is not hidden here otherwise.
        if (coupon.available && coupon.price.compareTo(new BigDecimal("0.01")) >= 0 && (coupon.refundable_any_time || coupon.auto_refundable)) {
            rl_buttons.setVisibility(View.VISIBLE);
            bt_refund.setVisibility(View.VISIBLE);
            bt_refund.setOnClickListener(this);
        }
    }

    private void bindDescription() {
        // TextUtils.isEmpty treats both null and an empty string as no description.
        if (TextUtils.isEmpty(coupon.detail_description)) {
            rl_desc.setVisibility(View.GONE);
        } else {
            tv_desc.setText(coupon.detail_description);
            rl_desc.setVisibility(View.VISIBLE);
        }
    }

    private void bindAvailableMerchant() {
        if (coupon.available_merchant == null) {
            rl_merchant.setVisibility(View.GONE);
        } else {
            Merchant merchant = coupon.available_merchant;
            rl_merchant.setVisibility(View.VISIBLE);
            // Default and error images are the same drawable, so the card shows merchant_bg while
            // loading and after a failed load.
            iv_img.setDefaultImageResId(R.drawable.merchant_bg);
            iv_img.setErrorImageResId(R.drawable.merchant_bg);
            iv_img.setImageUrl(merchant.logo_url, ImageLoaderHolder.getImageLoader());
            tv_merchant_name.setText(merchant.short_name);
            tv_location.setText(merchant.merchant_address);
            rl_available_merchant.setOnClickListener(this);
        }
    }

    private void bindAvailableMerchantIds() {
        // Exactly one of this row and the merchant card shows, depending on whether
        // available_merchant is set.
        if (coupon.available_merchant != null) {
            rl_available_merchant_ids.setVisibility(View.GONE);
        } else {
            rl_available_merchant_ids.setVisibility(View.VISIBLE);
            rl_available_merchant_ids.setOnClickListener(this);
            // Null ids mean every merchant accepts the coupon; otherwise the count comes from the
            // array, so three ids yield the count string with 3.
            String m_ids_desc = coupon.available_merchant_ids != null ? getString(R.string.available_merchant_count, coupon.available_merchant_ids.length) : getString(R.string.coupon_all_can_use);
            tv_available_merchant_count.setText(m_ids_desc);
        }
    }


    private void showRefundConfirm() {

        // Confirm dismisses the dialog and then starts the refund; cancel only dismisses.
        DialogUtils.showTwoButtonDialog(this, R.string.coupon_refund_tip, R.string.bt_confirm, R.string.bt_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        refundCoupon();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
    }

    final void refundCoupon() {

        // The loading dialog is handed to the response listener together with this activity.
        LoadingDialog d = DialogUtils.showLoadingDialog(this);
        CouponApi.refundVoucher(coupon.coupon_object_id, new DialogResponseListener(this, d) {

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject jsonOrder = response.optJSONObject("data");
                // Gson maps the "data" object onto Order, which is then passed to the refund order
                // detail.
                Order order = new Gson().fromJson(jsonOrder.toString(), Order.class);

                onRefundSucceeded(order);
            }
        });
    }

    private void openAvailableMerchantList() {

        // With explicit ids the matching merchants are fetched first and shown as a list; with
        // null ids the general merchant list opens.
        if (coupon.available_merchant_ids != null) {
            LoadingDialog d = DialogUtils.showLoadingDialog(this);
            MerchantRequests.loadMerchantsByIds(coupon.available_merchant_ids, new DialogResponseListener(this, d) {

                @Override
                public void onSuccess(JSONObject response) {
                    JSONObject data = response.optJSONObject("data");
                    JSONArray jsonAmcs = data.optJSONArray("list");
                    List<Merchant> amcs = new Gson().fromJson(jsonAmcs.toString(), new TypeToken<List<Merchant>>() {
                    }.getType());

                    Intent intent = new Intent(CouponDetailActivity.this, AvailableMerchantListActivity.class);
                    // Gson builds a List type as an ArrayList, which is Serializable, so the cast
                    // holds for putExtra.
                    intent.putExtra("merchant_list", (Serializable) amcs);
                    startActivity(intent);
                }
            });
        } else {
            gotoActivity(MerchantListActivity.class);
        }
    }


    @Override
    public void onClick(View view) {
        // Both merchant rows record the same "merchant" click label before navigating.
        switch (view.getId()) {
            case R.id.rl_available_merchant_ids:
                AnalyticsUtil.recordClick(this, "coupon_detail", "merchant");
                openAvailableMerchantList();
                break;
            case R.id.rl_available_merchant:
                AnalyticsUtil.recordClick(this, "coupon_detail", "merchant");
                openMerchantDetail();
                break;
            case R.id.bt_refund:
                AnalyticsUtil.recordClick(this, "coupon_detail", "refund");
                showRefundConfirm();
                break;
            case R.id.bt_use:
                AnalyticsUtil.recordClick(this, "coupon_detail", "use");
                useCoupon();
                break;
        }

    }
}
