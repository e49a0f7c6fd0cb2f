/*
 * Volley HTTP stack over HurlStack that logs each call and sends a fresh copy of RequestHelper's
 * headers merged with the request's own headers, which overwrite shared ones on the same key since
 * they are applied afterward.
 */
package com.dranevex.qxh.api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.dranevex.qxh.util.Logger;

public class QxhHurlStack extends HurlStack {
    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        Logger.logDebug("QxhHurlStack#performRequest");
        HashMap<String, String> params = new HashMap<>(RequestHelper.getHeaders());
        if(additionalHeaders != null && additionalHeaders.size() > 0){
            params.putAll(additionalHeaders);
        }
        return super.performRequest(request, params);
    }
}
