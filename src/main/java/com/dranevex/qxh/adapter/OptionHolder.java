/*
 * Keeps an option row's text view, set as that row's tag.
 */
package com.dranevex.qxh.adapter;

import android.widget.TextView;

class OptionHolder {
	final OptionAdapter adapter;

	TextView text;

	OptionHolder(OptionAdapter adapter) {
		this.adapter = adapter;
	}
}
