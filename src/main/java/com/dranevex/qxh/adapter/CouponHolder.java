/*
 * Groups one row's label text and icon image views together with the owning CouponAdapter.
 */
package com.dranevex.qxh.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class CouponHolder {
  final CouponAdapter adapter;
  TextView label;
  ImageView icon;

  CouponHolder(CouponAdapter adapter) {
    this.adapter = adapter;
  }
}
