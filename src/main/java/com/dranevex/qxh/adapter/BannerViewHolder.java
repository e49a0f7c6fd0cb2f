/*
 * Holds a banner page's ImageView, which BannerImageCallback fills once the picture loads.
 */
package com.dranevex.qxh.adapter;

import android.widget.ImageView;

class BannerViewHolder {

    final BannerPagerAdapter adapter;

    ImageView bannerImage;

    BannerViewHolder(BannerPagerAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
