/*
 * Holds mutable static state that screens and requests read and write directly, with no
 * synchronization and no persistence of its own. QxhApplication seeds the two city fields from
 * UserStore at start, and location, network and blacklist code overwrite the rest.
 * ContainerActivity resolves its "target" extra through activityRouteMap, so a route works only if
 * its key is registered here.
 */
package com.dranevex.qxh;

import com.dranevex.qxh.activity.campaign.CampaignWebActivity;
import com.dranevex.qxh.activity.coupon.CouponActivity;
import com.dranevex.qxh.activity.order.OrdersListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide state shared by the screens and requests.
 */
public class AppConfig {
    /** City chosen by the user, restored from UserStore "selected_city" at start. */
    public static String selectedCity;

    /** City of the last location fix, without the trailing "市" (UserStore "last_current_city"). */
    public static String lastCurrentCity;

    /** Street address of the last location fix. */
    public static String streetAddress;

    /** Network type: "wifi", "2g", "3g", "4g" or "unknown" (NetworkTypeTask). */
    public static String networkType;

    /**
     * Start value of the coordinates while there is no fix. Coordinates starting with "1000" are
     * treated as no location.
     */
    public static final double defaultCoordinate = 1000.0;

    /** Latitude of the last fix. */
    public static double latitude = defaultCoordinate;

    /** Longitude of the last fix. */
    public static double longitude = defaultCoordinate;

    /** Metres a new fix may lie from the stored merchant location before lists are queried anew. */
    public static final int refreshDistance = 3000;

    /** Phone models whose camera is not used (filled by MiscApi.getCameraBlackList). */
    public static List<String> cameraBlackList = new ArrayList<>();

    /** Route keys (kill switch, banners, pushes, messages, web callbacks) to activity classes. */
    public static Map<String, Class<?>> activityRouteMap = new HashMap<>();

    static {
        // Filled when AppConfig is first touched, which also loads these three activity classes.
        // Keys are matched exactly against the "target" extra, and an unknown key starts nothing.
        // A later put with the same key replaces the class.
        activityRouteMap.put("webview", CampaignWebActivity.class);
        activityRouteMap.put("orderlist", OrdersListActivity.class);
        activityRouteMap.put("couponlist", CouponActivity.class);
    }
}
