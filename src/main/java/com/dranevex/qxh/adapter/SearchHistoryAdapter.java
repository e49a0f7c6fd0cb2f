/*
 * Shows past search keywords, newest first, and saves them back to UserStore. The constructor
 * loads the stored list and mirrors it in a set for quick lookups. addKeyword moves a repeated
 * keyword to the front or inserts a new one there, then saves at most the first ten and refreshes
 * the list.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.util.UserStore;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchHistoryAdapter extends BaseAdapter {

  private Context context;

  private List<String> history;
  private Set<String> historySet;

  public SearchHistoryAdapter(Context context) {
    this.context = context;
    // addKeyword changes the list UserStore returns in place, so that list must support add and
    // remove.
    this.history = UserStore.getSearchHistory();
    this.historySet = new HashSet<String>();
    for (String k : history)
      this.historySet.add(k);
  }

  public void addKeyword(String keyword) {
    if (keyword == null || keyword.length() == 0)
      return;

    // A known keyword is removed from its old place so it appears only once. For example, history
    // [b, a] with keyword a becomes [a, b].
    if (this.historySet.contains(keyword))
      this.history.remove(keyword);
    else
      this.historySet.add(keyword);

    this.history.add(0, keyword);
    // Only the first ten are saved; the in-memory list and set are not trimmed, so more than ten
    // can still show.
    int size = Math.min(10, this.history.size());
    UserStore.saveSearchHistory(this.history.subList(0, size));
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return this.history.size();
  }

  @Override
  public Object getItem(int position) {
    return this.history.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(this.context).inflate(
          R.layout.item_word, null);
      WordHolder holder = new WordHolder(this);
      holder.text = (TextView) convertView.findViewById(R.id.item);
      convertView.setTag(holder);
    }

    WordHolder holder = (WordHolder) convertView.getTag();
    holder.text.setText((String) getItem(position));
    return convertView;
  }

}
