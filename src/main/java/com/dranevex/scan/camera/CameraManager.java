/*
 * Keeps one process-wide manager of the back camera for the scanner. Callers run init, then
 * openDriver with the preview surface, then startPreview, and then call requestPreviewFrame once
 * per frame they want to decode. stopPreview and closeDriver undo these steps. The open camera,
 * the preview flag and the cached framing rect are shared state, and closeDriver resets all three.
 * The screen size sets the scan-frame rectangle, and buildLuminanceSource hands whole frames to
 * ZXing.
 */
package com.dranevex.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.dranevex.qxh.R;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Holds the one back camera of the scanning screen: opens it on the preview surface, runs the
 * preview, hands out single preview frames and knows where the scan frame sits on screen.
 */
public final class CameraManager {

    /**
     * Null until init; get() returns null before then.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Point screenResolution;
    private Rect framingRect;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The display size is only a start value; the overlay may replace it through
        // setScreenResolution.
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Must run before the first get(), e.g. in the scanning screen's onCreate.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            // The application context is kept, because this static field outlives any one screen.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the back camera on the given surface. Throws when there is no back camera or it
     * cannot be opened.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // A second open while the camera is held does nothing, and the surface stays as first set.
        if (camera != null) {
            return;
        }
        // Camera.open() without an id opens the first back-facing camera and returns null when
        // there is none.
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("no back camera");
        }
        camera.setPreviewDisplay(holder);
        // The screen is held upright while the sensor is landscape.
        camera.setDisplayOrientation(90);
        // Continuous focus is requested only when supported; devices that reject the parameters
        // keep working with their default focus.
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            // The camera's default focus is kept.
        }
    }

    public void closeDriver() {
        // The preview flag and the framing rect are reset too, so the next open starts clean and
        // recomputes the rect.
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
            framingRect = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The pending one-shot callback is cleared first, so no frame is delivered after the
            // preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The callback gets the next preview frame once. Nothing happens while the preview is off.
     */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        // Each call yields at most one frame, so callers ask again after each decode.
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    /**
     * The screen area of the scan frame with the title tip band above it, centred on screen; null
     * until the camera is open. The frame is 496/720 of the screen width wide.
     */
    public Rect getFramingRect() {
        if (camera == null) {
            return null;
        }
        if (framingRect == null) {
            // Multiplying before dividing keeps integer precision. Example: a 1080×1920 screen
            // with a 60 px tip band gives side 744, left 168 and top 558, i.e. rect (168, 558,
            // 912, 1362).
            int side = screenResolution.x * 496 / 720;
            int tipHeight = context.getResources().getDimensionPixelSize(R.dimen.aa_scan_title_tip_height);
            int left = (screenResolution.x - side) / 2;
            // Clamped to 0 so a short screen puts the frame at the top rather than above it.
            int top = Math.max(0, (screenResolution.y - side - tipHeight) / 2);
            framingRect = new Rect(left, top, left + side, top + tipHeight + side);
        }
        return framingRect;
    }

    /**
     * Set by the overlay view to its own size, which the framing rect then follows.
     */
    public void setScreenResolution(Point resolution) {
        // The cached rect is dropped only when the size really changes.
        if (resolution != null && !resolution.equals(screenResolution)) {
            screenResolution = resolution;
            framingRect = null;
        }
    }

    /**
     * The whole preview frame (NV21) as ZXing luminance data.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // The crop is the whole frame, and the last argument false means no horizontal mirroring.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
