/*
 * Computes the great-circle distance between two longitude/latitude points given in degrees, using
 * the haversine formula; note that longitude comes before latitude in the arguments.
 */
package com.dranevex.qxh.util;

public class GeoUtils {
    private static double toRadians(double degree) {
        return Math.PI * degree / 180;
    }

    // return double = m (meter)
    public static double haversineDistance(double lon1, double lat1, double lon2, double lat2) {
        double lat1Rad = toRadians(lat1);
        double lat2Rad = toRadians(lat2);
        double deltaLat = lat1Rad - lat2Rad;
        double deltaLon = toRadians(lon1) - toRadians(lon2);

        // a is the haversine of the central angle, and c = 2·asin(√a) turns it back into that
        // angle in radians.
        double a = Math.pow(Math.sin(deltaLat / 2), 2)
                + Math.cos(lat1Rad) * Math.cos(lat2Rad) * Math.pow(Math.sin(deltaLon / 2), 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        // The radius is in meters, so the result is in meters: two points 1° apart along the
        // equator give about 111,319 m.
        double rEarth = 6378137;
        return rEarth * c;
    }
}
