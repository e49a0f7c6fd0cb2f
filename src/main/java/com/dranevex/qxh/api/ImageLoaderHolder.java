/*
 * Gives other packages the image loader and bitmap cache that RequestHelper received in init, and
 * refreshes the stored user from the account-state reply. Both getters return null until init has
 * run.
 */
package com.dranevex.qxh.api;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.util.BitmapCache;
import com.dranevex.qxh.util.UserStore;

import java.util.Map;

import org.json.JSONObject;

/**
 * The shared image loader and its cache, and the account-state refresh of UserApi.loadAll.
 */
public class ImageLoaderHolder {

    public static ImageLoader getImageLoader() {
        return RequestHelper.getImageLoader();
    }

    /**
     * The cache behind the image loader.
     */
    public static BitmapCache getBitmapCache() {
        return RequestHelper.getBitmapCache();
    }

    /**
     * A GET of the account state (UserApi.loadAll): a SUCCESS answer about the user still logged in
     * updates the stored user; other outcomes are ignored.
     */
    public static void send(String url, Map<String, String> params) {
        RequestHelper.sendRequest(Request.Method.GET, url, params, new EmptyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // The user_id match keeps a reply that arrives after logout or after a change of
                // account from overwriting the current user's data. isUserLoggedIn is checked
                // before getCurrentUser is read, so nothing is read when nobody is logged in.
                if ("SUCCESS".equalsIgnoreCase(response.optString("status")) && data != null
                        && QxhApplication.isUserLoggedIn()
                        && data.optLong("user_id") == QxhApplication.getCurrentUser().user_id) {
                    UserStore.saveUserInfo(data);
                }
            }
        });
    }
}
