/*
 * Receives every Baidu location callback and acts only on network (161) or GPS (61) fixes. For
 * those it stores coordinates, city and street in AppConfig and UserStore, stops the periodic scan
 * through LocationManager, and sends "merchant_fragment" broadcasts. One broadcast asks to switch
 * city when the located city conflicts with the selected one. Another asks to refresh the merchant
 * list when no earlier merchant position exists, or when the fix has moved at least
 * AppConfig.refreshDistance from it. Other location types are ignored, and the scan keeps running.
 */
package com.dranevex.qxh.location;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.api.MapApi;
import com.dranevex.qxh.util.GeoUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;

public class MerchantLocationListener implements BDLocationListener {

    private Context context;//上下文，用于发送广播
    private LocationManager manager;//定位管理类，定位成功后用于停止定位

    /**
     * 定义一个带Context参数的构造函数，可以在定位结果变化时发送广播让其它界面处理
     * @param context 用于发送广播的上下文
     * @param manager 定位管理类的对象
     */
    public MerchantLocationListener(Context context, LocationManager manager) {
        this.context = context;
        this.manager = manager;
    }

    /**
     * 当定位结果没有详细地址时，根据经纬度请求街道地址
     */
    private void requestAddress() {
        Logger.logDebug("LocationListener 获取到lbs位置信息 request address ");
        // This reads the AppConfig coordinates, so it must run after onReceiveLocation has written
        // them; the reply arrives in AddressCallback.
        MapApi.reverseGeocode(AppConfig.latitude, AppConfig.longitude, new AddressCallback(this));
    }

    /**
     * 定位成功或者失败，都将回调此函数
     * @param location 定位结果
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            switch (location.getLocType()) {
                case 161: // 网络定位结果
                case 61:  // GPS定位结果，GPS定位成功
                    // 海拔与经度都约为1.0时视为无效结果，忽略
                    if (Math.abs(location.getAltitude() - 1.0) < 0.0001 && (Math.abs(location.getLongitude() - 1.0) < 0.0001)) {
                        // Returning here skips manager.stop(), so the client keeps scanning until
                        // a usable fix arrives. For example, altitude 1.00005 with longitude
                        // 0.99998 is rejected.
                        return;
                    }

                    // 得到有效结果后停止定位
                    manager.stop();

                    AppConfig.latitude = location.getLatitude();
                    AppConfig.longitude = location.getLongitude();
                    if (location.getCity() != null) { //当城市有值的时候
                        AppConfig.lastCurrentCity = location.getCity();//获取定位城市信息

                        // For example "杭州市" becomes "杭州", so it can be prefix-matched against
                        // AppConfig.selectedCity below.
                        if (AppConfig.lastCurrentCity != null && AppConfig.lastCurrentCity.endsWith("市")) { //去掉末尾的"市"
                            AppConfig.lastCurrentCity = AppConfig.lastCurrentCity.substring(0, AppConfig.lastCurrentCity.length() - 1);
                        }
                        UserStore.putString("last_current_city", AppConfig.lastCurrentCity);//保存定位的城市

                        // This is a prefix test: located "苏州" with selected "苏州" sends nothing,
                        // while selected "南京" sends notify_switch_city. When no city is selected,
                        // there is no check at all.
                        if (AppConfig.selectedCity != null && !AppConfig.lastCurrentCity.startsWith(AppConfig.selectedCity)) {//当定位城市与选择城市有冲突的时候
                            Intent intent = new Intent("merchant_fragment");
                            intent.putExtra("action", "notify_switch_city");
                            context.sendBroadcast(intent);
                        }
                    }
                    UserStore.saveLocation(AppConfig.latitude, AppConfig.longitude);//保存经纬度

                    // When the fix has no address, the street is fetched by reverse geocoding
                    // instead, and until it arrives AppConfig.streetAddress keeps its earlier
                    // value.
                    if (location.getAddrStr() != null) { //当详细地址信息有值的时候
                        AppConfig.streetAddress = location.getAddrStr(); //详细地址信息赋值
                        UserStore.putString("last_street", AppConfig.streetAddress); //保存街道地址
                        Logger.logDebug("LocationListener 获取到lbs位置信息 address " + AppConfig.streetAddress);
                    } else {
                        requestAddress(); //根据经纬度请求地址
                    }

                    Logger.logDebug("LocationListener 获取到lbs位置信息latitude " + AppConfig.latitude + " longitude" + AppConfig.longitude);

                    // 如果之前有纬度与经度的话
                    if (UserStore.contains("last_merchant_latitude") && UserStore.contains("last_merchant_longitude")) {
                        String lastLatitude = UserStore.getString("last_merchant_latitude");
                        String lastLongitude = UserStore.getString("last_merchant_longitude");

                        // The saved merchant position is parsed from strings, with longitude
                        // passed first. An empty latitude skips the check, and a move shorter than
                        // AppConfig.refreshDistance breaks out of the switch without a refresh.
                        if (!TextUtils.isEmpty(lastLatitude)) {
                            // 距离上次加载商户的位置不足阈值时不刷新
                            if (GeoUtils.haversineDistance(AppConfig.longitude, AppConfig.latitude, Double.valueOf(lastLongitude), Double.valueOf(lastLatitude)) < AppConfig.refreshDistance) {
                                break;
                            }

                            Logger.logDebug("改变的距离超过3公里，清除缓存，使用新的数据");
                            Intent intent = new Intent("merchant_fragment");
                            intent.putExtra("action", "refresh_merchant_list");
                            context.sendBroadcast(intent);
                        }

                    } else if (!UserStore.contains("last_merchant_latitude") && !UserStore.contains("last_merchant_longitude")) {
                        // Reached only when neither key exists. If just one of the two keys is
                        // saved, neither branch runs and no refresh is sent.
                        Logger.logDebug("第一次定位到，清除缓存，使用新的数据");
                        Intent intent = new Intent("merchant_fragment");
                        intent.putExtra("action", "refresh_merchant_list");
                        context.sendBroadcast(intent);
                    }
                    break;
            }
        }
    }
}
