/*
 * Runs a scan loop once the camera permission and the preview surface are both present. Each
 * preview frame is posted to a decode HandlerThread, decoded with ZXing, and answered on the main
 * thread either with the decoded text or with a request for the next frame. Only one frame is in
 * flight at a time, because a new one is requested only after a failed decode or through
 * restartPreviewAndDecode. onResume builds the thread and opens the camera, onPause tears both
 * down, and hasSurface carries across pauses whether the surface still exists.
 */
package com.dranevex.qxh.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dranevex.qxh.R;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.MerchantRequests;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.scan.ViewfinderCallback;
import com.dranevex.scan.camera.CameraManager;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans codes with the back camera. Preview frames are decoded one at a time on a background
 * thread. A merchant code (a link whose query carries "shortCode") starts paying that merchant;
 * any other text is shown on BarcodeResultActivity.
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        Handler.Callback {

    private static final int REQUEST_CAMERA = 1;

    /**
     * Set only in surfaceCreated and cleared only in surfaceDestroyed. It decides whether onResume
     * can open the camera at once or must wait for the callback.
     */
    private boolean hasSurface;
    private ViewfinderCallback viewfinder;
    /**
     * mainHandler and decodeHandler both dispatch to this class's handleMessage, which tells the
     * two threads' work apart by message.what.
     */
    private Handler mainHandler;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Used only on the decode thread, and reset after every attempt in decode.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any CameraManager.get() call in this class.
        CameraManager.init(getApplication());
        setContentView(R.layout.activity_scan);
        mainHandler = new Handler(this);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Makes byte content inside codes decode as UTF-8 text.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the permission nothing starts. After the dialog, a refusal finishes the screen,
        // and a grant resumes the activity so this check passes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Avoids asking again while the screen is closing, for example right after a refusal
            // has called finish.
            if (!isFinishing()) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
            return;
        }
        // Looked up here, not in onCreate, because subclasses set their own layout after it.
        viewfinder = (ViewfinderCallback) findViewById(R.id.viewfinder_view);
        // A new thread on every resume, because onPause quits the previous one and a quit
        // HandlerThread cannot be started again.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), this);
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // A surface that survived the pause is used directly. Otherwise surfaceCreated opens the
        // camera when the surface arrives.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops queued results so a late successful decode cannot start a request after the pause.
        mainHandler.removeCallbacksAndMessages(null);
        if (decodeThread != null) {
            // Quitting discards pending decode messages. Nulling decodeHandler makes
            // onPreviewFrame drop any frame that still arrives.
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        CameraManager.get().stopPreview();
        // The camera is released on every pause and reopened by the next resume.
        CameraManager.get().closeDriver();
        // With no surface yet, the callback added in onResume is removed so surfaceCreated cannot
        // open the camera while paused, and the next resume does not add a second one.
        if (!hasSurface) {
            ((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, and it is treated like a
        // refusal.
        if (requestCode == REQUEST_CAMERA
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            showToastRes(R.string.scan_no_camera, Toast.LENGTH_SHORT);
            finish();
        }
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            // Any exception, checked or runtime, is treated as having no usable camera.
            CameraManager.get().openDriver(holder);
        } catch (Exception e) {
            // No camera, or it is in use or not allowed.
            showToastRes(R.string.scan_no_camera, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        CameraManager.get().startPreview();
        // Preview must be running before the first frame request.
        restartPreviewAndDecode();
    }

    /**
     * Clears the overlay and asks the camera for the next frame to decode.
     */
    protected void restartPreviewAndDecode() {
        // Null-checked because it is only assigned in onResume, after the permission check.
        if (viewfinder != null) {
            viewfinder.drawViewfinder();
        }
        // The frame comes back through onPreviewFrame.
        CameraManager.get().requestPreviewFrame(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read per frame and travels with the bytes in arg1 and arg2.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Null after onPause, so a late frame is dropped.
        if (decodeHandler != null) {
            decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
        }
    }

    /**
     * R.id.decode runs on the decode thread; the results come back to the main thread.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (message.what == R.id.decode) {
            // Runs on the decode thread. Only the result text crosses back to the main thread.
            Result result = decode((byte[]) message.obj, message.arg1, message.arg2);
            if (result != null) {
                mainHandler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
            } else {
                mainHandler.sendEmptyMessage(R.id.decode_failed);
            }
        } else if (message.what == R.id.decode_succeeded) {
            handleDecode((String) message.obj);
        } else if (message.what == R.id.decode_failed) {
            // A failed frame immediately asks for the next one, which keeps the loop going.
            CameraManager.get().requestPreviewFrame(this);
        }
        return true;
    }

    private Result decode(byte[] data, int width, int height) {
        // The luminance data alone takes one byte per pixel, so for example a 640×480 frame needs
        // at least 307200 bytes. Shorter buffers count as a failed decode.
        if (data == null || data.length < width * height) {
            return null;
        }
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource(data, width, height)));
            return reader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            return null;
        } catch (RuntimeException e) {
            // Runtime errors from the reader or the luminance source also count as no code, so one
            // bad frame cannot end the loop.
            return null;
        } finally {
            // Runs on every path and clears the state that decodeWithState keeps between calls.
            reader.reset();
        }
    }

    /**
     * Scanning stays stopped until restartPreviewAndDecode is called.
     */
    protected void handleDecode(String text) {
        Uri uri = Uri.parse(text);
        String shortCode = uri.isHierarchical() ? uri.getQueryParameter("shortCode") : null;
        if (TextUtils.isEmpty(shortCode)) {
            Intent intent = new Intent(this, BarcodeResultActivity.class);
            intent.putExtra("result", text);
            startActivity(intent);
            // Plain text ends the scan session; only merchant codes keep the scanner open.
            finish();
            return;
        }
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        MerchantRequests.loadMerchantByShortCode(shortCode, new DialogResponseListener(this, loadingDialog) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                // Any status other than SUCCESS, in any letter case, resumes scanning.
                if (!"SUCCESS".equalsIgnoreCase(response.optString("status"))) {
                    restartPreviewAndDecode();
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // Missing data, or checkNormalUser returning false, resumes scanning instead of
                // paying.
                if (data == null || !checkNormalUser()) {
                    restartPreviewAndDecode();
                    return;
                }
                Merchant merchant = new Gson().fromJson(data.toString(), Merchant.class);
                Bundle extras = new Bundle();
                // The merchant goes both as an argument and in the extras under "merchant", with
                // refer set to "scan". Scanning stays stopped once the pay flow starts.
                extras.putSerializable("merchant", merchant);
                extras.putString("refer", "scan");
                startPayFlow(merchant, ScanActivity.this, extras, "scan", -1);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Network errors resume scanning after the base class has handled them.
                restartPreviewAndDecode();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a second surfaceCreated opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing this makes the next onResume wait for a new surface.
        hasSurface = false;
    }
}
