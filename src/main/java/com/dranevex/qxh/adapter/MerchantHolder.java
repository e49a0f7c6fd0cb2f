/*
 * Groups a merchant row's logo, name, address and distance views and its discount container with
 * the owning MerchantAdapter.
 */
package com.dranevex.qxh.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

class MerchantHolder {
	final MerchantAdapter adapter;
	NetworkImageView logo;
	TextView name;
	TextView address;
	TextView distance;
	LinearLayout discounts;

	MerchantHolder(MerchantAdapter adapter) {
		this.adapter = adapter;
	}
}
