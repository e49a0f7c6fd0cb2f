/*
 * Supplies spinner entries as plain strings, each drawn in blue through a reused holder view.
 * setItems replaces the entries with a copy and refreshes the list.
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

public class SpinnerAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private ArrayList<String> items;

	public SpinnerAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = new ArrayList<String>();
	}

	private View createView() {
		View view = inflater.inflate(R.layout.item_spinner, null);
		SpinnerViewHolder holder = new SpinnerViewHolder(this);
		holder.textView = (TextView) view.findViewById(R.id.list_item);
		view.setTag(holder);
		return view;
	}

	private void bindView(View view, final int position) {
		SpinnerViewHolder holder = (SpinnerViewHolder) view.getTag();

		String word = items.get(position);
		holder.textView.setText(word);
		// The colour is looked up from resources on every bind and applied to each row, recycled
		// or new.
		holder.textView.setTextColor(context.getResources().getColor(
				R.color.blue));
	}

	public void setItems(ArrayList<String> items) {
		if (this.items != null) {
			this.items.clear();
		}
		synchronized (this.items) {
			// Passing null makes the ArrayList constructor throw; an empty list is the way to
			// clear the entries.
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
		// One row type means any recycled row can show any entry.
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
