/*
 * Adapts a list of answer strings into rows, each showing the text and a checkbox image that is
 * checked only for the row at the selected position. The constructor copies the given choices.
 * getView inflates a row once and stores its views in an AnswerChoiceHolder tag, and bindView
 * refreshes that reused row for each position.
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
import java.util.List;

public class AnswerChoiceAdapter extends BaseAdapter implements PositionSelectable {

	private Context context;
	private LayoutInflater inflater;
	private List<String> items;
	/**
	 * -1 matches no row, so no checkbox is checked. setSelectedPosition does not call
	 * notifyDataSetChanged, so rows already on screen keep their old image until the list redraws.
	 */
	private int selectedPosition = -1;

	public AnswerChoiceAdapter(Context context, List<String> choices) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The choices are copied, so later changes to the caller's list do not reach the adapter.
		// Null or empty input gives an empty list instead of a null field.
		if (choices != null && choices.size() > 0) {
			this.items = new ArrayList<String>(choices);
		} else {
			this.items = new ArrayList<String>();
		}
	}

	private void bindView(View convertView, int position) {
		AnswerChoiceHolder holder = (AnswerChoiceHolder) convertView.getTag();
		if (position == selectedPosition) {
			holder.check.setImageResource(R.drawable.checkbox_checked);
		} else {
			holder.check.setImageResource(R.drawable.checkbox_normal);
		}

		String val = (String) getItem(position);
		holder.text.setText(val);
	}

	@Override
	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return items.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only for a new row; recycled rows skip this and reuse the holder stored as
			// the tag.
			convertView = inflater.inflate(R.layout.item_answer, null);
			AnswerChoiceHolder holder = new AnswerChoiceHolder(this);
			holder.text = (TextView) convertView.findViewById(R.id.desc);
			holder.check = (ImageView) convertView.findViewById(R.id.select);
			convertView.setTag(holder);
		}

		bindView(convertView, position);
		return convertView;

	}

}
