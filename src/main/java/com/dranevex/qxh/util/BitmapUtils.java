package com.dranevex.qxh.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Doubles the sample size while both sides exceed twice the request, so the decoded image
     * stays above the request on both sides. For example, 4000x3000 with a request of 800 gives 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;

        Logger.logDebug("压缩比 原来的 h " + height + " w" + width);
        int inSampleSize = 1;

        while (height > (reqHeight * 2) && width > (reqWidth * 2)) {
            inSampleSize *= 2;
            height /= 2;
            width /= 2;
        }

        return inSampleSize;
    }

    /**
     * Returns 90, 180 or 270. Any other orientation, and any read failure, gives 0.
     */
    public static int readRotationDegrees(String imgPath) {
        int result = 0;
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            int attr = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (attr) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    result = 0;
                default:
                    result = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The input bitmap is not recycled; filter=true smooths the rotated pixels.
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Re-encodes as JPEG, dropping quality by 10, until the size in whole KB is at most maxKb or
     * quality 0 has been tried. Integer division means 1500 bytes count as 1 KB. The first loop
     * pass re-encodes at 100 before lowering it.
     */
    public static Bitmap compressToMaxSize(Bitmap image, int maxKb) {
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        while(baos.toByteArray().length / 1024 > maxKb && quality >= 0) {
            // 循环判断如果压缩后图片是否大于maxKb
            // 每次都减少10
            baos.reset();
            // 重置baos即清空baos，保证压缩多次
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // 这里压缩quality%，把压缩后的数据存放到baos中
            quality -= 10;
            Logger.logDebug("压缩10%");
            // 使用新的压缩比
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        // 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Order matters: subsample, scale, re-encode as JPEG at quality 80, then rotate using the
     * file's EXIF, because the decoded bitmap carries no orientation.
     */
    public static Bitmap loadScaledBitmap(String imgPath, int maxSize) {
        // resize first, then rotate; re-encoding drops the EXIF info
        // get the size of bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);

        // set sample size based on current size
        Logger.logDebug("压缩比： max size"+maxSize);
        // A coarse power-of-two subsample keeps memory low before the exact scaling.
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, maxSize, maxSize);
        Logger.logDebug("压缩比： "+options.inSampleSize);

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);

        // scale match max size
        int longSideSize = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
        double scale = maxSize * 1.0 / longSideSize;
        int decW = (int)(scale * options.outWidth);
        int decH = (int)(scale * options.outHeight);

        Bitmap imgRaw = Bitmap.createScaledBitmap(bitmap, decW, decH, true);
        Logger.logDebug("压缩比： w "+decW);
        Logger.logDebug("压缩比： h "+decH);
        // raw bitmap to bytes
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        imgRaw.compress(Bitmap.CompressFormat.JPEG, 80, baos);

        // bytes to bitmap
        Bitmap newBm = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));

        // resize done, exif info lost
        // rotate if needed

        int rotateDegrees = BitmapUtils.readRotationDegrees(imgPath);
        if (rotateDegrees > 0) {
            newBm = BitmapUtils.rotateBitmap(rotateDegrees, newBm);
        }
        return newBm;
    }
}
