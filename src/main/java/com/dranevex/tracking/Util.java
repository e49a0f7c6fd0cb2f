/*
 * Static helpers for the tracking code: manifest meta data, UUID session ids, MD5 hex digests,
 * map-to-JSON conversion, activity class names and UTF-8 URL encoding. Caught failures are printed
 * and replaced by an empty value instead of being thrown.
 */
package com.dranevex.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for common use.
 *
 */
public class Util {

	/**
	 * To read appId and channelId from AndroidManifest.xml
	 * @return Bundle
	 */
	public static Bundle getMetaData(Context context) {
		Bundle bundle;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			bundle = applicationInfo.metaData;
		} catch (Exception e) {
			e.printStackTrace();
			bundle = new Bundle();
		}
		return bundle;
	}

	/**
	 * Generate UUID , removing the separator '-'.
	 * @return UUID.randomUUID.toString
	 */
	public static String generateUuid() {
		UUID uuid = UUID.randomUUID();
		String uuidString = uuid.toString();
		// Removing the four hyphens leaves 32 hex characters, fitting the varchar(32) session_id
		// column.
		uuidString = uuidString.replaceAll("-", "");
		return uuidString;
	}
	
	public static String md5(String signString) {
		return md5Salted(signString, null);
	}
	
	/**
	 * Digests the salt bytes first, then the message, in the platform default charset; the result
	 * is 32 lowercase hex characters, or "" if MD5 is unavailable.
	 */
	public static String md5Salted(String signString, String salt) {
		StringBuffer buffer = new StringBuffer("");
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] messageBytes = signString.getBytes();
			if (salt != null) {
				messageDigest.update(salt.getBytes());
			}
			messageDigest.update(messageBytes);
			messageBytes = messageDigest.digest();
			for (int i = 0; i < messageBytes.length; i++) {
				int c = messageBytes[i];
				// to simulate unsigned byte
				if (c < 0) {
					c += 256;
				}
				// Pads single-digit values: byte 0x0a becomes "0a", not "a", keeping two
				// characters per byte.
				if (c < 16) {
					buffer.append("0");
				}
				buffer.append(Integer.toHexString(c));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * convert map to json string
	 * @return json string
	 */
	public static String mapToJson(Map<String, String> map) {
		String json;
		// A null map gives "{}" instead of null, and so does a JSON error.
		if(null == map) {
			json = "{}";
		}else {
			try {
				JSONObject object = new JSONObject();
				Iterator<String> iterator = map.keySet().iterator();
				while(iterator.hasNext()) {
					String key = iterator.next();
					String value = map.get(key);
					object.put(key, value);
				}
				json = object.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				json = "{}";
			}
		}
		return json;
	}

	/**
	 * @return simple class name
	 */
	public static String getSimpleClassName(Context context) {
		// Only an Activity yields a name, e.g. MainActivity; any other context gives "", which
		// buildEvent replaces with the app id.
		if (context instanceof Activity) {
			return context.getClass().getSimpleName();
		} else {
			return "";
		}
	}
	
	public static String urlEncode(String content) {
		String data;
		// Null or empty input gives "" instead of the text "null"; URLEncoder turns spaces into +.
		if(TextUtils.isEmpty(content)) {
			data = "";
		}else {
			try {
				data = URLEncoder.encode(content, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
				data = "";
			}
		}
		return data;
	}

}
