/*
 * Shows a replaceable list of strings as single-choice rows, each with a name and an icon that
 * switches between a selected and an unselected image. setItems swaps in a copy of the list and
 * setSelectedPosition marks one row, and both call notifyDataSetChanged so visible rows rebind.
 * getView reuses rows through a BankTypeHolder tag made in newView, and getSelectedItem reads back
 * the item at the marked position.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.qxh.R;

import java.util.ArrayList;

public class BankTypeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<String> items;
	/**
	 * -1 means no selection, and getSelectedItem turns it into null.
	 */
	private int selectedPosition = -1;

	public BankTypeAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = new ArrayList<String>();

	}

	private void bindView(View convertView, int position) {
		BankTypeHolder holder = (BankTypeHolder) convertView.getTag();
		String val = items.get(position);
		holder.name.setText(val);
		if (position == selectedPosition) {
			holder.icon.setImageResource(R.drawable.select_yes);
		} else {
			holder.icon.setImageResource(R.drawable.select_no);
		}
	}

	private View newView() {
		View convertView = inflater.inflate(R.layout.item_single_choise, null);
		BankTypeHolder holder = new BankTypeHolder(this);
		holder.name = (TextView) convertView
				.findViewById(R.id.tv_card_type_name);
		holder.icon = (ImageView) convertView.findViewById(R.id.iv_choice_icon);
		convertView.setTag(holder);
		return convertView;
	}

	public Object getSelectedItem() {
		// Any position other than -1 must be below getCount, because getItem reads the list
		// directly.
		return selectedPosition == -1 ? null : getItem(selectedPosition);
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public void setItems(ArrayList<String> items) {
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

	/**
	 * There is only one view type, so any recycled row can be rebound to any position.
	 */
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
