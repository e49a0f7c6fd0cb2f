/*
 * Classifies the active network, stores the label in the shared static AppConfig.networkType, then
 * logs it. Wifi maps directly; on mobile, the telephony network type is grouped into a generation
 * label, and any type not listed is stored as unknown. Any exception during the lookup is
 * swallowed, which leaves the previous value in place.
 */
package com.dranevex.qxh.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.util.Logger;

/**
 * Writes AppConfig.networkType as "wifi", "2g", "3g", "4g" or "unknown".
 */
class NetworkTypeTask implements Runnable {
    final ConnectionChangeReceiver receiver;
    final Context context;

    NetworkTypeTask(ConnectionChangeReceiver connectionChangereceiver, 
                    Context context) {
        this.receiver = connectionChangereceiver;
        this.context = context;
    }

    private void detectNetworkType() {
        try {
            // Both system services are looked up fresh on each run; with no active network,
            // getActiveNetworkInfo returns null.
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                                                                              .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                                                         .getActiveNetworkInfo();
            // With no active network, or a type that is neither wifi nor mobile, networkType keeps
            // its previous value.
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // wifi
                    AppConfig.networkType = "wifi";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) context
                                                                                  .getSystemService(Context.TELEPHONY_SERVICE);
                    // Grouping follows the radio technology of the mobile network; for example,
                    // HSPA+ (NETWORK_TYPE_HSPAP) is labelled 4g while plain HSPA is 3g.
                    switch (telephonyManager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        AppConfig.networkType = "2g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        AppConfig.networkType = "3g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        AppConfig.networkType = "4g";
                        break;
                    // Covers NETWORK_TYPE_UNKNOWN and every constant not listed above, including
                    // ones added to TelephonyManager later.
                    default:
                        AppConfig.networkType = "unknown";
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            // ignore
        }
    }
    @Override
    public void run() {
        detectNetworkType();

        // Logs the shared static, so after a failed lookup it shows the last successful label or
        // the initial value.
        Logger.logError("network type: " + AppConfig.networkType);
    }
};
