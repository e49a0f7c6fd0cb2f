/*
 * Caches the number and name views of one contact row for reuse.
 */
package com.dranevex.qxh.adapter;

import android.widget.TextView;

class PhoneContactViewHolder
{
    TextView phoneView;
    TextView nameView;
}
