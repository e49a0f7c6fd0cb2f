/*
 * Keeps a single-choice row's text view and check image, set as the row's tag.
 */
package com.dranevex.qxh.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class SingleChoiceHolder {
  final SingleChoiceAdapter adapter;

  TextView text;
  ImageView check;

  SingleChoiceHolder(SingleChoiceAdapter adapter) {
    this.adapter = adapter;
  }
}
