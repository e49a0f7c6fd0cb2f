/*
 * Builds and sends the merchant GET requests (banners, hot, nearby, category, search, lookups by
 * id, account or short code, and cities) and clears cached responses for some of them. Several
 * calls use authorized parameters when a user is logged in and base ones otherwise, then add
 * location, paging and city. Location comes from getLocation, which reads AppConfig coordinates,
 * falls back to saved values, and may reuse or overwrite the stored merchant location in
 * UserStore, so even a cache-clear call can change that stored pair. Each clear method rebuilds
 * the same parameters as its load counterpart before handing them to RequestHelper.clearCache.
 */
package com.dranevex.qxh.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.dranevex.qxh.ApiUrls;
import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.util.GeoUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;

import java.util.Map;

import org.json.JSONObject;

public class MerchantRequests {

    /**
     * Joins the ids with commas and drops the trailing comma, so {3, 17} gives "3,17" and an empty
     * array gives "".
     */
    private static String joinIds(long[] ids) {
        StringBuilder ret = new StringBuilder();
        for (long id : ids) {
            ret.append(String.valueOf(id)).append(",");
        }
        if (ret.length() > 0)
            ret.deleteCharAt(ret.length() - 1);

        return ret.toString();
    }

    /**
     * Assembles the category-list parameters from the given coordinates. Unlike the hot and nearby
     * requests, it always sends city, as "" when none is selected, and adds favorites only when
     * UserStore returns a non-empty value.
     */
    private static Map<String, String> buildParams(int category, int page, int pageSize, String latitude, String longitude) {
        Map<String, String> params = QxhApplication.isUserLoggedIn() ? RequestHelper.authorizedParams() : RequestHelper.baseParams();

        RequestHelper.putParams(params,
                "latitude", String.valueOf(latitude),       /* 用户纬度 */
                "longitude", String.valueOf(longitude),      /* 用户经度 */
                "page_no", String.valueOf(page),      /* 结果分页开始页数 */
                "page_size", String.valueOf(pageSize),      /* 结果分页大小 */
                "category", String.valueOf(category)      /* 结果分类 */
        );

        String city = AppConfig.selectedCity;
        params.put("city", city == null ? "" : city);

        String favorites = UserStore.getFavorites();
        if (!TextUtils.isEmpty(favorites)) {
            params.put("favorites", favorites);
        }

        return params;
    }

    /**
     * Clears the cached banners response using the same location parameters as
     * loadBanners. Calling getLocation here can also update the stored merchant
     * location.
     */
    public static void clearCachedBanners() {
        RequestHelper.clearCache(ApiUrls.merchantBannersUrl, buildLocationParams());
    }

