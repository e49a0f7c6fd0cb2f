/*
 * Handles the reverse-geocoding reply that MerchantLocationListener asks for when a fix has no
 * street address. It reads result.formatted_address and stores it only when present and non-empty.
 * The value goes into AppConfig and under the same "last_street" key the listener uses, so both
 * paths leave the same state.
 */
package com.dranevex.qxh.location;

import android.text.TextUtils;

import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.api.EmptyResponseListener;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONObject;

/**
 * 处理根据经度与纬度获取街道地址的返回结果
 */
class AddressCallback extends EmptyResponseListener {

    final MerchantLocationListener listener;

    AddressCallback(MerchantLocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject result = response.optJSONObject("result");
        if (result != null) {
            String address = result.optString("formatted_address");
            if (!TextUtils.isEmpty(address)) {
                AppConfig.streetAddress = address;
                UserStore.putString("last_street", AppConfig.streetAddress);
                Logger.logDebug("LocationListener 获取到lbs位置信息 address " + AppConfig.streetAddress);
            }
        }
    }
}
