/*
 * Caches the five views of one coupon list row; getView fills them once and reuses them whenever
 * CouponListAdapter rebinds that row.
 */
package com.dranevex.qxh.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class CouponViewHolder {

    final CouponListAdapter adapter;
    ImageView image;
    TextView nameText;
    TextView amountText;
    TextView usableTimeText;
    TextView ruleText;

    CouponViewHolder(CouponListAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
