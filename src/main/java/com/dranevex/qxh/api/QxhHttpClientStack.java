/*
 * Volley HTTP stack backed by an AndroidHttpClient created with the app's user agent. Each request
 * sends RequestHelper's headers merged with the request's own into a new map, leaving the map from
 * getHeaders unchanged. Request-specific values win on duplicate keys because they are added last.
 */
package com.dranevex.qxh.api;

import android.net.http.AndroidHttpClient;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpClientStack;
import com.dranevex.qxh.QxhApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class QxhHttpClientStack extends HttpClientStack {

    public QxhHttpClientStack() {
        super(AndroidHttpClient.newInstance(QxhApplication.userAgent));
    }


    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {

        Map<String, String> map = new HashMap<>(RequestHelper.getHeaders());

        if (additionalHeaders != null && additionalHeaders.size() > 0)
            map.putAll(additionalHeaders);

        return super.performRequest(request, map);
    }
}
