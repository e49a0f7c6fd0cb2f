package com.dranevex.qxh.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the five child views of one coupon row, set once at inflate.
 */
class CouponViewHolder {

    final CouponAdapter2 adapter;
    ImageView image;
    TextView nameText;
    TextView amountText;
    TextView usableTimeText;
    TextView ruleText;

    CouponViewHolder(CouponAdapter2 adapter) {
        super();
        this.adapter = adapter;
    }
}
