/*
 * Sets up process-wide state when the process starts, before any activity runs. It publishes
 * itself as instance, derives the device id, User-Agent and API host, and restores the user and
 * the city choices from UserStore. It then builds the one Volley queue and image cache handed to
 * RequestHelper, starts the analytics and tracking agents, and follows connectivity changes for
 * the rest of the process. Other code reads the results through the static fields and the user
 * accessors, so those are only meaningful after onCreate has run.
 */
package com.dranevex.qxh;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dranevex.qxh.api.QxhHurlStack;
import com.dranevex.qxh.api.RequestHelper;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.location.LocationManager;
import com.dranevex.qxh.receiver.ConnectionChangeReceiver;
import com.dranevex.qxh.util.BitmapCache;
import com.dranevex.qxh.util.UserStore;
import com.dranevex.tracking.TrackingAgent;
import com.dranevex.tracking.Util;
import com.tendcloud.tenddata.TCAgent;

import java.util.UUID;

public class QxhApplication extends Application {
    public static QxhApplication instance;

    /** Stable id of this installation, sent as device_guid. */
    public static String deviceGuid;

    /** User-Agent of every API request. */
    public static String userAgent;

    /** Host of the API server; web pages on it get the session token. */
    public static String hostName;

    /**
     * Held only in memory here. setCurrentUser does not write to UserStore, so a new value
     * survives a restart only if the caller stores it as well.
     */
    private static User currentUser;

    @Override
    public void onCreate() {
        super.onCreate();
        // UserStore and the helpers reach the context through instance, so it is set first.
        instance = this;

        // Must come after instance is assigned, because loadDeviceGuid reads UserStore and may
        // write to it.
        deviceGuid = loadDeviceGuid();
        userAgent = buildUserAgent();
        hostName = Uri.parse(ApiUrls.BASE).getHost();

        currentUser = UserStore.getUser();
        // Empty stored strings become null, so readers of AppConfig need only a null test to know
        // that no city was chosen.
        AppConfig.selectedCity = emptyToNull(UserStore.getString("selected_city"));
        AppConfig.lastCurrentCity = emptyToNull(UserStore.getString("last_current_city"));

        // The single request queue for the process. Every request on it goes through QxhHurlStack.
        RequestQueue queue = Volley.newRequestQueue(this, new QxhHurlStack());
        BitmapCache bitmapCache = new BitmapCache(this);
        // The same BitmapCache instance backs the ImageLoader and is also passed on its own, so
        // both paths share one cache.
        RequestHelper.init(queue, new ImageLoader(queue, bitmapCache), bitmapCache);

        TCAgent.init(this);
        // The tracking ids come from the manifest meta-data ct_app_id and ct_channel_id; without
        // them tracking stays off.
        Bundle metaData = Util.getMetaData(this);
        if (metaData != null) {
            TrackingAgent.initIfNeeded(this, metaData.getString("ct_app_id"), metaData.getString("ct_channel_id"));
        }
        // Runs even when the meta-data bundle is missing and initIfNeeded was skipped.
        TrackingAgent.setUserAgent(userAgent);

        // Since Android 7 a receiver in the manifest gets no CONNECTIVITY_CHANGE, so the network
        // type is followed while the app runs.
        IntentFilter connectivity = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From Android 13, a receiver registered at runtime must state whether it is exported. A
        // receiver that is not exported still gets system broadcasts such as CONNECTIVITY_ACTION.
        // It is not unregistered here, so it lives as long as the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new ConnectionChangeReceiver(), connectivity, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new ConnectionChangeReceiver(), connectivity);
        }
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User user) {
        currentUser = user;
    }

    /**
     * Logged in means a current user holding a session token.
     */
    public static boolean isUserLoggedIn() {
        // A user object with a null or empty token counts as logged out.
        return currentUser != null && !TextUtils.isEmpty(currentUser.user_token);
    }

    public static LocationManager getLocationManager() {
        // Passes the Application, so this returns null-bound results if called before onCreate has
        // set instance.
        return LocationManager.getInstance(instance);
    }

    /**
     * Generated once and kept in UserStore under "device_guid".
     */
    private static String loadDeviceGuid() {
        String guid = UserStore.getString("device_guid");
        if (TextUtils.isEmpty(guid)) {
            // UUID.randomUUID().toString() is 36 characters with four dashes, so the stored id is
            // 32 hex characters. Once saved, it is reused on every later start.
            guid = UUID.randomUUID().toString().replace("-", "");
            UserStore.putString("device_guid", guid);
        }
        return guid;
    }

    /**
     * For example "qxh/1.0 (Android 15; Pixel)".
     */
    private String buildUserAgent() {
        // Starts empty, so a failed lookup still gives, for example, "qxh/ (Android 15; Pixel)".
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "qxh/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    private static String emptyToNull(String s) {
        // TextUtils.isEmpty treats null and "" alike, so both come back as null.
        return TextUtils.isEmpty(s) ? null : s;
    }
}
