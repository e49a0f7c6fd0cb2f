/*
 * Builds authorized order requests: listing orders after an id, pricing a pending payment,
 * creating orders with or without an item, paying, and fetching or clearing cached order detail.
 * Every call starts from RequestHelper.authorizedParams and adds its own fields. The create and
 * payment POSTs use sendRequestWithTimeout with 30000 ms, while the reads use sendRequest. Create
 * calls attach coupon fields only for a non-null coupon and add raw AppConfig coordinates and the
 * device GUID.
 */
package com.dranevex.qxh.api;

import com.android.volley.Request;
import com.dranevex.qxh.ApiUrls;
import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.bean.Coupon;
import com.dranevex.qxh.bean.Order;

import java.util.Map;

import org.json.JSONObject;

public class OrderRequests {


    /**
     * The limit is sent under the key "offset", and types as its integer string, with listing
     * starting after afterId.
     */
    public  static void loadOrdersAfter(long afterId, int limit, int types, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        RequestHelper.putParams(params,
                "start_order_id", String.valueOf(afterId),
                "offset", String.valueOf(limit),
                "types", String.valueOf(types)
        );
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.orderListByOffsetUrl, params,
                callback);
    }

    /**
     * Hits the same URL as loadOrdersAfter but puts page in "offset" and sends no types.
     */
    public static void loadOrdersAfterPage(long startId, int page, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        RequestHelper.putParams(params,
                "start_order_id", String.valueOf(startId),
                "offset", String.valueOf(page)
        );
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.orderListByOffsetUrl, params,
                callback);
    }
    /**
     * The amount comes from order.absAmount() rather than from a caller value, and paymentMethod
     * travels under "context"; the POST waits up to 30000 ms.
     */
    public static void payOrder(Order order,
                                String password, String paymentMethod, ApiCallback<JSONObject> apiCallback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        RequestHelper.putParams(params,
                "merchant_account_no", order.merchant_account_no,
                "amount", order.absAmount(),
                "order_id", String.valueOf(order.order_id),
                "password", password,
                "context", paymentMethod
                );

        RequestHelper.sendRequestWithTimeout(Request.Method.POST, ApiUrls.payCUrl, params, apiCallback, 30000);
    }

    /**
     * Prices an order before it is created; all ids go as decimal strings, so a caller without a
     * coupon or item still sends whatever numbers it passes.
     */
    public static void preCalculateOrder(String merchantAccountNo, String totalAmount, int couponType, long couponObjectId, long itemMetaId, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        RequestHelper.putParams(params,
                "merchant_account_no", merchantAccountNo,
                "amount", totalAmount,
                "coupon_type", String.valueOf(couponType),
                "coupon_object_id", String.valueOf(couponObjectId),
                "item_meta_id", String.valueOf(itemMetaId)
        );
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.preCalculateOrderUrl, params,
                callback);
    }



    /**
     * couponType is sent under "type", not under "coupon_type" as in the create calls.
     */
    public static void payWithPassword(String merchantAccountNo, String amount, long orderId, int couponType, String password, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        RequestHelper.putParams(params,
                "merchant_account_no", merchantAccountNo,
                "amount", amount,
                "order_id", String.valueOf(orderId),
                "type", String.valueOf(couponType),
                "password", password
        );

        RequestHelper.sendRequestWithTimeout(Request.Method.POST, ApiUrls.paySUrl, params, callback, 30000);
    }

    public static void createOrder(String merchantAccountNo, String amount, String remark, Coupon coupon,
                                   ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        RequestHelper.putParams(params,
                "merchant_account_no", merchantAccountNo,       /* 商家账号 */
                "amount", amount,      /* 交易金额 */
                "item_name", remark         /* 交易备注 */
        );
        // coupon_type and coupon_object_id are added together or not at all.
        if (coupon != null) {
            params.put("coupon_type", String.valueOf(coupon.coupon_type));
            params.put("coupon_object_id", String.valueOf(coupon.coupon_object_id));
        }
        // Coordinates are read straight from latitude and longitude, not through
        // MerchantRequests.getLocation, so no stored location is used or updated.
        params.put("latitude", String.valueOf(AppConfig.latitude));       /* 用户纬度       */
        params.put("longitude", String.valueOf(AppConfig.longitude));      /* 用户经度      */
        params.put("device_guid", QxhApplication.deviceGuid);
        RequestHelper.sendRequestWithTimeout(Request.Method.POST, ApiUrls.createOrderUrl, params,
                callback, 30000);
    }

    /**
     * Sends the same fields as createOrder plus item_meta_id, posted to createShopOrderUrl;
     * coordinates are likewise taken directly from AppConfig.
     */
    public static void createOrderWithItem(String merchantAccountNo, String amount, String remark, String itemId, Coupon coupon,
                                   ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();
        RequestHelper.putParams(params,
                "merchant_account_no", merchantAccountNo,       /* 商家账号 */
                "amount", amount,      /* 交易金额 */
                "item_name", remark, /* 交易备注 */
                "item_meta_id", itemId /* 商品ID */
        );
        if (coupon != null) {
            params.put("coupon_type", String.valueOf(coupon.coupon_type));
            params.put("coupon_object_id", String.valueOf(coupon.coupon_object_id));
        }
        params.put("latitude", String.valueOf(AppConfig.latitude));       /* 用户纬度       */
        params.put("longitude", String.valueOf(AppConfig.longitude));      /* 用户经度      */
        params.put("device_guid", QxhApplication.deviceGuid);
        RequestHelper.sendRequestWithTimeout(Request.Method.POST, ApiUrls.createShopOrderUrl, params,
                callback, 30000);
    }

    /**
     * aaSession is sent as "true" or "false" under include_aa_session.
     */
    public static void loadOrderDetailWithCallback(String orderNo, boolean aaSession,
                                   ApiCallback<JSONObject> callback) {
        Map<String, String>  params = RequestHelper.authorizedParams();
        RequestHelper.putParams(params,
                "order_no", orderNo,
                "include_aa_session", String.valueOf(aaSession));
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.orderDetailUrl, params, callback);
    }

    /**
     * Mirrors the parameters of loadOrderDetailWithCallback for a given orderNo and aaSession, so
     * change the two together.
     */
    public static void clearCachedOrderDetail(String orderNo, boolean aaSession) {
        Map<String, String> params = RequestHelper.authorizedParams();
        RequestHelper.putParams(params,
                "order_no", orderNo,
                "include_aa_session", String.valueOf(aaSession));
        RequestHelper.clearCache(ApiUrls.orderDetailUrl, params);
    }
}
