/*
 * Keeps one process-wide Baidu LocationClient with a MerchantLocationListener registered on it.
 * The client is set for high-accuracy GPS fixes repeated every five seconds. Callers get the
 * singleton through getInstance and then call requestLocation. The listener calls stop once a
 * valid fix arrives, so the periodic scan ends there.
 */
package com.dranevex.qxh.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dranevex.qxh.util.Logger;

/**
 * 定位相关操作管理类，使用百度定位
 */
public class LocationManager {

    private static Context appContext;//上下文
    private static LocationClient client;//定位客户端类
    private static BDLocationListener locationListener;//定位监听类

    private static LocationManager instance;//代表此类的对象

    /**
     * 代表初始化定位管理类
     * @param context 代表上下文
     */
    private LocationManager(Context context) {
        // This is set only when the singleton is first built, so later permission checks use the
        // context from the first getInstance call.
        appContext = context;
        if (client == null) {
            client = new LocationClient(context);
            locationListener = new MerchantLocationListener(context, this); //初始化定位监听类
            client.registerLocationListener(locationListener);

            //定义向百度定位配置的信息
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
            option.setOpenGps(true);//可选，默认false,设置是否使用gps
            option.setScanSpan(5000);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
            option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
            option.setNeedDeviceDirect(false);//可选，设置是否需要设备方向结果
            option.setProdName("qxh");

            client.setLocOption(option);//代表按照对应的配置进行初始化定位客户端类
        }
    }

    /**
     * 代表初始化定位管理的方法
     * @param context 代表上下文
     * @return 定位管理类的单例，必须通过此函数获取，不能直接new
     */
    public static LocationManager getInstance(Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (instance == null) {
            instance = new LocationManager(context);
        }
        return instance;
    }

    /**
     * 停止定位业务
     */
    public void stop() {
        // Any failure is caught and printed, including a call made when no client exists, so
        // exceptions from stop do not reach the caller.
        try {
            if (client.isStarted()) {
                client.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 代表请求定位数据
     */
    public void requestLocation() {
        // Checks run in order: a missing client, then a missing coarse-location permission, and
        // both are only logged. Otherwise the client is started if needed and asked for a fix.
        if (client == null) {
            Logger.logDebug("lbs位置服务客户端为空");
        } else if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // ContainerActivity asks for it and requests again once it is granted.
            Logger.logDebug("lbs no location permission");
        } else if (!client.isStarted()) {
            Logger.logDebug("lbs位置服务没有启动");
            client.start();
            client.requestLocation();
        } else {
            client.requestLocation();
            Logger.logDebug("lbs request location");
        }
    }
}
