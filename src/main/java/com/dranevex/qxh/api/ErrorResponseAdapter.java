/*
 * Adapts a Volley error listener to an ApiCallback: the VolleyError goes to callback.onError. Any
 * exception thrown by that callback is caught, logged and passed to ErrorReporter with the stored
 * tag, so it does not escape into Volley's delivery.
 */
package com.dranevex.qxh.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dranevex.qxh.util.Logger;

class ErrorResponseAdapter implements Response.ErrorListener {
    final ApiCallback callback;
    /**
     * Label passed to ErrorReporter to identify which request's callback failed.
     */
    final String tag;

    ErrorResponseAdapter(ApiCallback callback, String tag) {
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            this.callback.onError(error);
        } catch (Exception e) {
            // An exception with a null message is logged as "null" and reported too.
            if (e != null) {
                Logger.logError(String.valueOf(e.getMessage()));
                ErrorReporter.report(e, this.tag);
            }
        }
    }
}
