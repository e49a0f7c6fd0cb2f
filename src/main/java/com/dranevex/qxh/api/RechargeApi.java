/*
 * Mobile top-up: getRechargePrices lists the prices for a number without needing a login, and
 * createRechargeOrder books one item at a given price for the logged-in user.
 */
package com.dranevex.qxh.api;

import com.android.volley.Request;
import com.dranevex.qxh.ApiUrls;

import java.util.Map;

import org.json.JSONObject;

/**
 * Mobile-recharge requests. Neither passes a timeout, unlike most RepaymentApi calls.
 */
public class RechargeApi {
	public static void createRechargeOrder(String cellphone, long itemId, String price, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("mobile", cellphone);
		params.put("item_id", String.valueOf(itemId));
		// The price is sent as the caller's string, without any reformatting.
		params.put("price", price);
		RequestHelper.sendRequest(Request.Method.POST, ApiUrls.mobileRechargeCreateOrderUrl, params, callback);
	}

	public static void getRechargePrices(String cellphone, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.baseParams();
		params.put("mobile", cellphone);
		RequestHelper.sendRequest(Request.Method.GET, ApiUrls.mobileRechargeQueryUrl, params, callback);
	}
}
