/*
 * Shows the Volley image result for one banner page in that page's holder. A failed load falls
 * back to the banner_bg drawable, and a response without a bitmap leaves the current image in
 * place.
 */
package com.dranevex.qxh.adapter;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dranevex.qxh.R;

class BannerImageCallback implements ImageLoader.ImageListener {

    final BannerPagerAdapter bannerAdapter;

    final BannerViewHolder holder;

    BannerImageCallback(BannerPagerAdapter bannerAdapter, BannerViewHolder holder) {
        super();
        this.bannerAdapter = bannerAdapter;
        this.holder = holder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        holder.bannerImage.setImageResource(R.drawable.banner_bg);
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        Bitmap bitmap = response.getBitmap();
        // Volley can call onResponse with a null bitmap while the request is still running;
        // skipping that call keeps the previous image until the real bitmap arrives.
        if (bitmap != null) {
            holder.bannerImage.setImageBitmap(bitmap);
        }
    }

}
