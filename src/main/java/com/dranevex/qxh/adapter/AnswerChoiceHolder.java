/*
 * Holds one answer row's text and checkbox views, stored as that row's tag for reuse.
 */
package com.dranevex.qxh.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class AnswerChoiceHolder {
  final AnswerChoiceAdapter adapter;

  TextView text;
  ImageView check;

  AnswerChoiceHolder(AnswerChoiceAdapter adapter) {
    this.adapter = adapter;
  }
}
