/*
 * The decoding side calls these to update the overlay without holding the view itself; the
 * implementation decides how bitmaps and points are drawn.
 */
package com.dranevex.scan;

import android.graphics.Bitmap;

import com.google.zxing.ResultPoint;

/**
 * The scanner overlay as seen by the scanning screen: it redraws the frame, shows the decoded
 * frame and collects points the decoder reports while looking for a code.
 */
public interface ViewfinderCallback {
    void drawViewfinder();

    void drawResultBitmap(Bitmap barcode);

    void addPossibleResultPoint(ResultPoint point);
}
