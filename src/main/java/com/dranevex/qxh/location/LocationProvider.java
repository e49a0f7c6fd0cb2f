/*
 * Reports the coordinates last stored in AppConfig to the tracking module as its LocationSource;
 * altitude is always 0.0.
 */
package com.dranevex.qxh.location;

import com.dranevex.qxh.AppConfig;
import com.dranevex.tracking.LocationSource;

/**
 * 向统计模块提供当前定位信息的类
 */
public class LocationProvider implements LocationSource {

    @Override
    public double getLatitude() {
        return AppConfig.latitude;
    }

    @Override
    public double getLongitude() {
        return AppConfig.longitude;
    }

    @Override
    public double getAltitude() {
        return 0.0;
    }
}
