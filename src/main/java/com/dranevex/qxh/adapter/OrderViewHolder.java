/*
 * Holds the views of one order row for both layouts. Pending rows fill notYetAaText and settled
 * rows fill alreadyAaText, leaving the other field null.
 */
package com.dranevex.qxh.adapter;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

class OrderViewHolder {

    final OrderAdapter adapter;
    NetworkImageView merchantImage; // 商家图片
    TextView merchantName; // 商家名字
    TextView childTime; // 消费时间
    TextView childAmount; // 孩子消费的金额
    TextView notYetAaText; // 尚未AA
    TextView alreadyAaText; // 已经AA后的显示

    OrderViewHolder(OrderAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
