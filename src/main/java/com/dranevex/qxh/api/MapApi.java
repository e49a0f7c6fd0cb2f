/*
 * Asks the app's server for the address of a coordinate. It uses baseParams, so it works before
 * login, and the doubles are sent in Java's default text form, so 31.23 goes as "31.23".
 */
package com.dranevex.qxh.api;

import com.android.volley.Request;
import com.dranevex.qxh.ApiUrls;

import java.util.Map;

import org.json.JSONObject;

public class MapApi {

    /**
     * Street address of a point; the callers read result.formatted_address.
     */
    public static void reverseGeocode(double latitude, double longitude, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.baseParams();
        RequestHelper.putParams(params,
                "latitude", String.valueOf(latitude),
                "longitude", String.valueOf(longitude));
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.reverseGeocodeUrl, params, callback);
    }
}
