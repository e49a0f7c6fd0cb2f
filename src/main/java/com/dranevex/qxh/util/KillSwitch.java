/*
 * Keeps reopen state in UserStore. setKillTarget stores a route key and raises the maybe_kill
 * flag, which isMaybeKill reads back. openKillTarget starts the activity class that
 * AppConfig.activityRouteMap lists under the stored key. A separate JSON snapshot is saved and
 * loaded under legacy_kill, and clearKillState removes all three keys at once.
 */
package com.dranevex.qxh.util;

import android.content.Context;
import android.content.Intent;

import com.dranevex.qxh.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class KillSwitch {
    public static void openKillTarget(Context ctx) {
        String activityKey = UserStore.getString("target");
        ctx.startActivity(new Intent(ctx, AppConfig.activityRouteMap.get(activityKey)));
    }

    public static void setKillTarget(String targetKey) {
        UserStore.putBoolean("maybe_kill", true);
        UserStore.putString("target", targetKey);
    }

    public static void saveLegacyKill(JSONObject jsonObject) {
        UserStore.putString("legacy_kill", jsonObject.toString());
    }

    public static boolean isMaybeKill() {
        return UserStore.getBoolean("maybe_kill");
    }

    /**
     * Returns null when nothing was saved or when the stored text does not parse as a JSON object.
     */
    public static JSONObject loadLegacyKill() {
        JSONObject result = null;
        if (UserStore.contains("legacy_kill")) {
            try {
                result = new JSONObject(UserStore.getString("legacy_kill"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void clearKillState() {
        UserStore.remove("target", "maybe_kill", "legacy_kill");
    }
}
