// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager (not served by any registry).
// A plain local push service: no server is contacted.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Reports each call's result to the app's push receiver by a broadcast within the app's package.
 */
public class PushManager {

    /**
     * Binds: the receiver's onBind gets this device's user id and channel id, made once and kept.
     * There is one login type only, so loginType is not read.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        // The ids are random hex strings kept in shared preferences, and the result always carries
        // error code 0, whereas the Baidu SDK takes its ids from the bind reply and can report
        // failures.
        SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        if (!prefs.contains(PushConstants.EXTRA_USER_ID)) {
            prefs.edit()
                    .putString(PushConstants.EXTRA_USER_ID, newId())
                    .putString(PushConstants.EXTRA_CHANNEL_ID, newId())
                    .apply();
        }
        Intent intent = result(context, PushConstants.METHOD_BIND);
        intent.putExtra(PushConstants.EXTRA_APP_ID, apiKey);
        intent.putExtra(PushConstants.EXTRA_USER_ID, prefs.getString(PushConstants.EXTRA_USER_ID, null));
        intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, prefs.getString(PushConstants.EXTRA_CHANNEL_ID, null));
        context.sendBroadcast(intent);
    }

    /**
     * Unbinds: the receiver's onUnbind is called.
     */
    public static void stopWork(Context context) {
        context.sendBroadcast(result(context, PushConstants.METHOD_UNBIND));
    }

    private static Intent result(Context context, String method) {
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, method);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushConstants.EXTRA_REQUEST_ID, newId());
        return intent;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
