/*
 * Two-level image cache for Volley's ImageLoader. Bitmaps sit in an in-memory LRU map and are also
 * written to a file in the app cache directory, named by the MD5 hex of the key. getBitmap checks
 * memory first, then the file, and puts a decoded file hit back into memory. putBitmap fills both
 * levels. buildCacheKey builds keys that combine the size limits with the URL.
 */
package com.dranevex.qxh.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapCache implements ImageLoader.ImageCache {
    /**
     * Capacity is counted in entries, not bytes, because sizeOf is not overridden; the
     * one-argument constructor allows 200 bitmaps.
     */
    private android.support.v4.util.LruCache<String, Bitmap> memoryCache;
    private Context context;

    public BitmapCache(Context ctx) {
        this(ctx, 200);
    }

    public BitmapCache(Context ctx, int ImageCacheCount) {
        memoryCache = new android.support.v4.util.LruCache<String, Bitmap>(ImageCacheCount);
        this.context = ctx;
    }

    public static String buildCacheKey(String url, int maxWidth, int maxHeight) {
        StringBuilder sb = new StringBuilder(url.length() + 12);
        sb.append("#W").append(maxWidth).append("#H").append(maxHeight).append(url);
        return sb.toString();
    }

    @Override
    public Bitmap getBitmap(String s) {
        Bitmap result = memoryCache.get(s);
        if (result == null) {
            // get from cache file
            String fileKey = Md5Utils.md5(s);
            File cacheFile = new File(context.getCacheDir() + "/" + fileKey);
            if (cacheFile.exists()) {
                Logger.logDebug("img load from file# "+s);
                result = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                if (result != null) {
                    memoryCache.put(s, result);
                }
            }
        }
        return result;
    }

    @Override
    public void putBitmap(String s, Bitmap bitmap) {
        memoryCache.put(s, bitmap);
        // save to cache file
        try {
            String fileKey = Md5Utils.md5(s);
            File cacheFile = new File(context.getCacheDir() + "/" + fileKey);
            FileOutputStream fout = new FileOutputStream(cacheFile);
            // The test runs on the whole key, URL included. Every other key is written as JPEG
            // quality 100, which drops transparency.
            if (s.contains("png") || s.contains("PNG")) { // png format, save alpha channel
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            }
            fout.flush();
            fout.close();
            Logger.logDebug("img save to file# "+s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
