/*
 * Shows a replaceable list of strings as plain text rows, one text view per row. setData swaps in
 * a copy of the given list and notifies the list. getView inflates a row once through newView and
 * keeps its text view in an OptionHolder tag, and bindView sets the text for each position. The
 * selected position is stored and triggers a refresh, but rows do not read it when binding.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranevex.qxh.R;

import java.util.ArrayList;

public class OptionAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<String> items;
	// use -1 as the default selectedPosition so we can differentiate. if
	// selectedPosition is -1,
	// it means user didn't select anything. otherwise the value is valid
	private int selectedPosition = -1;

	public OptionAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = new ArrayList<String>();

	}

	private View newView() {
		View convertView = inflater.inflate(R.layout.item_spinner, null);
		OptionHolder holder = new OptionHolder(this);
		holder.text = (TextView) convertView.findViewById(R.id.list_item);
		convertView.setTag(holder);
		return convertView;
	}

	private void bindView(View convertView, int position) {
		OptionHolder holder = (OptionHolder) convertView.getTag();
		String val = items.get(position);
		holder.text.setText(val);
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public void setData(ArrayList<String> items) {
		if (this.items != null) {
			this.items.clear();
		}
		synchronized (this.items) {
			// The list is copied, so the caller's later changes to it do not reach the adapter.
			this.items = new ArrayList<String>(items);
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newView();
		}
		bindView(convertView, position);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

}
