/*
 * Every API class goes through this helper: it takes baseParams or authorizedParams, adds its
 * fields, and calls sendRequest or sendRequestWithTimeout, both of which reach send. send drops
 * null values, sorts the parameters, wraps the callback in an adapter, builds a JsonFormRequest
 * and queues it. init must run first, because the queue, image loader and cache are static fields
 * set only there. Headers are not set on the requests; they come from getHeaders through the HTTP
 * stacks.
 */
package com.dranevex.qxh.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.util.BitmapCache;
import com.dranevex.qxh.util.DensityUtils;
import com.dranevex.qxh.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the common parameters and headers and sends JSON requests through the shared Volley
 * queue. GET parameters go into the query string sorted by name, so the same parameters always
 * give the same URL and cache entry; POST parameters are sent form-urlencoded in UTF-8.
 */
public class RequestHelper {
    /**
     * This is null until init, and send needs it to be set.
     */
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;
    private static BitmapCache bitmapCache;

    /**
     * Called once by QxhApplication.onCreate with the queue and image loader it created.
     */
    public static void init(RequestQueue queue, ImageLoader loader, BitmapCache cache) {
        requestQueue = queue;
        imageLoader = loader;
        bitmapCache = cache;
    }

    static ImageLoader getImageLoader() {
        return imageLoader;
    }

    static BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    /**
     * Parameters every request carries, also before login.
     */
    public static Map<String, String> baseParams() {
        // A fresh map is built on each call, so callers can add to it without affecting other
        // requests.
        Map<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("density", DensityUtils.getDensityBucket());
        // net_type is left out while the network type is unknown.
        if (AppConfig.networkType != null) {
            params.put("net_type", AppConfig.networkType);
        }
        return params;
    }

    /**
     * The base parameters plus user_id and user_token of the logged-in user. When nobody is logged
     * in this is the base set.
     */
    public static Map<String, String> authorizedParams() {
        Map<String, String> params = baseParams();
        if (QxhApplication.isUserLoggedIn()) {
            User user = QxhApplication.getCurrentUser();
            params.put("user_id", String.valueOf(user.user_id));
            // A null token is not sent, because send drops null values.
            params.put("user_token", user.user_token);
        }
        return params;
    }

    /**
     * Puts name/value pairs: putParams(params, "a", "1", "b", "2").
     */
    public static void putParams(Map<String, String> params, String... keyValues) {
        // Pairs are read two at a time, and an odd last key has no value and is skipped:
        // ("a","1","b") puts only a=1. A repeated key keeps its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
    }

    /**
     * Headers added to every request by QxhHurlStack and QxhHttpClientStack: the User-Agent and,
     * when logged in, the session cookie. A new map is returned on every call.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (QxhApplication.userAgent != null) {
            headers.put("User-Agent", QxhApplication.userAgent);
        }
        if (QxhApplication.isUserLoggedIn()) {
            // For authorized calls the token goes both here and in the user_token parameter.
            headers.put("Cookie", "SESS=" + QxhApplication.getCurrentUser().user_token);
        }
        return headers;
    }

    /**
     * method is Request.Method.GET (0) or Request.Method.POST (1). Uses AuthRetryPolicy: 2500 ms,
     * one retry, no retry on 401/403.
     */
    public static void sendRequest(int method, String url, Map<String, String> params,
                                   ApiCallback<JSONObject> callback) {
        send(method, url, params, callback, new AuthRetryPolicy());
    }

    /**
     * Like sendRequest with a timeout of timeoutMs and no retry, so a slow payment is never sent
     * twice.
     */
    public static void sendRequestWithTimeout(int method, String url, Map<String, String> params,
                                              ApiCallback<JSONObject> callback, int timeoutMs) {
        send(method, url, params, callback, new AuthRetryPolicy(timeoutMs, 0, 1.0f));
    }

    /**
     * Removes the cached GET response for url and params, so the next request goes to the server.
     */
    public static void clearCache(String url, Map<String, String> params) {
        // Before init there is no queue, so nothing is cleared. The key URL comes from
        // buildGetUrl, which sorts and skips null values just as send does, so it matches the
        // request that send builds from the same params.
        if (requestQueue != null) {
            // Volley's cache key is "<method>:<url>".
            requestQueue.getCache().remove(Request.Method.GET + ":" + buildGetUrl(url, params));
        }
    }

