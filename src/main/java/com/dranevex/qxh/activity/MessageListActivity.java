/*
 * Lists messages on top of BaseListActivity. createAdapter seeds the list from a "message" extra
 * or starts it empty. Pull-to-refresh fetches the messages after the stored start id, saves them
 * and adds them to the adapter. Tapping a message marks it read when it is not expired, then opens
 * either the order detail, after loading the order, or an activity looked up in
 * AppConfig.activityRouteMap. onPause marks every listed message read.
 */
package com.dranevex.qxh.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.R;
import com.dranevex.qxh.adapter.MessageAdapter;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.MessageRequests;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.bean.Message;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.MessageStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListActivity extends BaseListActivity
{

	MessageAdapter adapter;
	private int greyColor;
	private void openOrderDetail(String order_id){
		// The loading dialog is handed to OrderDetailCallback together with the request, and the
		// callback opens the detail screen once the order arrives.
		LoadingDialog d = DialogUtils.showLoadingDialog(this);
		OrderRequests.loadOrderDetailWithCallback(order_id, 
				 true, 
				  new OrderDetailCallback(this, this, d));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read once and used to grey the text of rows that get marked read.
		greyColor = getResources().getColor(R.color.grey);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Message m = (Message)parent.getAdapter().getItem(position);
		// Only an unread message younger than Message.EXPIRE_TIME, measured in milliseconds
		// against create_time, is marked and greyed. Routing below happens for every message.
		if (!m.read) {
			if (System.currentTimeMillis() - m.create_time < Message.EXPIRE_TIME) {
				m.markAsRead();
				((TextView)view.findViewById(R.id.tv_message)).setTextColor(greyColor);
			}
		}
		if("orderdetail".equalsIgnoreCase(m.app_target)){
			//需要跳转到订单详情，先Loading 获取 订单信息，然后跳转
			openOrderDetail(m.context);
		}else{
			// Targets with no entry in the route map open ContainerActivity. The target always
			// goes along in "target", and "context" is added only when non-empty.
			Class targetActivityClass = AppConfig.activityRouteMap.get(m.app_target);
			if(targetActivityClass==null)targetActivityClass = ContainerActivity.class;
			Intent intent = new Intent(this, 
					targetActivityClass);
			intent.putExtra("target", m.app_target);
			if(!TextUtils.isEmpty(m.context)){
				intent.putExtra("context", m.context);
			}
			startActivity(intent);
		}
		
		
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		//将列表中的消息标为已读
		if(adapter!=null){
			// Every message in the adapter is marked read on leaving, including ones never tapped,
			// while onItemClick greys only the tapped row.
			for(Message m : adapter.getMessages()){
				m.markAsRead();
			}
		}
	}

	@Override
	public void onRefreshStarted(View view)
	{
		// The cached messages after the stored start id are cleared before the request for
		// messages after that id is sent.
		long seq = MessageStore.getMessageStartId();
		
		MessageRequests.clearCachedMessagesAfter(seq);
		
		MessageRequests.loadMessagesAfterWithCallback(
			seq,
			new NewMessagesCallback(this, this, null));
	}

	@Override
	public BaseAdapter createAdapter()
	{
		List<Message> list = null;
		Bundle extras = getIntent().getExtras();
		// Without a "message" extra the list starts empty and fills only through pull-to-refresh.
		if(extras != null && extras.containsKey("message")){
			list = (List<Message>)extras.getSerializable("message");
		}else{
			list = new ArrayList<Message>();
		}
		adapter = new MessageAdapter(this, list);
		return adapter;
	}

	@Override
	public String getEmptyText()
	{
		return getString(R.string.no_message_hint);
	}

	/**
	 * onError and handleResponse both stop the refresh indicator before deferring to the base
	 * class. onResponse casts the reply to JSONObject and routes it through handleResponse.
	 */
	static class NewMessagesCallback extends DialogResponseListener
	{

		NewMessagesCallback(MessageListActivity activity, BaseActivity baseActivity, Dialog dialog)
		{
			super(baseActivity, dialog);
			this.activity = activity;
		}

		@Override
		public void onError(VolleyError error)
		{
			activity.container.setRefreshing(false);
			super.onError(error);
		}

		@Override
		public void onResponse(Object response)
		{
			this.handleResponse((JSONObject)response);
		}

		@Override
		public void onSuccess(JSONObject msg)
		{
			JSONArray data = msg.optJSONArray("data");
			// A missing or empty "data" array leaves the list and the store unchanged.
			if(data==null || data.length() == 0)return;
			List<Message> list = new Gson().fromJson(data.toString(), new MessageListType(this).getType());
			// New messages are saved to MessageStore first and then added to the adapter.
			MessageStore.saveMessages(list);
			activity.adapter.addMessages(list);
		}

		@Override
		public void handleResponse(JSONObject response)
		{
			activity.container.setRefreshing(false);
			super.handleResponse(response);
		}

		final MessageListActivity activity;

		static class MessageListType extends TypeToken<List<Message>>
		{
			MessageListType(NewMessagesCallback callback)
			{
				this.callback = callback;
			}

			final NewMessagesCallback callback;

		}
	}

	static class OrderDetailCallback extends DialogResponseListener
	{

		OrderDetailCallback(MessageListActivity activity, BaseActivity baseActivity, Dialog dialog)
		{
			super(baseActivity, dialog);
			this.activity = activity;
		}

		@Override
		public void onSuccess(JSONObject response)
		{
			// The order's type selects the detail activity through
			// AppUtils.getOrderDetailActivityClass. The parsed order is passed along in the
			// "order" extra.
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
}
