/*
 * Maps the screen's densityDpi to a bucket suffix: 160 gives "m", 240 gives "hd", 320 gives "xhd",
 * and any other value, such as 480, falls back to "hd".
 */
package com.dranevex.qxh.util;

import com.dranevex.qxh.QxhApplication;

public class DensityUtils {

    public static String getDensityBucket() {
        int dpi = QxhApplication.instance.getResources().getDisplayMetrics().densityDpi;
        String result = null;
        switch (dpi) {
            case 160:
                result = "m";
                break;
            case 240:
                result = "hd";
                break;
            case 320:
                result = "xhd";
                break;
            default:
                result = "hd";
                break;
        }
        return result;
    }

}
