/*
 * Coupon requests: list the user's coupons page by page, read one coupon, list those usable at a
 * merchant, and refund a bought voucher. All of them carry the logged-in user's parameters. Only
 * the refund is a POST, and it is sent with a 30-second timeout and no retry.
 */
package com.dranevex.qxh.api;

import com.android.volley.Request;
import com.dranevex.qxh.ApiUrls;

import java.util.Map;

import org.json.JSONObject;

public class CouponApi {

    /**
     * One page (from 1) of the user's coupons, usable ones when available is true, used or
     * expired ones otherwise. data.list holds the coupons.
     */
    public static void getAvailableCoupons(boolean available, int page, int pageSize, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        // page_no counts from 1, so the first page is 1, not 0.
        RequestHelper.putParams(params,
                "available", String.valueOf(available),
                "page_no", String.valueOf(page),
                "page_size", String.valueOf(pageSize));
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.couponListUrl, params, callback);
    }

    /**
     * data is the full coupon.
     */
    public static void getCouponObject(int couponType, long couponObjectId, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        RequestHelper.putParams(params,
                "coupon_type", String.valueOf(couponType),
                "coupon_object_id", String.valueOf(couponObjectId));
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.couponDetailUrl, params, callback);
    }

    /**
     * The user's coupons usable at the merchant. data.list holds the coupons.
     */
    public static void getShopCoupons(String merchantAccountNo, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        // This is a plain put with the same effect as putParams. A null account number is dropped
        // when the request is sent.
        params.put("merchant_account_no", merchantAccountNo);
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.shopCouponsUrl, params, callback);
    }

    /**
     * Refunds a bought voucher. data is the refund order.
     */
    public static void refundVoucher(long couponObjectId, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        params.put("coupon_object_id", String.valueOf(couponObjectId));
        // A single attempt with a 30-second limit, so a slow refund is never requested twice.
        RequestHelper.sendRequestWithTimeout(Request.Method.POST, ApiUrls.couponRefundUrl, params, callback, 30000);
    }
}
