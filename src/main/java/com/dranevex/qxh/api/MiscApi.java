/*
 * Fetches the camera blacklist with the common parameters only, so it can run before login. As a
 * GET, its reply may come from Volley's cache.
 */
package com.dranevex.qxh.api;

import com.android.volley.Request;
import com.dranevex.qxh.ApiUrls;

import java.util.Map;

import org.json.JSONObject;

public class MiscApi {

    /**
     * data.list holds the phone models whose camera the app does not use.
     */
    public static void getCameraBlackList(ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.baseParams();
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.cameraBlackListUrl, params, callback);
    }
}
