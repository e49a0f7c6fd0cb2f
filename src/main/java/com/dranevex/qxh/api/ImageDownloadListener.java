/*
 * Both callbacks are empty. Pass it to ImageLoader.get to prefetch, since the loader puts the
 * bitmap into its cache whatever the listener does.
 */
package com.dranevex.qxh.api;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Ignores the result of an image request made only to fill the image cache.
 */
public class ImageDownloadListener implements ImageLoader.ImageListener {

    public ImageDownloadListener() {
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
