/*
 * Turns text into a QR bitmap in three steps. ZXing encodes the content into a BitMatrix, each
 * module is copied into an ARGB pixel array, and an optional logo is painted over the centre with
 * a Canvas. Every call builds its own writer and hint map, so nothing is shared between calls.
 */
package com.dranevex.qxh.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws QR codes.
 */
public class QrCodeUtils {

    /**
     * A black-on-white QR code of the content, width x height pixels, with the logo (may be null)
     * drawn in the middle at a fifth of the width. The high error correction keeps it readable
     * under the logo. Returns null if the content cannot be encoded.
     */
    public static Bitmap createQrCode(Bitmap logo, String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone of one module around the code, narrower than ZXing's default.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            Logger.logError("qxh", "qr code: " + e.getMessage());
            return null;
        } catch (IllegalArgumentException e) {
            Logger.logError("qxh", "qr code: " + e.getMessage());
            return null;
        }
        // The array is row-major: pixel (x, y) sits at y * width + x.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // For example, a 500 x 500 code gives a 100 px logo square from (200, 200) to (300,
            // 300). A null source rect scales the whole logo into it.
            int logoSize = width / 5;
            int left = (width - logoSize) / 2;
            int top = (height - logoSize) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        }
        return bitmap;
    }
}
