/*
 * Puts a string value into a JSONObject, printing any JSONException instead of throwing it.
 */
package com.dranevex.qxh.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static void putJsonStringSafely(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
