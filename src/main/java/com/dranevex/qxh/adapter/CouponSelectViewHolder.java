/*
 * Caches a coupon picker row's description text and check icon, so recycled rows skip the view
 * lookups.
 */
package com.dranevex.qxh.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class CouponSelectViewHolder {

    final CouponSelectAdapter adapter;

    TextView descText; // 优惠券/红包描述
    ImageView selectIcon; // 选择按钮

    CouponSelectViewHolder(CouponSelectAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
