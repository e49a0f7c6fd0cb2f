/*
 * Shows orders as rows of name, phone, pay time and recharge status, loaded page by page.
 * setOrders replaces the list and appendOrders adds to it, and both ignore null or empty input.
 * getMinOrderId gives the smallest loaded id, and binding the last row calls the LoadMoreListener
 * so the caller can fetch and append the next page.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.bean.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private Context context;
	private List<Order> orders;

	private LoadMoreListener loadMoreListener;

	public OrderListAdapter(Context context) {
		this.context = context;
		this.orders = new ArrayList<Order>();
	}

	public long getMinOrderId() {
		// Starts from Integer.MAX_VALUE, so with no orders the result is 2147483647. For example,
		// ids 105, 98 and 120 give 98.
		long min = Integer.MAX_VALUE;

		for (Order order : orders) {
			min = order.order_id < min ? order.order_id : min;
		}

		return min;
	}

	public void setLoadMoreListener(LoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	public void setOrders(List<Order> orders) {
		// An empty list leaves the current orders in place, so this cannot clear the adapter.
		if (orders == null || orders.isEmpty())
			return;

		this.orders.clear();
		this.orders.addAll(orders);
		notifyDataSetChanged();
	}

	public void appendOrders(List<Order> orders) {
		if (orders == null || orders.isEmpty())
			return;

		this.orders.addAll(orders);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ((Order) getItem(position)).order_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_recharge_order,
					null);
			OrderListHolder holder = new OrderListHolder(this);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}

		OrderListHolder holder = (OrderListHolder) convertView.getTag();

		Order order = (Order) getItem(position);
		// item_name is split on "-": the first part becomes the name and the second the phone, so
		// "A-B" shows A and B. With no dash the phone is empty, and any parts after a second dash
		// are not shown.
		String[] info = order.item_name.split("-");
		holder.name.setText(info[0]);
		holder.phone.setText(info.length > 1 ? info[1] : "");
		holder.time.setText(order.formatPayTime());

		holder.status.setText(order.recharge_status);

		// This fires each time the last row is bound, so the listener can be called again before
		// new data arrives.
		if (position == getCount() - 1 && loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}

		return convertView;
	}

}
