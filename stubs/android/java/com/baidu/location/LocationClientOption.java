// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (not served by any registry).
package com.baidu.location;

/**
 * The settings LocationClient reads: whether GPS is used, whether an address is looked up, and the
 * least time between fixes.
 */
public class LocationClientOption {

    /**
     * The Baidu SDK's LocationMode also has Battery_Saving and Device_Sensors; only Hight_Accuracy
     * is kept here.
     */
    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;
    boolean needAddress;
    int scanSpan;

    /**
     * There is one mode only; whether GPS is used follows setOpenGps.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /**
     * The product name only labelled requests to the Baidu server; there is none here.
     */
    public void setProdName(String prodName) {
    }

    /**
     * No device direction is reported.
     */
    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }
}
