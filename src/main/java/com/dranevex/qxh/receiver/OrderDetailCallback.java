/*
 * Opens the detail screen for an order fetched after a push notification is tapped. It needs a
 * SUCCESS status, compared case-insensitively. The data object is mapped to Order with Gson, and
 * the order's type picks the activity class. Failures and any other status open nothing.
 */
package com.dranevex.qxh.receiver;

import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.util.AppUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

class OrderDetailCallback implements ApiCallback<JSONObject> {
	final QxhPushMessageReceiver receiver;
	final Context context;

	OrderDetailCallback(QxhPushMessageReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void onSuccess(JSONObject result) {
		String status = result.optString("status");
		if ("SUCCESS".equalsIgnoreCase(status)) {
			JSONObject jsonData = result.optJSONObject("data");
			Order order = new Gson().fromJson(jsonData.toString(),
					Order.class);
			Class<?> activityClass = AppUtils.getOrderDetailActivityClass(order.type);
			Intent intent = new Intent(context, activityClass);
			intent.putExtra("order", order);
			intent.putExtra("from_outer", true);
			// The context comes from the broadcast, not from an Activity, so starting an activity
			// from it needs FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	@Override
	public void onError(VolleyError error) {
		return;
	}
	
}
