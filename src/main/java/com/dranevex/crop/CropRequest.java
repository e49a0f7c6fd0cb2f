package com.dranevex.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts CropImageActivity for a picture: new CropRequest(source).output(file Uri)
 * .withAspect(x, y).start(activity). The result arrives in onActivityResult with request code
 * REQUEST_CROP (6709); getOutput reads the written file's Uri from it.
 */
public class CropRequest {

    public static final int REQUEST_CROP = 6709;

    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";

    private Intent cropIntent;

    public CropRequest(Uri source) {
        cropIntent = new Intent();
        cropIntent.setData(source);
    }

    /**
     * The result is written here as a JPEG; use a file:// Uri, callers read it back with getPath().
     */
    public CropRequest output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    public CropRequest withAspect(int x, int y) {
        cropIntent.putExtra(EXTRA_ASPECT_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    /**
     * Uri of the cropped picture, or null when the result carries none.
     */
    public static Uri getOutput(Intent result) {
        if (result == null) {
            return null;
        }
        return (Uri) result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
