/*
 * Caches the tip and item views of one order item row, and its adapter.
 */
package com.dranevex.qxh.adapter;

import android.widget.TextView;

class OrderItemViewHolder {
	TextView tipView ;
	TextView itemView;
	final OrderItemAdapter adapter;

	OrderItemViewHolder(OrderItemAdapter adapter) {
		this.adapter = adapter;
	}
}
