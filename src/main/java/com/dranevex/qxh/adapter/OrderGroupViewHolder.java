/*
 * Caches the month and total views of one order group row, and its adapter.
 */
package com.dranevex.qxh.adapter;

import android.widget.TextView;

class OrderGroupViewHolder
{
    TextView timeView;
    TextView amountView;

    final OrderExpandableAdapter adapter;

    OrderGroupViewHolder(OrderExpandableAdapter adapter)
    {
        this.adapter = adapter;
    }
}
