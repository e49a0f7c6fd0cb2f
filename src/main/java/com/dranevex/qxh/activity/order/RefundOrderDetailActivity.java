/*
 * Shows a refund order's details, first from the Order in the "order" extra and then from a server
 * reload by order_no that rebinds the screen. bindOrder fills the amount, merchant name and
 * address, hiding the last two when empty. It then hands a list of label and value rows to the
 * embedded OrderFragment, using a recharge layout when the bound order has type 4. The
 * "show_refund_success" extra picks the title banner and the action bar title.
 */
package com.dranevex.qxh.activity.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.OrderFragment;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.bean.OrderItem;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.MoneyFormat;

import java.util.ArrayList;

import org.json.JSONObject;

public class RefundOrderDetailActivity extends BaseActivity {
    /**
     * Replaced by the parsed server response in reloadOrderDetail.
     */
    Order order;

    private RelativeLayout rl_title;
    private TextView tv_amount;
    private TextView tv_merchant_name;
    private TextView tv_address;
    private boolean showRefundSuccess;
    private OrderFragment orderFragment;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_refund_order_detail );
        bindViews();
        // The order is fixed: initFromIntent sets order and orderFragment, which
        // bindOrder needs, and reloadOrderDetail needs order.order_no.
        initFromIntent();
        bindOrder();
        reloadOrderDetail();

    }

    /**
     * 重新加载订单详情并刷新界面；
     */
    private void reloadOrderDetail() {
        LoadingDialog dialog = DialogUtils.showLoadingDialog( this );
        // The dialog is given to DialogResponseListener; on success the "data" object replaces
        // order and the screen is bound again.
        OrderRequests.loadOrderDetailWithCallback( order.order_no, false, new DialogResponseListener( this, dialog ) {
            @Override
            public void onSuccess( JSONObject response ) {
                order = new Gson().fromJson( response.optJSONObject( "data" ).toString(), Order.class );
                bindOrder();
            }
        } );

    }

    private void initFromIntent() {
        // Requires the starting Intent to carry extras, as OrdersListActivity.onChildClick does.
        order = (Order) getIntent().getExtras().get( "order" );
        // Bundle.getBoolean yields false when the key is absent, which selects the plain detail
        // title.
        showRefundSuccess = getIntent().getExtras().getBoolean( "show_refund_success" );

        if ( showRefundSuccess ) {
            // rl_title must already be bound, which is why bindViews runs before this method.
            rl_title.setVisibility( View.VISIBLE );
            getSupportActionBar().setTitle( getString( R.string.refund_success ) );
        } else {
            rl_title.setVisibility( View.GONE );
            getSupportActionBar().setTitle( getString( R.string.refund_order_detail ) );
        }

        orderFragment = (OrderFragment) getSupportFragmentManager().findFragmentById( R.id.order_fragment );
    }

    final void bindOrder() {

        // The absolute value is shown, so a negative refund amount appears as a positive sum.
        tv_amount.setText( getString( R.string.money, MoneyFormat.formatMoney( order.amount.abs() ) ) );
        if ( TextUtils.isEmpty( order.merchant_short_name ) ) {
            tv_merchant_name.setVisibility( View.GONE );
        } else {
            tv_merchant_name.setVisibility( View.VISIBLE );
            tv_merchant_name.setText( order.merchant_short_name );
        }

        if ( TextUtils.isEmpty( order.merchant_address ) ) {
            tv_address.setVisibility( View.GONE );
        } else {
            tv_address.setText( order.merchant_address );
            tv_address.setVisibility( View.VISIBLE );
        }

        // Type 4 on the bound order selects the recharge rows; any other case, including no bound
        // order, gets the four standard rows.
        if ( order.bound_order != null && order.bound_order.type == 4 ) {
            showRechargeRefundItems();
        } else {

            ArrayList<OrderItem> items = new ArrayList<OrderItem>();
            items.add( new OrderItem( "退款商品", order.item_name ) );
            items.add( new OrderItem( "退款时间", order.formatTimeDetail() ) );
            items.add( new OrderItem( "退款订单", order.order_no ) );
            items.add( new OrderItem( "当前状态", order.formatStatus() ) );
            orderFragment.setOrderItems( items );

        }

    }


    private void showRechargeRefundItems() {

        ArrayList<OrderItem> items = new ArrayList<OrderItem>();
        // item_name is split on "-": for "X-Y" the product row shows X and a phone-number row
        // shows Y, while a name without a dash gives only the product row.
        String[] descs = order.item_name.split( "-" );

        items.add( new OrderItem( "退款商品", descs[0] ) );
        items.add( new OrderItem( "已付款", MoneyFormat.formatMoney( order.bound_order.amount.abs() ) + "元" ) );
        // The deduction is the absolute difference of the two absolute amounts; for example, 50.00
        // paid and 30.00 refunded gives 20.00.
        String realAmount = MoneyFormat.formatMoney( order.bound_order.amount.abs().subtract( order.amount.abs() ).abs() ) + "元";
        items.add( new OrderItem( "实际扣款", realAmount ) );

        if ( descs.length > 1 )
            items.add( new OrderItem( "充值手机号", descs[1] ) );

        items.add( new OrderItem( "退款时间", order.formatTimeDetail() ) );
        items.add( new OrderItem( "退款订单", order.order_no ) );
        items.add( new OrderItem( "当前状态", order.formatStatus() ) );
        orderFragment.setOrderItems( items );

    }

}
