/*
 * Keeps one single-choice row's name text and icon views, set as that row's tag.
 */
package com.dranevex.qxh.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class BankTypeHolder {
	final BankTypeAdapter adapter;

	TextView name;
	ImageView icon;

	BankTypeHolder(BankTypeAdapter adapter) {
		this.adapter = adapter;
	}
}
