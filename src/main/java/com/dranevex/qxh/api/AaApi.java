/*
 * Sends the AA (bill-splitting) requests: the order owner creates a session and may later set its
 * head count, and other users find it by code, get their share as an order and pay that order
 * through another API. Every call starts from RequestHelper.authorizedParams, so user_id and
 * user_token go along when a user is logged in, and then adds its own fields as strings. The two
 * POSTs that create something use a 30-second timeout with no retry. Reads and the head-count
 * update use the default policy of sendRequest.
 */
package com.dranevex.qxh.api;

import com.android.volley.Request;
import com.dranevex.qxh.ApiUrls;

import java.util.Map;

import org.json.JSONObject;

/**
 * AA (bill splitting) requests. A session collects the shares of one paid order.
 */
public class AaApi {

    /**
     * Starts an AA session for the order. userCount -1 means not yet known (set later with
     * updateAaUserCount), couponObjectId -1 means no coupon. data is the new AASession.
     */
    public static void createAaOrder(long orderId, int userCount, long couponObjectId, String description,
                                     ApiCallback<JSONObject> callback) {
        // The -1 markers are sent as the string "-1". A null description is dropped by
        // RequestHelper.send rather than sent empty.
        Map<String, String> params = RequestHelper.authorizedParams();
        RequestHelper.putParams(params,
                "order_id", String.valueOf(orderId),
                "user_count", String.valueOf(userCount),
                "coupon_object_id", String.valueOf(couponObjectId),
                "description", description);
        // 30000 ms and a single attempt, so a slow answer cannot create a second session for the
        // same order.
        RequestHelper.sendRequestWithTimeout(Request.Method.POST, ApiUrls.aaCreateOrderUrl, params, callback, 30000);
    }

    /**
     * data is the array of AA coupons the user can use.
     */
    public static void getAaSummary(ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        // There are no extra fields: the coupons are chosen by user_id and user_token alone.
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.aaSummaryUrl, params, callback);
    }

    /**
     * Orders that can start or have an AA session. forceToLoad asks for all of them instead of the
     * latest ones; withCoupons adds data.aa_coupon_list.
     */
    public static void listOrders(boolean forceToLoad, boolean withCoupons, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        // The booleans go as "true" or "false".
        RequestHelper.putParams(params,
                "force_load", String.valueOf(forceToLoad),
                "with_coupons", String.valueOf(withCoupons));
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.aaRelatedOrdersUrl, params, callback);
    }

    /**
     * Reads an existing session for the user. data is the AASession.
     */
    public static void getAaSession(long aaSessionId, boolean includeOrders, long userId,
                                     ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        RequestHelper.putParams(params,
                "aa_session_id", String.valueOf(aaSessionId),
                "include_orders", String.valueOf(includeOrders),
                "user_id", String.valueOf(userId));
        // This shares aaSessionUrl with findAaSession; the two differ only in sending
        // aa_session_id or aa_session_code. As a GET, the sorted parameters form the URL and cache
        // key, so the same id, flag and user give the same cache entry.
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.aaSessionUrl, params, callback);
    }

    /**
     * The payer's side: finds the session of an AA code (typed or read from its QR code) that the
     * user can pay a share of. data is the AASession; a code that cannot be paid answers a failure
     * status with the reason.
     */
    public static void findAaSession(String aaSessionCode, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        // A null code is dropped, so the request then carries only the common parameters.
        RequestHelper.putParams(params, "aa_session_code", aaSessionCode);
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.aaSessionUrl, params, callback);
    }

    /**
     * The payer's share of the session as an order (type 2) to pay with
     * OrderRequests.payWithPassword. data is the Order, amount being what is paid.
     */
    public static void createAaPayOrder(long aaSessionId, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        RequestHelper.putParams(params, "aa_session_id", String.valueOf(aaSessionId));
        // There is no retry here either, because a repeated POST could create a second share
        // order.
        RequestHelper.sendRequestWithTimeout(Request.Method.POST, ApiUrls.aaPayOrderUrl, params, callback, 30000);
    }

    /**
     * Sets how many people share the bill.
     */
    public static void updateAaUserCount(long aaSessionId, int userCount, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        RequestHelper.putParams(params,
                "aa_session_id", String.valueOf(aaSessionId),
                "user_count", String.valueOf(userCount));
        // Unlike the two creating POSTs, this one is sent with sendRequest's default timeout and
        // retry.
        RequestHelper.sendRequest(Request.Method.POST, ApiUrls.aaUserCountUrl, params, callback);
    }
}
