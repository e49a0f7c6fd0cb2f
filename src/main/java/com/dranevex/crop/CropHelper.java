package com.dranevex.crop;

import android.content.Intent;
import android.net.Uri;

/**
 * Reads the crop result; the same as CropRequest.getOutput.
 */
public class CropHelper {

    public static Uri getOutputUri(Intent result) {
        return CropRequest.getOutput(result);
    }
}
