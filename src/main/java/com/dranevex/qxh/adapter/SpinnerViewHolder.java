/*
 * Caches the single text view of a spinner row, and its adapter.
 */
package com.dranevex.qxh.adapter;

import android.widget.TextView;

class SpinnerViewHolder {
 TextView textView ;
 final SpinnerAdapter adapter;
 SpinnerViewHolder( SpinnerAdapter adapter )
 {
  this .adapter = adapter;
 }
}