    /**
     * getLocation keeps returning the stored merchant pair while the position stays within
     * refreshDistance, so a later clearCachedBanners normally rebuilds the same coordinates as
     * this request.
     */
    public static void loadBanners(ApiCallback<JSONObject> callback) {
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.merchantBannersUrl, buildLocationParams(),
                callback);
    }

    /**
     * Rebuilds the loadHotMerchants parameters (user_id defaulting to "-1", location, paging, and
     * city only when non-empty) and clears that cached page; running getLocation here can
     * overwrite the stored merchant location.
     */
    public static void clearCachedHotMerchants(int pageNo, int pageSize) {
        Map<String, String> params = QxhApplication.isUserLoggedIn() ? RequestHelper.authorizedParams() : RequestHelper.baseParams();
        // user_id is set to "-1" only when the chosen parameter map has no user_id entry, so a
        // logged-in map that already carries one is left as is.
        if (!params.containsKey("user_id"))
            params.put("user_id", "-1");

        String[] result = getLocation();
        RequestHelper.putParams(params,
                "latitude", result[0],
                "longitude", result[1],
                "page_size", String.valueOf(pageSize),
                "page_no", String.valueOf(pageNo));

        String city = AppConfig.selectedCity;
        if (!TextUtils.isEmpty(city)) {
            params.put("city", city);
        }

        // The parameters mirror loadHotMerchants, so change both together.
        RequestHelper.clearCache(ApiUrls.hotMerchantUrl, params);
    }

    /**
     * Fetches one page of hot merchants; city is left out entirely when none is selected or it is
     * empty, rather than sent blank.
     */
    public static void loadHotMerchants(int pageNo, int pageSize, ApiCallback<JSONObject> callback) {
        Map<String, String> params = QxhApplication.isUserLoggedIn() ? RequestHelper.authorizedParams() : RequestHelper.baseParams();
        if (!params.containsKey("user_id"))
            params.put("user_id", "-1");

        String[] result = getLocation();
        RequestHelper.putParams(params,
                "latitude", result[0],
                "longitude", result[1],
                "page_size", String.valueOf(pageSize),
                "page_no", String.valueOf(pageNo));

        String city = AppConfig.selectedCity;
        if (!TextUtils.isEmpty(city)) {
            params.put("city", city);
        }

        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.hotMerchantUrl, params,
                callback);
    }

    /**
     * Sends the same parameter set as loadHotMerchants to nearbyMerchantUrl, but the coordinates
     * follow every location change and last_merchant_latitude and last_merchant_longitude are
     * never read or written.
     */
    public static void loadMerchantsNearCurrentLocation(int pageNo, int pageSize, ApiCallback<JSONObject> callback) {
        Map<String, String> params = QxhApplication.isUserLoggedIn() ? RequestHelper.authorizedParams() : RequestHelper.baseParams();
        if (!params.containsKey("user_id"))
            params.put("user_id", "-1");

        // Uses the current location without reusing the last saved merchant location
        String[] result = getCurrentLocation();
        RequestHelper.putParams(params,
                "latitude", result[0],
                "longitude", result[1],
                "page_size", String.valueOf(pageSize),
                "page_no", String.valueOf(pageNo));

        String city = AppConfig.selectedCity;
        if (!TextUtils.isEmpty(city)) {
            params.put("city", city);
        }

        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.nearbyMerchantUrl, params,
                callback);
    }

    /**
     * Clears the cached category list for this page with the same parameters
     * loadCategoryMerchants sends.
     */
    public static void clearCachedCategoryMerchants(int category, int page, int pageSize) {
        Map<String, String> params = buildCommonParams(category, page, pageSize);
        RequestHelper.clearCache(ApiUrls.merchantListByCategoryUrl, params);
        Logger.logDebug("clear cache 清除缓存，所有商家 " + category + " " + page);
    }

    /**
     * Sends the category list request, built exactly as clearCachedCategoryMerchants builds its
     * parameters.
     */
    public static void loadCategoryMerchants(int category, int page, int pageSize,
                                                          ApiCallback<JSONObject> callback) {
        Map<String, String> params = buildCommonParams(category, page, pageSize);
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.merchantListByCategoryUrl, params,
                callback);
    }

    /**
     * Uses base parameters only, even for a logged-in user, and sends just merchant_id.
     */
    public static void loadMerchantShareInfo(long merchantId, ApiCallback<JSONObject> callback) {
        Map<String, String>  params = RequestHelper.baseParams();
        params.put("merchant_id", String.valueOf(merchantId));
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.merchantShareInfoUrl, params,
                callback);
    }

    /**
     * Requests merchant detail by account number with split_desc fixed to "true"; no location or
     * city is sent.
     */
    public static void loadMerchantByAccount(String merchantAccountNo, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.baseParams();
        RequestHelper.putParams(params,
                "merchant_account_no", merchantAccountNo,
                "split_desc", "true");
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.merchantDetailUrl, params, callback);
    }

    /**
     * Looks up a merchant by its short code with base parameters only.
     */
    public static void loadMerchantByShortCode(String shortCode, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.baseParams();
        RequestHelper.putParams(params,
                "merchant_short_code", shortCode);
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.merchantDetailByShortCodeUrl, params, callback);
    }


    /**
     * Always uses authorized parameters and asks for a single page sized to the id count, so three
     * ids send page_no "1" and page_size "3"; an empty array sends merchant_ids "" and page_size
     * "0".
     */
    public static void loadMerchantsByIds(long[] merchantIds, ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.authorizedParams();

        params.put("merchant_ids", joinIds(merchantIds));       /* 指定的商家 id 列表, 以英文逗号相连 */
        params.put("page_no", "1");      /* 结果分页开始页数 */
        params.put("page_size", String.valueOf(merchantIds.length));      /* 结果分页大小 */

        String[] result = getLocation();
        params.put("latitude", result[0]);      /* 用户纬度 */
        params.put("longitude", result[1]);      /* 用户经度 */
        // City falls back to "" as in buildParams, instead of being omitted as in the hot and
        // search requests.
        params.put("city", AppConfig.selectedCity != null ? AppConfig.selectedCity : "");

        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.merchantListUrl, params, callback);
    }

    /**
     * Shared by clearCachedCategoryMerchants and loadCategoryMerchants so both derive parameters
     * the same way; each call runs getLocation again, which may read or rewrite the stored
     * merchant location.
     */
    private static Map<String, String> buildCommonParams(int category, int page, int pageSize) {
        String[] result = getLocation();
        Map<String, String> params = buildParams(category, page, pageSize, result[0], result[1]);
        return params;
    }

    /**
     * Fetches the city list with base parameters only.
     */
    public static void loadCities(ApiCallback<JSONObject> callback) {
        Map<String, String> params = RequestHelper.baseParams();
        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.merchantCitiesUrl, params, callback);
    }


    /**
     * Returns {latitude, longitude} as strings. When latitude equals defaultCoordinate to
     * within 0.0001, it reads last_latitude and last_longitude. Otherwise it uses latitude
     * and longitude.
     */
    private static String[] getLocation() {
        String result[] = new String[2];
        String strLatitude = null;
        String strLongitude = null;

        // No location obtained yet
        if (Math.abs(AppConfig.latitude - AppConfig.defaultCoordinate) < 0.0001) {
            // Each coordinate falls back to defaultCoordinate on its own when its stored value is
            // empty.
            strLatitude = UserStore.getString("last_latitude");
            if (TextUtils.isEmpty(strLatitude)) {
                strLatitude = String.valueOf(AppConfig.defaultCoordinate);
            }
            strLongitude = UserStore.getString("last_longitude");
            if (TextUtils.isEmpty(strLongitude)) {
                strLongitude = String.valueOf(AppConfig.defaultCoordinate);
            }
            Logger.logDebug("没有获取到地理位置，使用之前保存的位置信息 " + strLatitude + " " + strLongitude);
        } else {
            // real location returned
            strLatitude = String.valueOf(AppConfig.latitude);
            strLongitude = String.valueOf(AppConfig.longitude);
            Logger.logDebug("使用获取到地理位置  " + strLatitude + " " + strLongitude);
        }

        // The coordinates chosen above are provisional; the check below may replace both with the
        // stored merchant pair.
        result[0] = strLatitude;
        result[1] = strLongitude;

        // Location saved by the last merchant request; reused while still close enough
        String lastLatitude = UserStore.getString("last_merchant_latitude");
        String lastLongitude = UserStore.getString("last_merchant_longitude");
        // If a merchant location is stored and the new position lies within refreshDistance of it by
        // haversine distance, the stored pair is returned instead, so small moves keep sending
        // identical coordinates. A latitude starting with "1000" never takes this path. Each point
        // is passed longitude first.
        if (!TextUtils.isEmpty(lastLatitude) &&
                !result[0].startsWith("1000") &&
                GeoUtils.haversineDistance(Double.valueOf(result[1]), Double.valueOf(result[0]),
                        Double.valueOf(lastLongitude), Double.valueOf(lastLatitude)) < AppConfig.refreshDistance) {
            Logger.logDebug("改变的距离在3公里以内，继续使用之前的位置");
            // Both values come from storage, so the returned strings match earlier requests
            // character for character, which keeps the parameter maps of paired load and clear
            // calls equal.
            result[0] = lastLatitude;
            result[1] = lastLongitude;

        } else {
            // The stored merchant location is replaced only when none is stored or the move
            // reaches refreshDistance. A latitude starting with "1000" is never saved.
            if (!result[0].startsWith("1000")) {
                // The stored merchant location is written only here; the first call with nothing
                // stored saves its result, and later calls measure distance against it.
                UserStore.putString("last_merchant_latitude", result[0]);
                UserStore.putString("last_merchant_longitude", result[1]);
                Logger.logDebug("保存新的位置信息 " + result[0] + " " + result[1]);
            }

        }
        return result;
    }

    /**
     * Resolves coordinates the same way as the first half of getLocation, with each coordinate
     * falling back to defaultCoordinate separately, but returns them directly without reading or
     * writing the stored merchant location.
     */
    private static String[] getCurrentLocation() {
        String result[] = new String[2];
        String strLatitude = null;
        String strLongitude = null;

        // No location obtained yet
        if (Math.abs(AppConfig.latitude - AppConfig.defaultCoordinate) < 0.0001) {
            strLatitude = UserStore.getString("last_latitude");
            strLongitude = UserStore.getString("last_longitude");
            if (TextUtils.isEmpty(strLatitude)) {
                strLatitude = String.valueOf(AppConfig.defaultCoordinate);
            }
            if (TextUtils.isEmpty(strLongitude)) {
                strLongitude = String.valueOf(AppConfig.defaultCoordinate);
            }
            Logger.logDebug("没有获取到地理位置，使用之前保存的位置信息 " + strLatitude + " " + strLongitude);
        } else {
            // real location returned
            strLatitude = String.valueOf(AppConfig.latitude);
            strLongitude = String.valueOf(AppConfig.longitude);
            Logger.logDebug("使用获取到地理位置  " + strLatitude + " " + strLongitude);
        }

        result[0] = strLatitude;
        result[1] = strLongitude;

        return result;
    }

    /**
     * Shared by loadBanners and clearCachedBanners. It always uses base parameters, and city is
     * added whenever it is non-null, so an empty selected city is still sent as "".
     */
    private static Map<String, String> buildLocationParams() {
        Map<String, String> params = RequestHelper.baseParams();
        String[] location = getLocation();
        params.put("latitude", location[0]);
        params.put("longitude", location[1]);
        String city = AppConfig.selectedCity;
        if (city != null)
            params.put("city", city);

        return params;
    }


    /**
     * Searches merchants by name near the resolved location; the query is passed through as given,
     * and city is left out when empty.
     */
    public static void searchMerchants(String query, ApiCallback<JSONObject> callback) {
        Map<String, String> params = QxhApplication.isUserLoggedIn() ? RequestHelper.authorizedParams() : RequestHelper.baseParams();

        String[] result = getLocation();
        RequestHelper.putParams(params,
                "latitude", result[0],
                "longitude", result[1],
                "name", query);

        String city = AppConfig.selectedCity;
        if (!TextUtils.isEmpty(city)) {
            params.put("city", city);
        }

        RequestHelper.sendRequest(Request.Method.GET, ApiUrls.merchantSearchUrl, params, callback);
    }
}
