/*
 * Forwards a tap on a pending order's action text to OrderAdapter's action listener as that
 * order's order_no.
 */
package com.dranevex.qxh.adapter;

import android.view.View;

import com.dranevex.qxh.bean.Order;

class OrderActionClickListener implements View.OnClickListener {

    final OrderAdapter adapter;
    final Order order;

    OrderActionClickListener(OrderAdapter adapter, Order order) {
        super();
        this.adapter = adapter;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time, so one set later by setActionListener still applies
        // to rows already bound.
        if (adapter.orderActionListener != null) {
            adapter.orderActionListener.onStringResult(order.order_no);
        }
    }
}
