/*
 * Opens the recharge orders list after a fetch triggered by a push notification. On a SUCCESS
 * status, compared case-insensitively, the list array inside data is mapped to a List<Order> with
 * Gson and put in the intent. Errors and any other status open nothing.
 */
package com.dranevex.qxh.receiver;

import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.dranevex.qxh.activity.recharge.RechargeOrdersListActivity;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.bean.Order;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class RechargeListCallback implements ApiCallback<JSONObject> {
	final QxhPushMessageReceiver receiver;
	final Context context;

	RechargeListCallback(QxhPushMessageReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void onError(VolleyError error) {
		return;
	}

	@Override
	public void onSuccess(JSONObject result) {
		String status = result.optString("status");

		if ("SUCCESS".equalsIgnoreCase(status)) {
			JSONObject jsonData = result.optJSONObject("data");
			JSONArray listArray = jsonData.optJSONArray("list");

			// The TypeToken subclass carries the List<Order> element type that erasure would lose;
			// Gson builds an ArrayList for it, which is why the cast to Serializable at putExtra
			// holds.
			List<Order> orders = new Gson().fromJson(
					listArray.toString(), new RechargeListTypeToken(this)
							.getType());
			Intent intent = new Intent(context, RechargeOrdersListActivity.class);
			intent.putExtra("list", (Serializable) orders);
			intent.putExtra("from_outer", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

}
