/*
 * Keeps a search-history row's text view, set as that row's tag.
 */
package com.dranevex.qxh.adapter;

import android.widget.TextView;

class WordHolder {
  final SearchHistoryAdapter adapter;

  TextView text;

  WordHolder(SearchHistoryAdapter adapter) {
    this.adapter = adapter;
  }
}
