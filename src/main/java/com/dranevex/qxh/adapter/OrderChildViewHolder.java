/*
 * Caches the logo, name, time, amount and item-name views of one order row for
 * OrderExpandableAdapter.
 */
package com.dranevex.qxh.adapter;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

class OrderChildViewHolder
{
    NetworkImageView logoView;
    TextView nameView;
    TextView timeView;
    TextView amountView;
    TextView itemNameView;
    final OrderExpandableAdapter adapter;

    OrderChildViewHolder(OrderExpandableAdapter adapter)
    {
        this.adapter = adapter;
    }
}
