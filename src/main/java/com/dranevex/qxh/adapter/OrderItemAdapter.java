/*
 * Shows a list of order items, each row pairing a tip text with an item text, using one row type
 * and holder-based view reuse. setItems swaps in a copy of the given list and refreshes the list
 * view.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.bean.OrderItem;

import java.util.ArrayList;

public class OrderItemAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private ArrayList<OrderItem> items;

	public OrderItemAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = new ArrayList<OrderItem>();
	}

	private View createView() {
		View view = inflater.inflate(R.layout.item_order, null);
		OrderItemViewHolder holder = new OrderItemViewHolder(this);
		holder.tipView = (TextView) view.findViewById(R.id.item_tip);
		holder.itemView = (TextView) view.findViewById(R.id.item);
		view.setTag(holder);
		return view;
	}

	private void bindView(View view, final int position) {
		OrderItemViewHolder holder = (OrderItemViewHolder) view.getTag();

		OrderItem order = items.get(position);
		holder.tipView.setText(order.item_tip);
		holder.itemView.setText(order.item);
	}

	public void setItems(ArrayList<OrderItem> items) {
		// The old list is the adapter's own copy, so clearing it touches no caller data.
		if (this.items != null) {
			this.items.clear();
		}
		synchronized (this.items) {
			// A null argument makes the ArrayList constructor throw, so callers must pass a list,
			// an empty one if there are no items.
			this.items = new ArrayList<OrderItem>(items);
		}
		notifyDataSetChanged();
	}

    @Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A single row type lets any recycled view be rebound to any position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView();
		}
		bindView(convertView, position);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

}
