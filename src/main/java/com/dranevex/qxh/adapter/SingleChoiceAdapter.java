/*
 * Shows a replaceable list of strings with a check image beside each row whose text matches the
 * selected value, ignoring case. setSelectedItem stores that value and records the index of the
 * first matching item. setItems swaps in a copy of the list and notifies. newView builds each row
 * once with a SingleChoiceHolder tag, and bindView compares each row's text to the stored value.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.qxh.R;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceAdapter extends BaseAdapter {

  private Context context;
  private LayoutInflater inflater;
  private ArrayList<String> items;
  // use -1 as the default selectedPosition so we can differentiate. if
  // selectedPosition is -1, it means user didn't select anything. otherwise the
  // value is valid

  private int selectedPosition = -1;

  /**
   * Compared ignoring case in bindView, so several rows can show the check if several items match.
   */
  private String selectedValue;

  public SingleChoiceAdapter(Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    items = new ArrayList<String>();

  }

  private void bindView(View convertView, int position) {
    SingleChoiceHolder holder = (SingleChoiceHolder) convertView.getTag();
    String val = items.get(position);
    holder.text.setText(val);
    // equalsIgnoreCase returns false for a null selectedValue, so no row is checked before a value
    // is set.
    if (val.equalsIgnoreCase(selectedValue)) {
      holder.check.setVisibility(View.VISIBLE);
    } else {
      holder.check.setVisibility(View.GONE);
    }
  }

  private View newView() {
    View convertView = this.inflater.inflate(R.layout.item_school, null);
    SingleChoiceHolder holder = new SingleChoiceHolder(this);
    holder.text = (TextView) convertView.findViewById(R.id.list_item);
    holder.check = (ImageView) convertView.findViewById(R.id.iv_img);
    convertView.setTag(holder);
    return convertView;
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  /**
   * The value is stored before the search, so call this after setItems for selectedPosition to
   * find an index. A null or empty value, or no match, leaves selectedPosition at its earlier
   * value. There is no notify here, so visible rows keep their old check until redrawn.
   */
  public void setSelectedItem(String value) {
    selectedValue = value;
    if (!TextUtils.isEmpty(value)) {
      for (int i = 0; i < items.size(); i++) {
        if (items.get(i).equalsIgnoreCase(value)) {
          selectedPosition = i;
          break;
        }
      }
    }
  }

  public void setItems(List<String> items) {
    if (this.items != null) {
      this.items.clear();
    }
    synchronized (this.items) {
      // Copies the list, so the caller's later changes to it do not reach the adapter.
      this.items = new ArrayList<String>(items);
      notifyDataSetChanged();
    }
  }

  @Override
  public int getCount() {
    return this.items == null ? 0 : this.items.size();
  }

  @Override
  public Object getItem(int position) {
    return this.items.get(position);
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
