/*
 * Row tap handler for OrderAdapter's pending rows; its onClick does nothing, so a tap has no
 * effect.
 */
package com.dranevex.qxh.adapter;

import android.view.View;

class OrderItemClickListener implements View.OnClickListener {

    final OrderAdapter adapter;

    OrderItemClickListener(OrderAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Intentionally empty.
    }

}
