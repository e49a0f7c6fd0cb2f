/*
 * Shows repayment records as rows of amount, date and state text, loaded page by page. setRecords
 * replaces the list with a copy and appendRecords adds to it, and both ignore null or empty input.
 * getView builds each row once with a RepayRecordHolder tag, and bindView formats the record into
 * it. Binding the last row calls the LoadMoreListener, so the caller can fetch and append more.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.bean.RepayRecord;
import com.dranevex.qxh.util.MoneyFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * RepayRecordAdapter displays a list of repay records.
 */
public class RepayRecordAdapter extends BaseAdapter {

  private Context context;
  private List<RepayRecord> records;
  private LoadMoreListener loadMoreListener;
  /**
   * SimpleDateFormat is not thread-safe, and this one static instance is shared by every adapter,
   * so format calls must stay on one thread.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat(
      "yyyy-MM-dd");

  public RepayRecordAdapter(Context context) {
    this.context = context;
    this.records = new ArrayList<RepayRecord>();
  }

  private void bindView(RepayRecordHolder holder, int position) {
    RepayRecord record = this.records.get(position);
    // The amount text is the yuan sign followed by MoneyFormat's output.
    holder.amount.setText("￥" + MoneyFormat.formatMoney(record.amount));
    // repay_time is read as epoch milliseconds, since Date(long) takes milliseconds. It prints as
    // year-month-day in the default time zone.
    Date date = new Date(record.repay_time);
    holder.date.setText(dateFormat.format(date));
    holder.state.setText(record.state_desc);
  }

  public void setLoadMoreListener(LoadMoreListener listener) {
    this.loadMoreListener = listener;
  }

  public void setRecords(List<RepayRecord> records) {
    // Empty input leaves the current records in place, so this cannot clear the list.
    if (records == null || records.size() == 0)
      return;

    // Copies the list, so the caller's later changes to it do not reach the adapter.
    this.records = new ArrayList<RepayRecord>(records);
    notifyDataSetChanged();
  }

  public void appendRecords(List<RepayRecord> records) {
    if (records == null || records.size() == 0)
      return;

    this.records.addAll(records);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return this.records.size();
  }

  @Override
  public Object getItem(int position) {
    return this.records.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(this.context).inflate(
          R.layout.item_repay_record, null);
      RepayRecordHolder holder = new RepayRecordHolder(this);
      holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
      holder.date = (TextView) convertView.findViewById(R.id.tv_date);
      holder.state = (TextView) convertView.findViewById(R.id.tv_state);
      convertView.setTag(holder);
    }

    RepayRecordHolder holder = (RepayRecordHolder) convertView.getTag();
    bindView(holder, position);
    // This fires each time the last row is bound, so the listener can be called again before new
    // data arrives.
    if (position == getCount() - 1 && loadMoreListener != null) {
      loadMoreListener.onLoadMore();
    }

    return convertView;
  }
}
