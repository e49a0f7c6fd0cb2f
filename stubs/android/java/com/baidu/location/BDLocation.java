// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (not served by any registry).
package com.baidu.location;

import android.location.Location;

/**
 * One fix as LocationClient reports it: an Android Location plus the city and address Android's
 * Geocoder gave for it (null when there is none).
 */
public class BDLocation {

    private final int locType;//61 GPS定位结果，161 网络定位结果
    private final Location location;
    private final String city;
    private final String addrStr;

    BDLocation(int locType, Location location, String city, String addrStr) {
        this.locType = locType;
        this.location = location;
        this.city = city;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        // These are Android's raw coordinates; the Baidu SDK gives them in the coordinate type
        // chosen in the options.
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
