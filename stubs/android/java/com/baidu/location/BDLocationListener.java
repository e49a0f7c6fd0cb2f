// Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (not served by any registry).
package com.baidu.location;

/**
 * Receives the fixes of a LocationClient.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
