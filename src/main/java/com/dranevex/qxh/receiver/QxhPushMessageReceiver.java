/*
 * Turns push SDK events into app actions. A successful bind registers the ids with the server
 * through BindCallback, which runs the retry loop driven by retryDelay; a successful unbind clears
 * the stored bind flag. A tapped notification marks its message as read for the logged-in user.
 * Its custom JSON target then fetches an order or a recharge list, whose callback opens the
 * screen, or starts a mapped or default activity. The first notification click and the first
 * unbind each send a one-time analytics event; the tag and message callbacks only log.
 */
package com.dranevex.qxh.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.api.PushRequests;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.MessageStore;
import com.dranevex.qxh.util.UserStore;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QxhPushMessageReceiver extends FrontiaPushMessageReceiver {
	/**
	 * Seconds to wait before the next registration retry; BindCallback reads it, grows it on
	 * failure and resets it to 3 on success.
	 */
	int retryDelay = 3;

	private void showRechargeList(final Context context) {
		// The reply goes to RechargeListCallback, which opens the recharge list screen only on a
		// SUCCESS status.
		OrderRequests.loadOrdersAfter(-1, -10, 4, new RechargeListCallback(
				this, context));
	}

	private void updateContent(Context context, String content) {
		Logger.logDebug("qxh", "updateContent");
	}

	private void showOrderDetail(Context context, JSONObject customJson) {
		// The custom JSON's context value is sent as the first request argument; a missing key
		// becomes an empty string under optString.
		OrderRequests.loadOrderDetailWithCallback(
				customJson.optString("context"), true,
				new OrderDetailCallback(this, context));
	}

	private void openContainerActivity(Context context) {
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtra("from_outer", true);
		intent.putExtra("target", "unknown");
		// Needed because the broadcast context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Logger.logDebug("qxh", responseString);

		// 绑定成功且用户已登录时，向服务器注册userId和channelId
		if (errorCode == 0 && userId != null && channelId != null) {
			// The application context outlives this broadcast, so the callback can keep using it
			// across delayed retries.
			final Context ctx = context.getApplicationContext();
			// Without a logged-in user nothing is sent, and BindCallback's retry loop never
			// starts.
			if (QxhApplication.isUserLoggedIn()) {
				PushRequests.registerPushChannel(userId, channelId,
						new BindCallback(this, ctx, userId, channelId));
			}
		}
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Logger.logDebug("qxh", responseString);
		updateContent(context, responseString);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		Logger.logDebug("qxh", responseString);
		updateContent(context, responseString);
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "push 透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		Logger.logDebug("qxh", messageString);
		updateContent(context, messageString);
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "push 通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		Logger.logDebug("qxh", notifyString);
		
		// Only the first click ever recorded in UserStore is reported.
		if (!UserStore.getBoolean("push_on_notification")) {
			// 首次点击推送通知时上报统计
			// device_guid设备id ro.product.model设备型号
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("device_guid", QxhApplication.deviceGuid);
			map.put("ro.product.model", Build.MODEL);
			TCAgent.onEvent(context, "百度推送", "push_on_notification",map);
			UserStore.putBoolean("push_on_notification", true);
		}

		try {
			JSONObject customJson = null;
			// A null or empty custom string skips parsing and opens ContainerActivity; malformed
			// JSON throws and is caught below, so no screen opens.
			if (customContentString != null
					&& customContentString.length() > 0) {
				customJson = new JSONObject(customContentString);
			}
			
			if (customJson != null) {
				String target = customJson.optString("target", "");
				// 消息已读
				long userId = customJson.optLong("user_id", -1);
				// Marking as read needs a positive user_id equal to the logged-in user's id; for
				// example, user_id 42 with user 42 logged in appends the message_id, while another
				// account's notification is left unmarked.
				if (userId > 0 && QxhApplication.isUserLoggedIn()) {
					if (QxhApplication.getCurrentUser().user_id == userId) {
						if (customJson.has("message_id")) {
							long messageId = customJson.optLong("message_id", -1);
							MessageStore.appendReadId(messageId);
						}
					}
				}
				Logger.logDebug("qxh", "onNotificationClicked#target " + target);
				
				// Routing ignores case. orderdetail and rechargelist fetch data first and open
				// their screen from the callback, and a key in AppConfig.activityRouteMap starts
				// that activity directly. Anything else, including an empty target, opens
				// ContainerActivity.
				if ("orderdetail".equalsIgnoreCase(target)) {
					showOrderDetail(context, customJson);
				} else if ("rechargelist".equalsIgnoreCase(target)) {
					showRechargeList(context);
				} else if (target != null && target.length() > 0 && AppConfig.activityRouteMap.containsKey(target)) {
					Class<?> activityClass = AppConfig.activityRouteMap.get(target);
					Intent intent = new Intent(context, activityClass);
					intent.putExtra("from_outer", true);
					intent.putExtra("target", target);
					// user_id is -1 here when the JSON had no numeric user_id.
					intent.putExtra("user_id", userId);
					intent.putExtra("context", customJson.optString("context"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					openContainerActivity(context);
				}
			} else {
				openContainerActivity(context);
			}
		} catch (JSONException e) {
			// Only the construction of customJson throws this, and when it does no activity is
			// started.
			e.printStackTrace();
		}
		
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Logger.logDebug("qxh", responseString);
		updateContent(context, responseString);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		Logger.logDebug("qxh", responseString);
		if (!UserStore.getBoolean("push_on_unbind")) {
			// 首次解除绑定时上报统计
			// device_guid设备id ro.product.model设备型号
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("device_guid", QxhApplication.deviceGuid);
			map.put("ro.product.model", Build.MODEL);
			TCAgent.onEvent(context, "百度推送", "push_on_unbind",map);
			UserStore.putBoolean("push_on_unbind", true);
		}
		
		// 解绑定成功，设置未绑定flag
		if (errorCode == 0) {
			// A failed unbind leaves the stored bind flag as it was.
			AppUtils.saveBindFlag(context, false);
		}
	}
}