    private static void send(int method, String url, Map<String, String> params,
                             ApiCallback<JSONObject> callback, RetryPolicy retryPolicy) {
        // The TreeMap orders the names, so {user_id=5, platform=android} becomes platform,
        // user_id. Copying into it also leaves the caller's map unchanged.
        Map<String, String> sorted = new TreeMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A parameter without a value is left out.
                if (entry.getKey() != null && entry.getValue() != null) {
                    sorted.put(entry.getKey(), entry.getValue());
                }
            }
        }

        Response.Listener<JSONObject> listener;
        // A DialogResponseListener gets every response in onResponse, which checks the status
        // and calls onSuccess; other callbacks get onSuccess directly.
        if (callback instanceof DialogResponseListener) {
            // The url also serves as the tag under which exceptions from the callback are
            // reported.
            listener = new DialogResponseAdapter((DialogResponseListener) callback, url);
        } else {
            listener = new JsonResponseAdapter(callback, url);
        }
        // Both kinds of callback get their errors through this one adapter.
        ErrorResponseAdapter errorListener = new ErrorResponseAdapter(callback, url);

        JsonFormRequest request;
        if (method == Request.Method.GET) {
            // For a GET the parameters live in the URL and no form map is passed; Volley may
            // answer from its cache under this URL.
            request = new JsonFormRequest(method, buildGetUrl(url, sorted), null, listener, errorListener);
        } else {
            request = new JsonFormRequest(method, url, sorted, listener, errorListener);
            // POST replies are never cached, so every POST reaches the server.
            request.setShouldCache(false);
        }
        request.setRetryPolicy(retryPolicy);
        Logger.logDebug("request " + method + " " + request.getUrl());
        requestQueue.add(request);
    }

    private static String buildGetUrl(String url, Map<String, String> params) {
        // Null or empty params give back the URL unchanged, with no trailing '?'.
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // A URL that already has a query gets '&': base?x=1 plus a=2 becomes base?x=1&a=2.
        sb.append(url.contains("?") ? '&' : '?');
        boolean first = true;
        // Sorting again here matters for clearCache, whose params arrive unsorted.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                // Null names or values are skipped, which matches send.
                continue;
            }
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            // Spaces become '+' and non-ASCII text becomes UTF-8 percent escapes. Every JVM
            // supports UTF-8, so the catch only satisfies the checked exception.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A request whose response body is one JSON object. POST parameters are the form body.
     */
    private static class JsonFormRequest extends Request<JSONObject> {
        /**
         * Null for GET requests.
         */
        private final Map<String, String> params;
        private final Response.Listener<JSONObject> listener;

        JsonFormRequest(int method, String url, Map<String, String> params,
                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.params = params;
            this.listener = listener;
        }

        @Override
        protected Map<String, String> getParams() {
            // Volley form-encodes this map as the POST body; null gives an empty body.
            return params;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header, or UTF-8 when the header names
                // none.
                String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                // parseCacheHeaders builds the cache entry from the response headers, so the
                // server's caching headers decide whether a later GET is served from the cache.
                return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // Both failures become a ParseError, which goes to the error listener instead of
                // the response listener.
                return Response.error(new ParseError(e));
            } catch (JSONException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // Each parsed reply goes to the adapter that send chose.
            listener.onResponse(response);
        }
    }

    /**
     * Hands the response to DialogResponseListener.onResponse; anything it throws is caught here,
     * as JsonResponseAdapter does for onSuccess.
     */
    private static class DialogResponseAdapter implements Response.Listener<JSONObject> {
        private final DialogResponseListener callback;
        private final String tag;

        DialogResponseAdapter(DialogResponseListener callback, String tag) {
            this.callback = callback;
            this.tag = tag;
        }

        @Override
        public void onResponse(JSONObject response) {
            // Catching here keeps an exception thrown in a screen's handler from escaping into
            // Volley's delivery.
            try {
                callback.onResponse(response);
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Logger.logError(e.getMessage());
                }
                ErrorReporter.report(e, tag);
            }
        }
    }
}
