/*
 * Loads the message list after a given id and clears that cached response, both with authorized
 * parameters plus start_id, so the two methods must build the same map to refer to the same
 * request.
 */
package com.dranevex.qxh.api;

import com.android.volley.Request;
import com.dranevex.qxh.ApiUrls;

import java.util.Map;

import org.json.JSONObject;

public class MessageRequests {


    public static void clearCachedMessagesAfter(long afterId) {
        Map<String, String> params = RequestHelper.authorizedParams();
        params.put("start_id", String.valueOf(afterId));
        RequestHelper.clearCache(ApiUrls.messageListUrl, params);
    }


    public static void loadMessagesAfterWithCallback(long afterId, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        params.put("start_id", String.valueOf(afterId));
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.messageListUrl, params, callback);
    }

}
