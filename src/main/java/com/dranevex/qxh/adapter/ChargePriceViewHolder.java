/*
 * Caches the amount, discounted-price and selection-icon views of one charge row, with the adapter
 * that built it.
 */
package com.dranevex.qxh.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ChargePriceViewHolder
{

    TextView valueView;
    TextView realPriceView;
    ImageView iconView;
    final ChargePriceAdapter adapter;

    ChargePriceViewHolder(ChargePriceAdapter adapter)
    {
        this.adapter = adapter;
    }

}
