/*
 * Caches the container, title, network logo, address and distance views of one row, plus the
 * MerchantAdapter that created it.
 */
package com.dranevex.qxh.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

class LogoViewHolder
{
	LinearLayout container;
    TextView titleView;
    NetworkImageView logoView;
    TextView addressView;
    TextView distanceView;
    final MerchantAdapter owner;

    LogoViewHolder(MerchantAdapter owner)
    {
        this.owner = owner;
    }

}
