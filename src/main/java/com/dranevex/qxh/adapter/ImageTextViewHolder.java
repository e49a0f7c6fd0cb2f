/*
 * Holds the image, time and message views of one feedback row, so they can be reused without
 * further lookups.
 */
package com.dranevex.qxh.adapter;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

class ImageTextViewHolder {
    @SuppressWarnings("unused")
    final FeedbackAdapter owner;

    NetworkImageView image;
    TextView timeView;
    TextView messageView;

    ImageTextViewHolder(FeedbackAdapter owner) {
        this.owner = owner;
    }
}
