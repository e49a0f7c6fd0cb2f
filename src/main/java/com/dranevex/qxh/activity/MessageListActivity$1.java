package com.dranevex.qxh.activity;

import android.app.Dialog;

import com.google.gson.Gson;
import com.android.volley.VolleyError;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.bean.Message;
import com.dranevex.qxh.util.MessageStore;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MessageListActivity$1 extends DialogResponseListener
{

	MessageListActivity$1(MessageListActivity activity, BaseActivity baseActivity, Dialog dialog)
	{
		super(baseActivity, dialog);
		this.activity = activity;
	}

	@Override
	public void onError(VolleyError error)
	{
		// The spinner is cleared on error as well as on a response, so it stops on every outcome.
		activity.container.setRefreshing(false);
		super.onError(error);
	}

	@Override
	public void onResponse(Object response)
	{
		// Responses arrive untyped and are cast to JSONObject before shared handling.
		this.handleResponse((JSONObject)response);
	}

	@Override
	public void onSuccess(JSONObject msg)
	{
		JSONArray data = msg.optJSONArray("data");
		// A missing or empty array leaves the stored and shown messages unchanged.
		if(data==null || data.length() == 0)return;
		List<Message> list = new Gson().fromJson(data.toString(), new MessageListActivity$1$1(this).getType());
		// Saved to the store before being shown, so the adapter never shows unsaved messages.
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
	
	
}
