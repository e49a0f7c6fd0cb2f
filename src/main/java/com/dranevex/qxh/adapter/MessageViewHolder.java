/*
 * Caches the text and date views of one message row, and its owning adapter.
 */
package com.dranevex.qxh.adapter;

import android.widget.TextView;

class MessageViewHolder
{
    TextView messageView;
    TextView timeView;
    final MessageAdapter adapter;

    MessageViewHolder(MessageAdapter adapter)
    {
        this.adapter = adapter;
    }
}
