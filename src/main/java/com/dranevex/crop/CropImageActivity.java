package com.dranevex.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dranevex.qxh.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the picture given as data; done writes the largest centred part with the requested
 * aspect (the whole picture without one) as a JPEG to the output Uri and returns RESULT_OK with
 * that Uri. Cancel returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    private static final int MAX_DECODE_SIZE = 2048;

    private ImageView crop_image;
    private Bitmap bitmap;
    private Uri outputUri;
    private int aspectX;
    private int aspectY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        crop_image = (ImageView) findViewById(R.id.crop_image);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        Intent intent = getIntent();
        outputUri = (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        aspectX = intent.getIntExtra(CropRequest.EXTRA_ASPECT_X, 0);
        aspectY = intent.getIntExtra(CropRequest.EXTRA_ASPECT_Y, 0);
        bitmap = loadBitmap(intent.getData());
        if (bitmap == null || outputUri == null) {
            Toast.makeText(this, "无法读取照片", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        crop_image.setImageBitmap(bitmap);
    }

    private Bitmap loadBitmap(Uri source) {
        if (source == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream is = getContentResolver().openInputStream(source);
            BitmapFactory.decodeStream(is, null, bounds);
            is.close();
            int sampleSize = 1;
            while (bounds.outWidth / sampleSize > MAX_DECODE_SIZE || bounds.outHeight / sampleSize > MAX_DECODE_SIZE) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            is = getContentResolver().openInputStream(source);
            Bitmap result = BitmapFactory.decodeStream(is, null, options);
            is.close();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap cropCentre(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX <= 0 || aspectY <= 0) {
            return source;
        }
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        if (cropWidth <= 0 || cropHeight <= 0) {
            return source;
        }
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    private void saveAndReturn() {
        try {
            Bitmap cropped = cropCentre(bitmap);
            OutputStream os;
            if ("file".equals(outputUri.getScheme())) {
                os = new FileOutputStream(outputUri.getPath());
            } else {
                os = getContentResolver().openOutputStream(outputUri);
            }
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
            Intent result = new Intent();
            result.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                saveAndReturn();
                break;
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }
}
