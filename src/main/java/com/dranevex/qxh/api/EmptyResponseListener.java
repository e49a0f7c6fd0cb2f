/*
 * A do-nothing callback whose onResponse a subclass overrides to see the reply. onSuccess forwards
 * every reply there unchecked, so an override must read the status itself. Network failures never
 * reach it.
 */
package com.dranevex.qxh.api;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * A callback for requests whose outcome hardly matters. Every response, whatever its status, goes
 * to onResponse, which does nothing unless overridden; errors are ignored.
 */
public class EmptyResponseListener implements ApiCallback<JSONObject> {

    public EmptyResponseListener() {
    }

    @Override
    public void onSuccess(JSONObject response) {
        onResponse(response);
    }

    public void onResponse(JSONObject response) {
    }

    @Override
    public void onError(VolleyError error) {
    }
}
