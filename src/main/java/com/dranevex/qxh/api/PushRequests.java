/*
 * Registers the device's push user and channel ids with the server by POST, using authorized
 * parameters when a user is logged in and base ones otherwise; the channel type is a fixed
 * constant, and the device GUID is always attached.
 */
package com.dranevex.qxh.api;

import com.android.volley.Request;
import com.dranevex.qxh.ApiUrls;
import com.dranevex.qxh.QxhApplication;

import java.util.Map;

import org.json.JSONObject;

public class PushRequests {
    public static void registerPushChannel(String pushUserId, String pushChannelId,
                                           ApiCallback<JSONObject> apiCallback) {
        Map<String, String> params = QxhApplication.isUserLoggedIn() ? RequestHelper.authorizedParams() : RequestHelper.baseParams();

        params.put("push_user_id", pushUserId);
        params.put("push_channel_id", pushChannelId);  /* 从百度推送获得 */
        params.put("push_channel_type", "baidu");
        params.put("device_guid", QxhApplication.deviceGuid);

        RequestHelper.sendRequest(Request.Method.POST, ApiUrls.registerPushIdUrl, params, apiCallback);
    }
}
