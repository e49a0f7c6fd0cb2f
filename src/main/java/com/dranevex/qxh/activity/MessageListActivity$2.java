package com.dranevex.qxh.activity;

import android.app.Dialog;
import android.content.Intent;

import com.google.gson.Gson;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.util.AppUtils;

import org.json.JSONObject;

/**
 * Opens the detail screen chosen by the order's type, passing the parsed order.
 */
class MessageListActivity$2 extends DialogResponseListener
{

	MessageListActivity$2(MessageListActivity activity, BaseActivity baseActivity, Dialog dialog)
	{
		super(baseActivity, dialog);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject response)
	{
		JSONObject orderObj = response.optJSONObject("data");
		Order order = new Gson().fromJson(orderObj.toString(), Order.class);
		Class detailActivityClass = 
			AppUtils.getOrderDetailActivityClass(order.type);
		Intent intent = new Intent(
			activity, 
			detailActivityClass);
		intent.putExtra("order", 
			order);					
		activity.startActivity(intent);
	}

	final MessageListActivity activity;
	
	
}
