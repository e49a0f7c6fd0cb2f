/*
 * Adapts a Volley JSON success listener to an ApiCallback: the parsed JSONObject goes to
 * callback.onSuccess. Any exception thrown by that callback is caught, logged and passed to
 * ErrorReporter with the stored tag, so it does not escape into Volley's delivery.
 */
package com.dranevex.qxh.api;

import com.android.volley.Response;
import com.dranevex.qxh.util.Logger;

import org.json.JSONObject;

class JsonResponseAdapter implements Response.Listener<JSONObject> {
    final ApiCallback callback;
    /**
     * Label passed to ErrorReporter to identify which request's callback failed.
     */
    final String tag;

    JsonResponseAdapter(ApiCallback callback, String tag) {
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            this.callback.onSuccess(response);
        } catch (Exception e) {
            // An exception with a null message is logged as "null" and reported too.
            if (e != null) {
                Logger.logError(String.valueOf(e.getMessage()));
                ErrorReporter.report(e, this.tag);
            }
        }
    }
}
