/*
 * Handles the server's reply to registering the push user and channel ids. On success it resets
 * the receiver's retry delay, stores the bound flag and sends a one-time analytics event. On a
 * failure that has no parseable error body, it sends the same registration again on the main
 * thread after a growing delay. It passes itself as the callback each time, so the loop runs until
 * an attempt succeeds or returns a parseable error.
 */
package com.dranevex.qxh.receiver;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.PushRequests;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class BindCallback implements ApiCallback<JSONObject> {
	final QxhPushMessageReceiver receiver;
	final Context context;
	final String userId;
	final String channelId;

	BindCallback(QxhPushMessageReceiver receiver, Context context,
			String userId, String channelId) {
		this.receiver = receiver;
		this.context = context;
		this.userId = userId;
		this.channelId = channelId;
	}

	@Override
	public void onSuccess(JSONObject json) {
		Logger.logDebug("qxh", "push 服务器注册userid，channel_id成功");
		// 成功时重置retry_delay
		receiver.retryDelay = 3;
		// 设置已绑定
		AppUtils.saveBindFlag(context, true);
		
		// The push_on_bind flag in UserStore limits the event to the first successful bind ever
		// stored, not every bind.
		if (!UserStore.getBoolean("push_on_bind")) {
			// 首次绑定成功时上报统计
			// device_guid设备id ro.product.model设备型号
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("device_guid", QxhApplication.deviceGuid);
			map.put("ro.product.model", Build.MODEL);
			TCAgent.onEvent(context, "百度推送", "push_on_bind",map);
			UserStore.putBoolean("push_on_bind", true);
		}
	}

	@Override
	public void onError(VolleyError error) {
		Logger.logDebug("qxh", "push 服务器注册userid，channel_id失败");
		if (error.networkResponse != null) {
			try {
				String responseData = new String(error.networkResponse.data, "UTF-8");
				Logger.logDebug("请求错误，返回的数据 " + responseData);

				JSONObject errorObj = new JSONObject(responseData);
				String emsg = errorObj.optString("message", "");
				Logger.logDebug(emsg);
				// A server reply whose body parses as JSON ends the handling here, so no retry is
				// scheduled; only a missing response or an unparseable body reaches the retry
				// below.
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// retry: retry_delay 秒后在主线程重发，不阻塞当前线程
		long delayMillis = receiver.retryDelay * 1000L;
		receiver.retryDelay = receiver.retryDelay + 2;
		if (receiver.retryDelay > 60) {
			receiver.retryDelay = 60;
		}
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				PushRequests.registerPushChannel(userId, channelId, BindCallback.this);
			}
		}, delayMillis);
	}
}
