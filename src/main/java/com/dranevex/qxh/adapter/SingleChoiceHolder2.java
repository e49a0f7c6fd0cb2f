package com.dranevex.qxh.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches an answer row's text and check views for reuse.
 */
class SingleChoiceHolder2 {
  final SingleChoiceAdapter2 adapter;

  TextView text;
  ImageView check;

  SingleChoiceHolder2(SingleChoiceAdapter2 adapter) {
    this.adapter = adapter;
  }
}
