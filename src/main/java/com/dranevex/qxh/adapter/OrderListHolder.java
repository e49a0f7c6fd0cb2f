/*
 * Keeps an order row's name, phone, time and status text views for reuse.
 */
package com.dranevex.qxh.adapter;

import android.widget.TextView;

class OrderListHolder {
	final OrderListAdapter adapter;
	TextView name;
	TextView phone;
	TextView time;
	TextView status;

	OrderListHolder(OrderListAdapter adapter) {
		this.adapter = adapter;
	}
}
