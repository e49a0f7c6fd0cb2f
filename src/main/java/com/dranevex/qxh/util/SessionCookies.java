/*
 * Keeps the WebView cookie store's SESS cookie for a URL in line with the logged-in user's token.
 * syncCookie reads the current cookie string and pulls out the SESS value. When a rewrite is
 * needed, it clears all cookies, sets a freshly built SESS cookie, restores the URL's other
 * name=value pairs, then syncs. buildSessionCookie uses an empty token when nobody is logged in,
 * so logging out rewrites SESS as empty instead of dropping it.
 */
package com.dranevex.qxh.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dranevex.qxh.QxhApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SessionCookies {
    private static String buildSessionCookie() {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date date = new Date();
        long millisTime = date.getTime();
        // Adds 86,400,000 ms, so the cookie expires one day after it is built; the time is
        // formatted in GMT with US day and month names.
        millisTime += (1000 * 60 * 60 * 24);
        String dateString = sdf.format(millisTime) + " GMT";

        StringBuilder builder = new StringBuilder();
        builder.append("SESS=");
        if (QxhApplication.isUserLoggedIn()) {
            builder.append(QxhApplication.getCurrentUser().user_token);
        } else {
            builder.append("");
        }
        builder.append(";");
        builder.append("Path=/;");
        builder.append("Domain=.service.example;");
        builder.append("Expires=").append(dateString);

        return builder.toString();
    }

    /**
     * Example: "a=1; SESS=abc; b=2" gives "abc". Null is returned only when no piece starts with
     * "SESS=", which includes a null or empty string.
     */
    private static String extractSession(String cookieString) {
        String result = null;
        if (!TextUtils.isEmpty(cookieString)) {
            String[] pieces = cookieString.split(";");
            for (String p : pieces) {
                p = p.trim();
                if (p.startsWith("SESS=")) {
                    result = p.substring("SESS=".length()); // if user is not logged in, token is an empty string, still not null
                    break;
                }
            }
        }
        return result;
    }

    public static void syncCookie(String url, Context ctx) {
        // createInstance has to run before the CookieSyncManager.getInstance() call at the end.
        CookieSyncManager.createInstance(ctx);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String preCookieString = cookieManager.getCookie(url);
        Logger.logDebug("pre cookie " + preCookieString);

        String preSess = extractSession(preCookieString);

        Logger.logDebug("pre sess " + preSess);
        String newCookieValue = null;
        if (QxhApplication.isUserLoggedIn()) { // if there is no session cookie, set it; if session mismatch, reset it
            String userSess = QxhApplication.getCurrentUser().user_token;
            // A matching token means nothing changed, so the method returns without clearing or
            // syncing.
            if (userSess.equals(preSess)) {
                return;
            }

            // All cookies are cleared, then the new SESS and each non-SESS pair read for this url
            // are written back, one cookie per setCookie.
            cookieManager.removeAllCookie();
            newCookieValue = buildSessionCookie();
            cookieManager.setCookie(url, newCookieValue);
            // This runs after the new SESS is set. The old SESS is stripped from the restore list,
            // so it cannot overwrite the new value.
            restoreCookies(cookieManager, url, preCookieString);
            Logger.logDebug("set cookie " + newCookieValue);
        } else {
            if (preSess == null) { // if there is no session cookie, leave the scene
                return;
            }
            cookieManager.removeAllCookie();
            newCookieValue = buildSessionCookie();
            cookieManager.setCookie(url, newCookieValue);
            restoreCookies(cookieManager, url, preCookieString);
            Logger.logDebug("set cookie " + newCookieValue);
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Sets each non-SESS pair of origCookie back on url as a cookie of its own.
     */
    private static void restoreCookies(CookieManager cookieManager, String url, String origCookie) {
        String others = stripSessionCookie(origCookie);
        if (others != null) {
            for (String pair : others.split(";")) {
                cookieManager.setCookie(url, pair);
            }
        }
    }

    /**
     * Example: "a=1; SESS=abc; b=2" becomes "a=1;b=2;". split(";") in restoreCookies then drops
     * the trailing empty piece, leaving "a=1" and "b=2". Null or empty input gives null.
     */
    private static String stripSessionCookie(String origCookie) {
        if (TextUtils.isEmpty(origCookie)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        String[] pieces = origCookie.split(";");
        for (String p : pieces) {
            p = p.trim();
            if (p.startsWith("SESS=")) {
                continue;
            }
            sb.append(p).append(";");
        }
        return sb.toString();
    }
}
