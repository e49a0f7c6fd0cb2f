/*
 * Stateless static helpers for screens: visibility and height tweaks for views, masking and
 * highlighting of text, network and order-type lookups, and intents for calls, SMS, the camera and
 * cropping. Photos reach a file through takePhoto or saveBitmapToFile. uploadFile then sends that
 * file on its own thread through postFile, a hand-built multipart POST, and readAll collects the
 * reply bytes. The reply or error is posted back through a Handler, so callbacks run on that
 * handler's thread. The only shared state read is QxhApplication's static fields.
 */
package com.dranevex.qxh.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.aa.AAOrderDetailActivity;
import com.dranevex.qxh.activity.order.OrderDetailActivity;
import com.dranevex.qxh.activity.order.RefundOrderDetailActivity;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.RequestHelper;
import com.dranevex.qxh.bean.SharePromotion;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helpers of the screens: views, texts, photos, upload and sharing by SMS.
 */
public class AppUtils {

    /**
     * Null entries are skipped, so callers can pass views that may not be inflated.
     */
    public static void setViewsVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * text with the first occurrence of part in color; unchanged when part does not occur.
     */
    public static Spannable highlightText(String text, String part, int color) {
        SpannableString spannable = new SpannableString(text);
        // A null or empty part gives -1, so no span is set. For example, text "Pay 100 now" and
        // part "100" give start 4 and a span over 4..7.
        int start = TextUtils.isEmpty(part) ? -1 : text.indexOf(part);
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * "13812345678" gives "138****5678"; shorter numbers stay as they are.
     */
    public static String maskPhoneNumber(String phone) {
        if (phone == null) {
            return "";
        }
        // Numbers longer than 11 also keep only the first three and last four characters. For
        // example, 12 characters lose their middle five behind the four stars.
        if (phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * "zhangsan@example.com" gives "zh****@example.com".
     */
    public static String maskEmail(String email) {
        if (email == null) {
            return "";
        }
        int at = email.indexOf('@');
        // No '@', or '@' as the first character, leaves the address unchanged.
        if (at <= 0) {
            return email;
        }
        String name = email.substring(0, at);
        String shown = name.length() > 2 ? name.substring(0, 2) : name.substring(0, 1);
        return shown + "****" + email.substring(at);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only the active network counts, so a connected Wi-Fi that is not the active network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Random letters and digits, e.g. for file names.
     */
    public static String generateRandomId() {
        // A UUID string has 36 characters including four hyphens, so this leaves 32 hexadecimal
        // characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Detail screen of an order type: 1 and 2 AA, 3 refund, others a payment.
     */
    public static Class<?> getOrderDetailActivityClass(int type) {
        // Every other value, including 0 and negatives, falls through to the payment detail
        // screen.
        if (type == 1 || type == 2) {
            return AAOrderDetailActivity.class;
        } else if (type == 3) {
            return RefundOrderDetailActivity.class;
        }
        return OrderDetailActivity.class;
    }

    /**
     * Pages opened in the app's web views learn from the user agent that they run in the app.
     */
    public static void appendUserAgent(WebView webView) {
        String appAgent = QxhApplication.userAgent;
        if (TextUtils.isEmpty(appAgent)) {
            return;
        }
        WebSettings settings = webView.getSettings();
        String agent = settings.getUserAgentString();
        // The contains check makes repeated calls on the same WebView append the app agent only
        // once.
        if (agent == null || !agent.contains(appAgent)) {
            settings.setUserAgentString(agent == null ? appAgent : agent + " " + appAgent);
        }
    }

    /**
     * Gives a list inside a scroll view the height of all its rows.
     */
    public static void fitListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Rows are measured against the list's current width, so text wraps as it will inside the
        // list.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for every row, so the cost
            // grows with the row count.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Without layout params there is nothing to set, so the list keeps its height.
        if (params == null) {
            return;
        }
        // Dividers sit only between rows. For example, 3 rows of 100 px, divider 2 and padding 10
        // + 10 give 300 + 4 + 20 = 324.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }

    /**
     * Shows the service phone number; a tap offers to call it.
     */
    public static void setServicePhoneText(TextView textView, final Context context) {
        textView.setText(context.getString(R.string.service_phone));
        // ORs the underline flag into the existing flags, so other paint flags stay set.
        textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showCallServiceDialog(context);
            }
        });
    }

    /**
     * Remembers whether this device is registered for push messages.
     */
    public static void saveBindFlag(Context context, boolean bound) {
        // apply writes the preference in the background, while the in-memory value changes at
        // once.
        context.getSharedPreferences("qxh_push", Context.MODE_PRIVATE).edit().putBoolean("bind_flag", bound).apply();
    }

    /**
     * Opens the SMS app with the invitation text; promotion may be null.
     */
    public static void shareToSms(Activity activity, SharePromotion promotion) {
        String text = WeChatShareUtils.inviteDescription(activity, promotion) + " " + WeChatShareUtils.inviteUrl(promotion);
        // smsto: with no number opens the compose screen, where the user picks the recipient;
        // sms_body fills the message.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "无法发送短信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the camera for a photo written to a new file, type 1 the back camera, 2 the front
     * one. The result comes to onActivityResult under requestCode. Returns the file, or null
     * when the camera cannot be opened. The activity (a BaseActivity) asks for CAMERA first when
     * it is not granted yet, and opens the camera once it is.
     */
    public static File takePhoto(Activity activity, int requestCode, int type) {
        try {
            // getExternalFilesDir gives null when external storage is unavailable; the app's cache
            // folder is used then.
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(activity.getCacheDir(), "photos");
            }
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File file = new File(dir, "photo_" + generateRandomId() + ".jpg");
            // getUriForFile throws when that provider does not cover the folder. The catch below
            // turns this into a null return.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The camera app writes through the content URI, so it needs these grants to reach the
            // file.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (type == 2) {
                // Camera apps read one of these to start with the front camera.
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            }
            ((BaseActivity) activity).startWithPermission(intent, requestCode, Manifest.permission.CAMERA);
            return file;
        } catch (Exception e) {
            Logger.logError("camera not opened: " + e.getMessage());
            return null;
        }
    }

    /**
     * Opens the crop screen on a square of the picture; the result comes with request code
     * 6709 and names the cropped file.
     */
    public static void cropImage(Uri source, int size, Activity activity) {
        // A random name in the cache folder keeps each crop from overwriting an earlier one.
        Uri output = Uri.fromFile(new File(activity.getCacheDir(), "crop_" + generateRandomId() + ".jpg"));
        new Crop(source).output(output).withAspect(size, size).start(activity);
    }

    /**
     * Writes the bitmap as a JPEG into the cache folder; null when that fails.
     */
    public static File saveBitmapToFile(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Needs QxhApplication.instance to be set before the first call.
        File file = new File(QxhApplication.instance.getCacheDir(), "img_" + generateRandomId() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            Logger.logError("bitmap not saved: " + e.getMessage());
            return null;
        } finally {
            // The stream is closed on every path, including the early null return after a failed
            // compress.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Sends the file as multipart "file" to url together with the request parameters of the
     * user, on a background thread. The reply (JSON with file_url) comes back through handler
     * (the main thread when null): a DialogResponseListener gets it in onResponse, other callbacks
     * in onSuccess; failures go to onError.
     */
    public static void uploadFile(final String url, final File file, Handler handler,
            final ApiCallback<JSONObject> callback) {
        // With no handler given, results are posted to the main thread.
        final Handler poster = handler != null ? handler : new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                VolleyError error = null;
                // A VolleyError thrown by postFile keeps its status and body. Any other exception
                // is wrapped, so onError always receives a VolleyError.
                try {
                    response = postFile(url, file);
                } catch (VolleyError e) {
                    error = e;
                } catch (Exception e) {
                    error = new VolleyError(e);
                }
                final JSONObject result = response;
                final VolleyError failure = error;
                // Posting moves the callback off the worker thread onto the handler's thread.
                poster.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback still uploads the file; the reply is just dropped.
                        if (callback == null) {
                            return;
                        }
                        if (failure != null) {
                            callback.onError(failure);
                        } else if (callback instanceof DialogResponseListener) {
                            ((DialogResponseListener) callback).onResponse(result);
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static JSONObject postFile(String url, File file) throws IOException, VolleyError {
        // The random suffix makes it unlikely that the boundary text appears inside the file
        // bytes.
        String boundary = "----qxh" + generateRandomId();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // The same headers as other API requests go first. The Content-Type set after them
            // replaces any value among them.
            for (Map.Entry<String, String> header : RequestHelper.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            for (Map.Entry<String, String> param : RequestHelper.authorizedParams().entrySet()) {
                // Parameters with null values are left out of the body rather than sent empty.
                if (param.getValue() == null) {
                    continue;
                }
                // Each text part is a boundary line, a Content-Disposition line, a blank line, the
                // value and CRLF.
                out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
                out.write(("Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
                out.write(param.getValue().getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n")
                    .getBytes("UTF-8"));
            // The part is always labelled image/jpeg, whatever the file holds.
            out.write("Content-Type: image/jpeg\r\n\r\n".getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            // The CRLF closes the file data; the boundary with trailing "--" ends the whole body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.flush();
            out.close();

            // getResponseCode waits for the reply, within the 30 s connect and 60 s read limits
            // set above.
            int status = connection.getResponseCode();
            // From 400 up the body comes from the error stream, which can be null; readAll then
            // returns an empty array.
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = readAll(body);
            if (status >= 400) {
                Map<String, String> headers = new HashMap<String, String>();
                // The null key holds the status line and is skipped. Only the first value of each
                // header is kept.
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null && header.getValue() != null && !header.getValue().isEmpty()) {
                        headers.put(header.getKey(), header.getValue().get(0));
                    }
                }
                // Wrapping status, body and headers in a NetworkResponse lets onError read what
                // the server sent.
                throw new VolleyError(new NetworkResponse(status, data, headers, false));
            }
            try {
                // Replies below 400 must be a JSON object in UTF-8; anything else becomes a
                // ParseError.
                return new JSONObject(new String(data, "UTF-8"));
            } catch (JSONException e) {
                throw new ParseError(e);
            }
        } finally {
            // The connection is released on every path, including thrown errors.
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null stream yields an empty array rather than an exception.
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
