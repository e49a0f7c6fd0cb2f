/*
 * Callback for API requests, receiving either the typed response or a VolleyError.
 */
package com.dranevex.qxh.api;

import com.android.volley.VolleyError;

public interface ApiCallback<T> {
    void onError(VolleyError error);

    void onSuccess(T response);
}
