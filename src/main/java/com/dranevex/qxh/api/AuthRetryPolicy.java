/*
 * Volley retry policy that leaves timeouts and most failures to DefaultRetryPolicy's retry
 * counting, but rethrows HTTP 401 and 403 responses at once so an authentication failure ends the
 * request after one attempt.
 */
package com.dranevex.qxh.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.dranevex.qxh.util.Logger;

public class AuthRetryPolicy extends DefaultRetryPolicy {
    public AuthRetryPolicy() {
        // Defaults allow at most two attempts: the first with a 2500 ms timeout, then one retry.
        super(2500, 1, 1.0f);
    }

    public AuthRetryPolicy(int timeoutMs, int maxRetryCount, float backoffMultiplier) {
        super(timeoutMs, maxRetryCount, backoffMultiplier);
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // Authentication failures (401/403) are not retried.
        if (error.networkResponse == null || !(error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
            super.retry(error);
            return;
        }
        Logger.logDebug("网络返回： " + error.networkResponse.statusCode + " 不重试");
        throw error;
    }
}
