/*
 * Fetches and posts customer-service chat messages for the logged-in user, and every fetch goes
 * past Volley's cache.
 */
package com.dranevex.qxh.api;

import com.android.volley.Request;
import com.dranevex.qxh.ApiUrls;

import java.util.Map;

import org.json.JSONObject;

/**
 * Customer-service chat (花花在线) requests.
 */
public class FeedbackApi {

    /**
     * data is an array of Feedback newer than lastId; -1 gives the whole conversation.
     */
    public static void getFeedbacks(long lastId, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        params.put("last_id", String.valueOf(lastId));
        // The cached reply for exactly these parameters is removed first, so polling again with
        // the same last_id reaches the server instead of replaying an old page.
        RequestHelper.clearCache(ApiUrls.feedbackListUrl, params);
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.feedbackListUrl, params, callback);
    }

    /**
     * data is the stored Feedback (feedback_type 0).
     */
    public static void sendFeedback(String feedback, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        params.put("feedback", feedback);
        RequestHelper.sendRequest(Request.Method.POST, ApiUrls.sendFeedbackUrl, params, callback);
    }
}
