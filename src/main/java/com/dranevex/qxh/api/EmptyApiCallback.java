/*
 * JSON callback that ignores both success and error, for requests whose outcome the caller does
 * not use.
 */
package com.dranevex.qxh.api;

import com.android.volley.VolleyError;

import org.json.JSONObject;

final class EmptyApiCallback implements ApiCallback<JSONObject> {
	EmptyApiCallback() {
	}

	@Override
	public void onSuccess(JSONObject response) {
	}

	@Override
	public void onError(VolleyError error) {
	}
}
